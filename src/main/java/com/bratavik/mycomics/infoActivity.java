package com.bratavik.mycomics;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Displays information about the comic and allows editing
 * of the title, author, rating, or notes.
 */
public class infoActivity extends Activity {
	// local variables
	private int itemId, tabIndex;
	private TextView textView;
	private LinearLayout tabLayout;
	private View tabView;
	private String text;
	private ToggleButton tabToggle;
	private Button actionButton;
	private ImageView coverImage;
	private RatingBar ratingBar;
	private LayoutInflater inflater;
	/**
	 * Static, so it is shared by every instance; onResume replaces it and onDestroy closes the
	 * current one.
	 */
	private static Cursor cursor;
	private Long fileSize;
	private File file;
	private double sizeValue;
	private DecimalFormat sizeFormat;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get the intent extras
		Bundle extras = getIntent().getExtras();
		// get the comic list id and the tab number
		itemId = extras.getInt("id");
		tabIndex = extras.getInt("tab");
		// format file size output
		sizeFormat = new DecimalFormat("#.00");
		// initialize the activity
		setContentView(R.layout.info);
		tabToggle = (ToggleButton) findViewById(R.id.showTab);
		// Only the button matching tabIndex is checked; the other keeps its layout state.
		if (tabIndex == 0) {
			tabToggle.setChecked(true);
		}
		tabToggle = (ToggleButton) findViewById(R.id.editTab);
		if (tabIndex == 1) {
			tabToggle.setChecked(true);
		}
	}

	/**
	 * Called when the activity is resumed.
	 */
	protected void onResume() {
		super.onResume();
		// query the comic record
		cursor = myComics.comicsDb.queryComicById(itemId);
		startManagingCursor(cursor);
		cursor.moveToFirst();
		// create a file structure from the comic path and filename
		file = new File(cursor.getString(cursor.getColumnIndex("path"))
				+ cursor.getString(cursor.getColumnIndex("file")));
		// File.length() returns 0 when the file does not exist.
		fileSize = file.length();
		// get things ready to proceed
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		tabLayout = (LinearLayout) findViewById(R.id.info_layout);
		// refresh the current tab
		refreshTab();
	}
	
	/**
	 * Called when the activity is being shutdown.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// ensure the cursor is closed after the run
		try {
			cursor.close();
		} catch (SQLiteException e) {
			Log.v("infoActivity", "index=" + e);
		}		
	}

	/**
	 * Update the layout and data for the current tab.
	 */
	public void refreshTab() {
		// Drop the previous tab's view so only one tab view is in the layout.
		tabLayout.removeView(tabView);
		// make sure the keyboard is not open
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (tabIndex) {
		case 0:
			tabView = inflater.inflate(R.layout.show_tab, null);
			// hide the keyboard
			imm.hideSoftInputFromWindow(tabView.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case 1:
			tabView = inflater.inflate(R.layout.edit_tab, null);
			// move the keyboard off the screen
			imm.hideSoftInputFromWindow(tabView.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
		tabLayout.addView(tabView);
		fillFields();
	}

	/**
	 * Populate the information tab fields from the cursor database
	 * record.
	 */
	public void fillFields() {
		Bitmap coverValue = null;
		switch (tabIndex) {
		case 0:
			// title
			textView = (TextView) findViewById(R.id.tit);
			textView.setText(cursor.getString(cursor.getColumnIndex("title")));
			// author
			textView = (TextView) findViewById(R.id.aut);
			textView.setText(cursor.getString(cursor.getColumnIndex("author")));
			// cover
			coverImage = (ImageView) findViewById(R.id.coverimg);
			// The cover is read from coversPath plus the id and ".png" only when covers are
			// enabled; otherwise, or if decoding gives null, a placeholder is shown.
			if (myComics.prefs.useCover) {
				text = cursor.getString(cursor.getColumnIndex("_id"));
				coverValue = myComics.bitmapLoader.decodeFile(myComics.coversPath + 
						text + ".png");
			}
			if (coverValue != null) {
				coverImage.setImageBitmap(coverValue);
			} else {
				coverImage.setBackgroundResource(R.drawable.ic_cover);
			}
			// date imported
			textView = (TextView) findViewById(R.id.dimp);
			textView.setText(cursor.getString(cursor.getColumnIndex("created")));
			// date first read
			textView = (TextView) findViewById(R.id.dfir);
			textView.setText(cursor.getString(cursor.getColumnIndex("first")));
			// date most recently read
			textView = (TextView) findViewById(R.id.dlas);
			textView.setText(cursor.getString(cursor.getColumnIndex("last")));
			// date completed
			textView = (TextView) findViewById(R.id.dcom);
			text = cursor.getString(cursor.getColumnIndex("completed"));
			// A completed value equal to the bd2 string is replaced by the if23 text.
			if (text.equals(getString(R.string.bd2))) {
				textView.setText(getString(R.string.if23));
			} else {
				textView.setText(text);
			}
			// file name
			textView = (TextView) findViewById(R.id.fna);
			textView.setText(cursor.getString(cursor.getColumnIndex("file")));
			// file path
			textView = (TextView) findViewById(R.id.fpa);
			textView.setText(cursor.getString(cursor.getColumnIndex("path")));
			// file size
			textView = (TextView) findViewById(R.id.fsi);
			if (file.isFile()) {
				// Thresholds mix 1024 and 1000: kb starts at 1024 bytes, Mb at 1,024,000 and Gb at
				// 1,024,000,000. E.g. 2,048,000 bytes shows as 2.00 Mb.
				if (fileSize < 1024) {
					text = fileSize + " bytes";
				}
				if ((fileSize >= 1024) && (fileSize < 1024 * 1000)) {
					sizeValue = fileSize / 1024.0f;
					text = sizeFormat.format(sizeValue) + " kb";
				}
				if ((fileSize >= 1024 * 1000) && (fileSize < 1024 * 1000 * 1000)) {
					sizeValue = fileSize / (1024.0f * 1000f);
					text = sizeFormat.format(sizeValue) + " Mb";
				}
				if (fileSize >= 1024 * 1000 * 1000) {
					sizeValue = fileSize / (1024.0f * 1000f * 1000f);
					text = sizeFormat.format(sizeValue) + " Gb";
				}
				textView.setText(text);
			} else {
				textView.setText(getString(R.string.if14));
			}
			// number of pages
			textView = (TextView) findViewById(R.id.npa);
			int pages = cursor.getInt(cursor.getColumnIndex("numpages"));
			// A count of -1 gets the if15 text after it.
			if (pages == -1) {
				textView.setText(pages + " " + getString(R.string.if15));
			} else {
				textView.setText(pages + "");
			}
			// page marked
			textView = (TextView) findViewById(R.id.apa);
			int page = cursor.getInt(cursor.getColumnIndex("page"));
			textView.setText(page + "");
			// percent complete
			textView = (TextView) findViewById(R.id.pco);
			// Page 0 or zero pages shows 0.0%, which also keeps zero out of the divisor.
			if (pages != 0 && page != 0) {
				NumberFormat pctResult = DecimalFormat.getInstance();
				pctResult.setMinimumFractionDigits(1);
				pctResult.setMaximumFractionDigits(1);
				// add one to the marked page
				sizeValue = ((double) (page + 1) / (double) pages) * 100.0f;
				if (sizeValue == 100.0f) {
					text = "100%\n(" + getString(R.string.if16) + " "
					        + cursor.getString(cursor.getColumnIndex("completed"))
					        + ")";
					textView.setText(text);
				} else {
					text = pctResult.format(sizeValue).toString();
					text = text + "%";
					textView.setText(text);
				}
			} else {
				textView.setText("0.0%");
			}
			// rating
			ratingBar = (RatingBar) findViewById(R.id.rba);
			ratingBar.setRating(cursor.getInt(cursor.getColumnIndex("rate")));
			// notes
			textView = (TextView) findViewById(R.id.pno);
			textView.setText(cursor.getString(cursor.getColumnIndex("notes")));
			break;
		// The edit tab fills the same record fields into editable views.
		case 1:
			// save and discard buttons
			actionButton = (Button) findViewById(R.id.saveButton);
			actionButton.setText(getString(R.string.bt1));
			actionButton = (Button) findViewById(R.id.discardButton);
			actionButton.setText(getString(R.string.bt2));
			// comic title
			textView = (EditText) findViewById(R.id.ect);
			textView.setText(cursor.getString(cursor.getColumnIndex("title")));
			textView.requestFocus();
			// author
			textView = (EditText) findViewById(R.id.eca);
			textView.setText(cursor.getString(cursor.getColumnIndex("author")));
			// rating
			ratingBar = (RatingBar) findViewById(R.id.ecr);
			ratingBar.setRating(cursor.getInt(cursor.getColumnIndex("rate")));
			// notes
			textView = (EditText) findViewById(R.id.ecn);
			textView.setText(cursor.getString(cursor.getColumnIndex("notes")));
			break;
		default:
			break;
		}
	}

	/**
	 * Called when the 'show' tab is pressed.
	 */
	public void showTab(View view) {
		tabToggle = (ToggleButton) findViewById(R.id.showTab);
		tabToggle.setChecked(true);
		tabToggle = (ToggleButton) findViewById(R.id.editTab);
		tabToggle.setChecked(false);
		// switch to info view
		tabIndex = 0;
		refreshTab();
	}

	/**
	 * Updated the layout to match the 'edit' tab.
	 */
	public void editTab(View view) {
		tabToggle = (ToggleButton) findViewById(R.id.showTab);
		tabToggle.setChecked(false);
		tabToggle = (ToggleButton) findViewById(R.id.editTab);
		tabToggle.setChecked(true);
		// switch to edit view
		tabIndex = 1;
		refreshTab();
	}

	/**
	 * Save the contents of the edit tab.
	 */
	public void saveBtn(View view) {
		// The shared state is cleared and then given only the id, title, author, rating and notes.
		myComics.readingState.reset();
		myComics.readingState.id = itemId;
		// update the fields
		textView = (EditText) findViewById(R.id.ect);
		text = textView.getText().toString();
		myComics.readingState.title = text;
		textView = (EditText) findViewById(R.id.eca);
		text = textView.getText().toString();
		myComics.readingState.author = text;
		ratingBar = (RatingBar) findViewById(R.id.ecr);
		// The rating bar returns a float, while both tabs read "rate" back with getInt.
		myComics.readingState.rate = ratingBar.getRating();
		textView = (EditText) findViewById(R.id.ecn);
		text = textView.getText().toString();
		myComics.readingState.notes = text;
		// update the database
		myComics.comicsDb.updateComic(myComics.readingState);
		// give the user some feedback
		myComics.toaster.showMessage(getString(R.string.tm15));
		// close the activity
		finish();
		// release memory
		System.gc();
	}

	/**
	 * Disregard all changes, leave the comic database
	 * intact.
	 */
	public void discardBtn(View view) {
		// Nothing is written, so the stored record stays as it was.
		finish();
		// release memory
		System.gc();
	}

}
