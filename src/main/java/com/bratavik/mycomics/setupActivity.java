/*
 * Builds a tabbed settings screen whose three tabs (display, controls, library) are inflated one
 * at a time into the same layout, and whose widgets are filled from and written back to the shared
 * `myComics.prefs` object. `numTab` on prefs selects the tab, and `loadSettings`, `saveSettings`,
 * `bindZoomControls`, `refreshTab` and `onPause` each switch on it, so they only ever touch views
 * of the tab now shown. Switching tabs first copies the old tab's widget values into prefs in
 * memory, then swaps the layout and reloads. Save writes prefs to storage and may recompute the
 * usable screen size. Discard and reset reload prefs from storage instead.
 */
package com.bratavik.mycomics;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

public class setupActivity extends Activity {

	/**
	 * Parent layout that holds the one tab view currently shown.
	 */
	private LinearLayout setupLayout;
	private LayoutInflater inflater;
	/**
	 * The tab view now attached, kept so `refreshTab` can remove it before adding the next one.
	 */
	private View tabView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tab toggles below take their checked state from the stored `numTab`, so reopening
		// the screen lands on the last tab used.
		setContentView(R.layout.setup);

		actionButton = (Button) findViewById(R.id.saveButton);
		actionButton.setText(getString(R.string.bt1));
		actionButton = (Button) findViewById(R.id.discardButton);
		actionButton.setText(getString(R.string.bt2));

		tabToggle = (ToggleButton) findViewById(R.id.displayTab);
		if (myComics.prefs.numTab==0) {
			tabToggle.setChecked(true);}
		tabToggle = (ToggleButton) findViewById(R.id.controlsTab);
		if (myComics.prefs.numTab==1) {
			tabToggle.setChecked(true);}
		tabToggle = (ToggleButton) findViewById(R.id.libraryTab);
		if (myComics.prefs.numTab==2) {
			tabToggle.setChecked(true);}

		// These two must be assigned before `refreshTab`, which uses both to inflate and attach
		// the first tab.
		inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		setupLayout = (LinearLayout)findViewById(R.id.setup_layout);

		refreshTab();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only the visible tab's scroll view exists, so only that tab's position is stored in the
		// shared `myComics` fields. The null checks skip the store if the view is not found.
		switch (myComics.prefs.numTab) {
		case 0: 
			scrollView = (ScrollView) findViewById(R.id.svDis);
			if (scrollView!=null) {
				myComics.displayScrollY=scrollView.getScrollY();
			}
			break;
		case 1: 
			scrollView = (ScrollView) findViewById(R.id.svCont);
			if (scrollView!=null) {
				myComics.controlsScrollY=scrollView.getScrollY();
			}
			break;
		case 2: 
			scrollView = (ScrollView) findViewById(R.id.svLib);
			if (scrollView!=null) {
				myComics.libraryScrollY=scrollView.getScrollY();
			}
			break;
		}
	}


	RadioButton currentRadio;
	SeekBar brightnessBar;
	private CheckBox checkBox;
	TextView infoText;
	private Button  actionButton;
	private ToggleButton tabToggle;

	/**
	 * Pushes the current prefs into the widgets of the visible tab. It must run after that tab's
	 * layout has been attached, or `findViewById` would not find its views.
	 */
	private void loadSettings() {

		switch (myComics.prefs.numTab) {
		case 0: // Display

			// Orientation codes are 1 portrait, 2 landscape and 3 sensor. Any other value leaves
			// every radio unchecked.
			if (myComics.prefs.orientation==1) {
				currentRadio = (RadioButton) findViewById(R.id.rbPortrait);
				currentRadio.setChecked(true);}
			else
				if (myComics.prefs.orientation==2) {
					currentRadio = (RadioButton) findViewById(R.id.rbLandscape);
					currentRadio.setChecked(true);}
				else
					if (myComics.prefs.orientation==3) {
						currentRadio = (RadioButton) findViewById(R.id.rbSensor);
						currentRadio.setChecked(true);}

			brightnessBar = (SeekBar) findViewById(R.id.seekBar1);
			brightnessBar.setMax(100);
			brightnessBar.setProgress(myComics.prefs.brightness);
			checkBox = (CheckBox) findViewById(R.id.cbFSysBright);		
			checkBox.setChecked(myComics.prefs.useSystemBrightness);
			checkBox = (CheckBox) findViewById(R.id.cbFKeep);		
			checkBox.setChecked(myComics.prefs.keepScreenOn);

			// Maps the memory setting back to a radio. `maxScale` selects "low", `midScale` "med"
			// and `minScale` "high", the reverse of the order the names suggest, matching
			// `saveSettings`.
			if (myComics.prefs.lowMemory==myComics.prefs.maxScale) {
				currentRadio = (RadioButton) findViewById(R.id.rblow);
				currentRadio.setChecked(true);} 
			else
				if (myComics.prefs.lowMemory==myComics.prefs.midScale) {
					currentRadio = (RadioButton) findViewById(R.id.rbmed);
					currentRadio.setChecked(true);} 
				else
					if (myComics.prefs.lowMemory==myComics.prefs.minScale) {
						currentRadio = (RadioButton) findViewById(R.id.rbhigh);
						currentRadio.setChecked(true);}

			checkBox = (CheckBox) findViewById(R.id.cbreadahead);		
			checkBox.setChecked(myComics.prefs.readAhead);

			// Margin mode codes are 0 comic, 1 automatic and 2 manual.
			if (myComics.prefs.ignoreMargin==0) {
				currentRadio = (RadioButton) findViewById(R.id.rbComicMarg);
				currentRadio.setChecked(true);} 
			else
				if (myComics.prefs.ignoreMargin==1) {
					currentRadio = (RadioButton) findViewById(R.id.rbAutomaMarg);
					currentRadio.setChecked(true);} 
				else
					if (myComics.prefs.ignoreMargin==2) {
						currentRadio = (RadioButton) findViewById(R.id.rbManualMarg);
						currentRadio.setChecked(true);}

			if (myComics.prefs.leftToRight) {
				currentRadio = (RadioButton) findViewById(R.id.rbltr);
				currentRadio.setChecked(true);} 
			else {
				currentRadio = (RadioButton) findViewById(R.id.rbrtl);
				currentRadio.setChecked(true);}

			// Margins are only shown as text here. The values that get saved come from the int
			// fields that the zoom-control listeners work on.
			infoText = (TextView)findViewById(R.id.mt1);
			infoText.setText(getString(R.string.st39)+" "+myComics.prefs.leftMargin+" px");			
			infoText = (TextView)findViewById(R.id.mt2);
			infoText.setText(getString(R.string.st40)+" "+myComics.prefs.topMargin+" px");			
			infoText = (TextView)findViewById(R.id.mt3);
			infoText.setText(getString(R.string.st41)+" "+myComics.prefs.rightMargin+" px");			
			infoText = (TextView)findViewById(R.id.mt4);
			infoText.setText(getString(R.string.st42)+" "+myComics.prefs.bottomMargin+" px");			

			checkBox = (CheckBox) findViewById(R.id.cbAuthor);		
			checkBox.setChecked(myComics.prefs.showAuthor);
			checkBox = (CheckBox) findViewById(R.id.cbPage);		
			checkBox.setChecked(myComics.prefs.showPage);
			checkBox = (CheckBox) findViewById(R.id.cbClock);		
			checkBox.setChecked(myComics.prefs.showClock);
			checkBox = (CheckBox) findViewById(R.id.cbAMPM);		
			checkBox.setChecked(myComics.prefs.showAmPm);

			infoText = (TextView)findViewById(R.id.stNumber);
			// Counts above 1 are shown with their number. For example, 3 gives "3 " followed by
			// st44, while 1 or less shows the st45 text alone.
			if (myComics.prefs.screenDisplay>1) {
				infoText.setText(""+myComics.prefs.screenDisplay+" "+getString(R.string.st44));}
			else {
				infoText.setText(getString(R.string.st45));}

			checkBox = (CheckBox) findViewById(R.id.cbSShow);		
			checkBox.setChecked(myComics.prefs.scaleActual);
			checkBox = (CheckBox) findViewById(R.id.cbSCenter);		
			checkBox.setChecked(myComics.prefs.scaleCenter);
			checkBox = (CheckBox) findViewById(R.id.cbSFit);		
			checkBox.setChecked(myComics.prefs.scaleFit);

			checkBox = (CheckBox) findViewById(R.id.cbSoftMenu);		
			checkBox.setChecked(myComics.prefs.softMenu);

			infoText = (TextView)findViewById(R.id.zLevel);
			infoText.setText(getString(R.string.st43)+" "+myComics.prefs.viewZoom+" %");			
			infoText = (TextView)findViewById(R.id.zBox);
			infoText.setText(getString(R.string.st46)+" "+myComics.prefs.viewBox+" px");			
			infoText = (TextView)findViewById(R.id.zTime);
			infoText.setText(getString(R.string.st78)+" "+myComics.prefs.slideTime+" "+getString(R.string.st79));			

			break;

		case 1: // Controls
			checkBox = (CheckBox) findViewById(R.id.cbFVol);		
			if (myComics.prefs.useVolume) {checkBox.setChecked(true);}
			else {checkBox.setChecked(false);}
			checkBox = (CheckBox) findViewById(R.id.cbFFling);		
			if (myComics.prefs.useFling) {checkBox.setChecked(true);}
			else {checkBox.setChecked(false);}
			checkBox = (CheckBox) findViewById(R.id.cbMenu);		
			if (myComics.prefs.useMenu) {checkBox.setChecked(true);}
			else {checkBox.setChecked(false);}
			break;

		case 2: // Library
			checkBox = (CheckBox) findViewById(R.id.cbIgnFolder);		
			if (myComics.prefs.ignoreFolder) {
				checkBox.setChecked(true);
			}
			else {checkBox.setChecked(false);}

			// These are independent checks, and the single `setChecked` after them applies to
			// whichever radio matched last.
			if (myComics.prefs.nameAlbum==0) {
				currentRadio = (RadioButton) findViewById(R.id.rbTitAut);
			}
			if (myComics.prefs.nameAlbum==1) {
				currentRadio = (RadioButton) findViewById(R.id.rbAutTit);
			}
			if (myComics.prefs.nameAlbum==2) {
				currentRadio = (RadioButton) findViewById(R.id.rbTitFol);
			}
			currentRadio.setChecked(true);

			if (myComics.prefs.useCover) {
				currentRadio = (RadioButton) findViewById(R.id.rbCovCom);
			}
			else {
				currentRadio = (RadioButton) findViewById(R.id.rbCovProg);
			}
			currentRadio.setChecked(true);
			break;

		}
	}

	/**
	 * Reads the visible tab's widgets back into prefs in memory only. Nothing is written to
	 * storage here. Callers must run it while `numTab` still names the tab whose views are
	 * attached.
	 */
	private void saveSettings() {
		switch (myComics.prefs.numTab) {
		case 0: // Display
			// For each radio group, a later checked radio overwrites an earlier one. If none is
			// checked, the stored value stays as it was.
			currentRadio = (RadioButton) findViewById(R.id.rbPortrait);
			if (currentRadio.isChecked()) {myComics.prefs.orientation=1;}
			currentRadio = (RadioButton) findViewById(R.id.rbLandscape);
			if (currentRadio.isChecked()) {myComics.prefs.orientation=2;} 
			currentRadio = (RadioButton) findViewById(R.id.rbSensor);
			if (currentRadio.isChecked()) {myComics.prefs.orientation=3;}

			brightnessBar = (SeekBar) findViewById(R.id.seekBar1);
			myComics.prefs.brightness=brightnessBar.getProgress();
			checkBox = (CheckBox) findViewById(R.id.cbFSysBright);		
			myComics.prefs.useSystemBrightness=checkBox.isChecked();			
			checkBox = (CheckBox) findViewById(R.id.cbFKeep);		
			myComics.prefs.keepScreenOn=checkBox.isChecked();			

			currentRadio = (RadioButton) findViewById(R.id.rbhigh);
			if (currentRadio.isChecked()) {myComics.prefs.lowMemory=myComics.prefs.minScale;}	
			currentRadio = (RadioButton) findViewById(R.id.rbmed);
			if (currentRadio.isChecked()) {myComics.prefs.lowMemory=myComics.prefs.midScale;}	
			currentRadio = (RadioButton) findViewById(R.id.rblow);
			if (currentRadio.isChecked()) {myComics.prefs.lowMemory=myComics.prefs.maxScale;}	

			checkBox = (CheckBox) findViewById(R.id.cbreadahead);		
			myComics.prefs.readAhead=checkBox.isChecked();
			currentRadio = (RadioButton) findViewById(R.id.rbComicMarg);
			if (currentRadio.isChecked()) {myComics.prefs.ignoreMargin=0;}
			currentRadio = (RadioButton) findViewById(R.id.rbAutomaMarg);
			if (currentRadio.isChecked()) {myComics.prefs.ignoreMargin=1;}
			currentRadio = (RadioButton) findViewById(R.id.rbManualMarg);
			if (currentRadio.isChecked()) {myComics.prefs.ignoreMargin=2;}

			currentRadio = (RadioButton) findViewById(R.id.rbltr);
			if (currentRadio.isChecked()) {myComics.prefs.leftToRight=true;} 
			else {myComics.prefs.leftToRight=false;}

			checkBox = (CheckBox) findViewById(R.id.cbAuthor);		
			myComics.prefs.showAuthor=checkBox.isChecked();	
			checkBox = (CheckBox) findViewById(R.id.cbPage);		
			myComics.prefs.showPage=checkBox.isChecked();	
			checkBox = (CheckBox) findViewById(R.id.cbClock);		
			myComics.prefs.showClock=checkBox.isChecked();	
			checkBox = (CheckBox) findViewById(R.id.cbAMPM);		
			myComics.prefs.showAmPm=checkBox.isChecked();	

			checkBox = (CheckBox) findViewById(R.id.cbSShow);		
			myComics.prefs.scaleActual=checkBox.isChecked();
			checkBox = (CheckBox) findViewById(R.id.cbSCenter);		
			myComics.prefs.scaleCenter=checkBox.isChecked();
			checkBox = (CheckBox) findViewById(R.id.cbSFit);		
			myComics.prefs.scaleFit=checkBox.isChecked();

			checkBox = (CheckBox) findViewById(R.id.cbSoftMenu);		
			myComics.prefs.softMenu=checkBox.isChecked();

			// Margins, page count, zoom, box and slide time come from the activity's int fields
			// rather than from widgets. `bindZoomControls` seeds those fields from prefs each time
			// the display tab is built.
			myComics.prefs.leftMargin=leftMargin;
			myComics.prefs.topMargin=topMargin;
			myComics.prefs.rightMargin=rightMargin;
			myComics.prefs.bottomMargin=bottomMargin;

			myComics.prefs.screenDisplay=pageCount;

			myComics.prefs.viewZoom=zoomLevel;
			myComics.prefs.viewBox=zoomBox;
			myComics.prefs.slideTime=slideTime;

			break;

		case 1: // Controls

			checkBox = (CheckBox) findViewById(R.id.cbFVol);		
			myComics.prefs.useVolume=checkBox.isChecked();

			checkBox = (CheckBox) findViewById(R.id.cbFFling);		
			myComics.prefs.useFling=checkBox.isChecked();

			checkBox = (CheckBox) findViewById(R.id.cbMenu);		
			myComics.prefs.useMenu=checkBox.isChecked();

			break;

		case 2: // Library
			checkBox = (CheckBox) findViewById(R.id.cbIgnFolder);		
			myComics.prefs.ignoreFolder=checkBox.isChecked();
			currentRadio = (RadioButton) findViewById(R.id.rbTitAut);
			if (currentRadio.isChecked()) {myComics.prefs.nameAlbum=0;}
			currentRadio = (RadioButton) findViewById(R.id.rbAutTit);
			if (currentRadio.isChecked()) {myComics.prefs.nameAlbum=1;}
			currentRadio = (RadioButton) findViewById(R.id.rbTitFol);
			if (currentRadio.isChecked()) {myComics.prefs.nameAlbum=2;}

			currentRadio = (RadioButton) findViewById(R.id.rbCovCom);
			if (currentRadio.isChecked()) {myComics.prefs.useCover=true;}
			else {myComics.prefs.useCover=false;}

			break;
		}

	}

	/* Zoom controls */
	int leftMargin;
	int topMargin;
	int rightMargin;
	int bottomMargin;
	/**
	 * Working copies for the display tab's stepper controls. They live on the activity so the
	 * listeners, which are all given `this`, can share them with `saveSettings`.
	 */
	int pageCount;

	int zoomLevel;
	int zoomBox;
	int slideTime;

	private ZoomControls zoomControls;


	/**
	 * Seeds the working copies from prefs and attaches a plus/minus listener pair to each
	 * `ZoomControls`, along with a listener on the brightness bar. Only the display tab has such
	 * controls, so the other tabs fall through the switch.
	 */
	private void bindZoomControls() {
		switch (myComics.prefs.numTab) {
		case 0: // Display
			leftMargin=myComics.prefs.leftMargin;
			zoomControls = (ZoomControls) findViewById(R.id.mc1);
			zoomControls.setOnZoomInClickListener(new LeftMarginIncrementListener(this));
			zoomControls.setOnZoomOutClickListener(new LeftMarginDecrementListener(this));
			topMargin=myComics.prefs.topMargin;
			zoomControls = (ZoomControls) findViewById(R.id.mc2);
			zoomControls.setOnZoomInClickListener(new TopMarginIncrementListener(this));
			zoomControls.setOnZoomOutClickListener(new TopMarginDecrementListener(this));
			rightMargin=myComics.prefs.rightMargin;
			zoomControls = (ZoomControls) findViewById(R.id.mc3);
			zoomControls.setOnZoomInClickListener(new RightMarginIncrementListener(this));
			zoomControls.setOnZoomOutClickListener(new RightMarginDecrementListener(this));
			bottomMargin=myComics.prefs.bottomMargin;
			zoomControls = (ZoomControls) findViewById(R.id.mc4);
			zoomControls.setOnZoomInClickListener(new BottomMarginIncrementListener(this));
			zoomControls.setOnZoomOutClickListener(new BottomMarginDecrementListener(this));

			brightnessBar = (SeekBar) findViewById(R.id.seekBar1);
			brightnessBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));

			pageCount=myComics.prefs.screenDisplay;
			zoomControls = (ZoomControls) findViewById(R.id.sc2);
			zoomControls.setOnZoomInClickListener(new SetupCountIncrementClickListener(this));
			zoomControls.setOnZoomOutClickListener(new PageDecrementClickListener(this));

			zoomLevel=myComics.prefs.viewZoom;
			zoomControls = (ZoomControls) findViewById(R.id.zc1);
			zoomControls.setOnZoomInClickListener(new ZoomLevelIncreaseListener(this));
			zoomControls.setOnZoomOutClickListener(new ZoomLevelDecreaseListener(this));

			zoomBox=myComics.prefs.viewBox;
			zoomControls = (ZoomControls) findViewById(R.id.zc2);
			zoomControls.setOnZoomInClickListener(new BoxSizeIncreaseListener(this));
			zoomControls.setOnZoomOutClickListener(new BoxSizeDecreaseListener(this));

			slideTime=myComics.prefs.slideTime;
			zoomControls = (ZoomControls) findViewById(R.id.zc3);
			zoomControls.setOnZoomInClickListener(new TimeIncreaseListener(this));
			zoomControls.setOnZoomOutClickListener(new TimeDecreaseListener(this));

			break;

		}
	}


	/* Button functions */
	public void saveBtn (View v) {
		// Widget values go into prefs before `savePrefs` persists them.
		saveSettings();
		myComics.prefs.savePrefs();
		if (myComics.prefs.softMenu) {
			DisplayMetrics dm = new DisplayMetrics();
			Display d = ((WindowManager)getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
			d.getMetrics(dm);

			// In landscape, width and height are swapped, so `screenWidth` and `screenHeight` are
			// always stored in portrait terms.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				myComics.screenHeight = dm.widthPixels;
				myComics.screenWidth = dm.heightPixels;
			}
			else {
				myComics.screenWidth = dm.widthPixels;
				myComics.screenHeight = dm.heightPixels;
			}

			// Reserve room for the soft menu bar, depending on screen density
			int margin = 25;
			switch(dm.densityDpi) {
			case 120:
				margin = 20;
				break;
			case 160:
				margin = 25;
				break;
			case 240:
				margin = 38;
			}

			// For example, a 480×800 portrait screen at 240 dpi gives `screenWidth` 480 and
			// `screenHeight` 800 − 38 = 762. Densities other than the three listed keep the
			// default of 25.
			myComics.screenHeight -= margin;

		}
		finish();
		System.gc();

	}
	public void discardBtn (View v) {
		// Values that earlier tab switches copied into prefs go back to the stored ones, and
		// nothing is written to storage here.
		loadSettings();
		// The earlier `loadSettings` call only sets widgets from the prefs still in memory. It is
		// `loadPrefs` that drops the unsaved edits.
		myComics.prefs.loadPrefs();
		finish();
	}

	/* Tabs functions */
	public void displayTab (View v) {
		// Saving first, while `numTab` still points at the old tab, captures its widget values
		// before `refreshTab` detaches that view. The three toggles then act as one-of-three tab
		// selectors.
		saveSettings();
		tabToggle = (ToggleButton) findViewById(R.id.displayTab);
		tabToggle.setChecked(true);
		tabToggle = (ToggleButton) findViewById(R.id.controlsTab);
		tabToggle.setChecked(false);
		tabToggle = (ToggleButton) findViewById(R.id.libraryTab);
		tabToggle.setChecked(false);
		myComics.prefs.numTab=0;
		refreshTab();
	}

	public void controlsTab (View v) {
		// Same sequence as `displayTab`, selecting tab 1.
		saveSettings();
		tabToggle = (ToggleButton) findViewById(R.id.displayTab);
		tabToggle.setChecked(false);
		tabToggle = (ToggleButton) findViewById(R.id.controlsTab);
		tabToggle.setChecked(true);
		tabToggle = (ToggleButton) findViewById(R.id.libraryTab);
		tabToggle.setChecked(false);
		myComics.prefs.numTab=1;
		refreshTab();
	}

	public void libraryTab (View v) {
		// Same sequence as `displayTab`, selecting tab 2.
		saveSettings();
		tabToggle = (ToggleButton) findViewById(R.id.displayTab);
		tabToggle.setChecked(false);
		tabToggle = (ToggleButton) findViewById(R.id.controlsTab);
		tabToggle.setChecked(false);
		tabToggle = (ToggleButton) findViewById(R.id.libraryTab);
		tabToggle.setChecked(true);
		myComics.prefs.numTab=2;
		refreshTab();
	}

	/**
	 * Replaces the attached tab view with a freshly inflated one for `numTab`, then fills and
	 * wires it. `loadSettings` and `bindZoomControls` depend on the new view already being added.
	 */
	private void refreshTab() {
		setupLayout.removeView(tabView);
		switch (myComics.prefs.numTab) {
		case 0: // Display
			tabView=inflater.inflate(R.layout.display_tab, null);
			break;
		case 1: // Controls
			tabView=inflater.inflate(R.layout.controls_tab, null);
			break;
		case 2: // Library
			tabView=inflater.inflate(R.layout.library_tab, null);
			break;
		}
		setupLayout.addView(tabView);
		loadSettings();
		bindZoomControls();		

		switch (myComics.prefs.numTab) {
		case 0: // Display
			scrollView = (ScrollView) findViewById(R.id.svDis);
			// The scroll runnable is posted rather than run directly, so it runs on the UI thread
			// after this method returns and the new tab is in place.
			scrollView.post(new ScrollDisplayTabRunnable(this));
			break;
		case 1: // Controls
			scrollView = (ScrollView) findViewById(R.id.svCont);
			scrollView.post(new ScrollControlsTabRunnable(this));
			break;
		case 2: // Library
			scrollView = (ScrollView) findViewById(R.id.svLib);
			scrollView.post(new ScrollLibraryTabRunnable(this));
			break;
		}

	}

	/**
	 * Reused by `onPause` and `refreshTab` for whichever tab's scroll view is current.
	 */
	ScrollView scrollView;


	/* Menu functions */

	Dialog menuDialog;
	private android.view.WindowManager.LayoutParams windowParams;

	public void menuBtn(View v) {
		// The on-screen button opens the inverted, top-anchored menu. The hardware menu key uses
		// the bottom-anchored one.
		showMenu(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal=false;

		// If menu button was pressed, show dialog window, stop default action
		if (keyCode==KeyEvent.KEYCODE_MENU) {
			showMenu(0);
			returnVal=true;
		}
		else {
			// Else use default action
			returnVal = super.onKeyDown(keyCode, event);
		}
		
		return returnVal;
	}

	/**
	 * Builds a new dialog on every call, without dimming the screen behind it. When `invert` is 0,
	 * it uses the normal layout at the bottom. Any other value uses the inverted layout at the
	 * top, pushed down by the height of the `titletop` image so the title bar stays visible. The
	 * dialog spans the full width and wraps its height.
	 */
	public void showMenu(int invert) {
		menuDialog = new SetupKeyDialog(this, this, R.style.menuDialog);
		menuDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		if (invert==0)
			menuDialog.setContentView(R.layout.setupmenu);
		else
			menuDialog.setContentView(R.layout.setupmenuinv);

		// set up dialog
		menuDialog.setCancelable(true);
		menuDialog.setCanceledOnTouchOutside(true);

		// set dialog to fill width
		windowParams = menuDialog.getWindow().getAttributes();
		if (invert==0)
			windowParams.gravity = Gravity.BOTTOM;
		else {
			windowParams.gravity = Gravity.TOP;
			ImageView bottomBar = (ImageView)findViewById(R.id.titletop);
			windowParams.y = bottomBar.getHeight();
		}
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		menuDialog.getWindow().setAttributes(windowParams);

		TextView def= (TextView) menuDialog.findViewById(R.id.mDefault);
		// The reset entry in the menu gets a listener that is given this activity.
		def.setOnClickListener(new SetupDefaultClickListener(this));
		
		menuDialog.show();
	}

	public void resetAll() {
		// Clears stored prefs, then reloads so the in-memory prefs match the cleared storage. The
		// screen closes without `saveSettings`, so no widget values are kept.
		myComics.prefs.clearPrefs();
		myComics.prefs.loadPrefs();		
		myComics.toaster.showMessage(getString(R.string.tm3));
		finish();
	}

}
