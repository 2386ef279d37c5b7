package com.bratavik.mycomics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Display help menu and info
 *
 */
public class helpActivity extends Activity {
	private int tabIndex;
	private ToggleButton tabButton;
	private View tabView;
	private LinearLayout layout;
	private LayoutInflater inflater;
	Dialog menuDialog;
	private LayoutParams dialogParams;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// update the tab view
		tabIndex = 0;
		// Check the about button to match tabIndex 0.
		tabButton = (ToggleButton) findViewById(R.id.aboutTab);
		tabButton.setChecked(true);
		tabButton = (ToggleButton) findViewById(R.id.settingsTab);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) findViewById(R.id.help_layout);
		updateTabView();
	}

	/**
	 * Button pushed on the screen(not the hardware menu
	 * button). Show the menu.
	 */
	public void menuBtn(View view) {
		// 1 selects the menu anchored at the top below the title logo; the hardware menu key
		// passes 0 for a bottom menu.
		showMenu(1);
	}

	/**
	 * Intercept the key events for this activity. Used to
	 * intercept the menu key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle the menu key
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// show the menu
			showMenu(0);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void showMenu(int show) {
		// show the soft menu bar
		menuDialog = new MenuKeyDismissDialog(this, this, R.style.menuDialog);
		// Drop the dim so the screen behind stays fully visible.
		menuDialog.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
		if (show == 0) {
			menuDialog.setContentView(R.layout.aboutmenu);
		} else {
			menuDialog.setContentView(R.layout.aboutmenuinv);
		}
		menuDialog.setCancelable(true);
		menuDialog.setCanceledOnTouchOutside(true);
		dialogParams = menuDialog.getWindow().getAttributes();
		if (show == 0) {
			dialogParams.gravity = Gravity.BOTTOM;
		} else {
			dialogParams.gravity = Gravity.TOP;
			// Offset by the logo's height so the menu sits just under the title; getHeight is 0
			// until the logo has been laid out.
			ImageView logo = (ImageView) findViewById(R.id.titletop);
			dialogParams.y = logo.getHeight();
		}
		dialogParams.width = LayoutParams.FILL_PARENT;
		dialogParams.height = LayoutParams.WRAP_CONTENT;
		menuDialog.getWindow().setAttributes(dialogParams);
		// populate the menu
		TextView menuText = (TextView) menuDialog.findViewById(R.id.mRate);
		menuText.setOnClickListener(new HelpRateMenuClickListener(this));
		menuText = (TextView) menuDialog.findViewById(R.id.mEmail);
		menuText.setOnClickListener(new HelpEmailMenuClickListener(this));
		// display the menu
		menuDialog.show();
	}

	/**
	 * Show an alert dialog with a single positive button.
	 */
	public void showBugDialog() {
		// Not cancelable, so the positive button is the only way to close it.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.setTitle(getString(R.string.db34));
		dialog.setMessage(getString(R.string.db36));
		dialog.setIcon(R.drawable.ic_dialog_alert);
		dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.db6),
		                 new HelpBuyClickListener(this));
		dialog.show();
	}
	
	/**
	 * Email the bug report.
	 */
	public void sendBugReport() {
		String email[] = {"support@app.example"};
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_EMAIL,email);
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "myComics bug report");
		// The chooser lets the user pick which mail app sends the report.
		startActivity(Intent.createChooser(i, "Send Mail"));		
	}

	public void updateTabView() {
		// Remove the previous tab's view before adding the new one, so only one tab view is in the
		// layout.
		layout.removeView(tabView);
		switch (tabIndex) {
		case 0:
			tabView = inflater.inflate(R.layout.about_tab, null);
			break;
		case 1:
			tabView = inflater.inflate(R.layout.settings_tab, null);
			break;
		// Any other index re-adds the view that was just removed.
		default:
			break;
		}
		layout.addView(tabView);
	}

	/**
	 * Handle clicking on the information tab.
	 */
	public void aboutTab(View view) {
		// The two toggle buttons are not grouped, so both states are set by hand.
		tabButton = (ToggleButton) findViewById(R.id.aboutTab);
		tabButton.setChecked(true);
		tabButton = (ToggleButton) findViewById(R.id.settingsTab);
		tabButton.setChecked(false);
		// switch to info view
		tabIndex = 0;
		updateTabView();
	}

	/**
	 * Handle clicking on the settings tab.
	 */
	public void settingsTab(View view) {
		tabButton = (ToggleButton) findViewById(R.id.aboutTab);
		tabButton.setChecked(false);
		tabButton = (ToggleButton) findViewById(R.id.settingsTab);
		tabButton.setChecked(true);
		// switch to settings view
		tabIndex = 1;
		updateTabView();
	}	
	
}
