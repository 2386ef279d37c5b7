/*
 * Start screen: when external storage is mounted it makes sure the temp and covers folders exist,
 * otherwise it shows an alert whose button goes to an exit confirmation listener. It then records
 * the display size in myComics, less a density-based allowance when the software menu preference
 * is on, and sets up the license checker only for the full version. Its buttons open the reader,
 * library, setup and help screens or ask before exiting, and onDestroy empties the temp folder.
 */
package com.bratavik.mycomics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

/**
 *    My Comics
 *    
 *    Main Activity:
 *    Check valid path to save files to
 *    Create path
 *
 *    Check screen dimensions and software menu
 *    Setup License Checker
 *    
 */

public class myComicsActivity extends LicenseCheckActivity {

	// Intent object for launching new activities

	private Intent intent;
	AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		
			try {
	
				File folder = new File(myComics.tmpPath);
			
				if (!folder.isDirectory()) {
					// mkdirs also creates any missing parent folders.
					folder.mkdirs();
				}
	
				folder = new File(myComics.coversPath);
				
				if (!folder.isDirectory()) {
					folder.mkdirs();
				}
			
			} catch (SecurityException e) {
		
				// Only a SecurityException is caught; the folders are then left as they were.
				Log.v("myComics", "Create paths="+e);
			}
		
		}
	
		else {
		
			dialog = new AlertDialog.Builder(this).create();
			dialog.setCancelable(false);
			dialog.setTitle(getString(R.string.db1));
			dialog.setMessage(getString(R.string.db5));
			dialog.setIcon(R.drawable.ic_dialog_alert);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.db6), new MainExitConfirmClickListener(this));
			dialog.show();
		
		}
	
		// The main layout is set on both branches, so the unmounted alert shows over the start
		// screen.
		setContentView(R.layout.main);
	
		DisplayMetrics metrics = new DisplayMetrics();
	
		WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		winMgr.getDefaultDisplay().getMetrics(metrics);
	
		// Stored in the shared statics for other code to read.
		myComics.screenWidth = metrics.widthPixels;
		myComics.screenHeight = metrics.heightPixels;
	
		if (myComics.prefs.softMenu) {
		
			// 120, 160 and 240 dpi reserve 20, 25 and 38 pixels, and any other density 25. For example, 800 px at 240 dpi gives screenHeight 762.
			int densityDpi = metrics.densityDpi;
			int menuHeight = 0;
		
			// Reserve space for the software menu bar by screen density
			switch (densityDpi) {
			
				case (120) : menuHeight = 20;
							 break;
				case (160) : menuHeight = 25;
							 break;
				case (240) : menuHeight = 38;
							 break;
				default    : menuHeight = 25;
			}
		
			// Only screenHeight is reduced; screenWidth keeps the full display width.
			myComics.screenHeight = myComics.screenHeight - menuHeight;
		
		}
	
		if (myComics.fullVersion) setUpChecker();
	
	}

	@Override
	public void onDestroy() {
	
		super.onDestroy();
	
		try {
		
			File folder = new File(myComics.tmpPath);
		
			if (folder.isDirectory()) {
			
				File[] filesList = folder.listFiles();
			
				// Only direct children are removed; File.delete returns false for a non-empty
				// subfolder, and that result is not checked.
				for (int i=0; i < filesList.length; i++) {
					filesList[i].delete();
				}
			
			}
		
		} catch (SecurityException e) {
		
			Log.v("myComicsActivity", "deleteTMP()="+e);
		}
	
	}

	/** myComics main buttons */
	
	public void readBtn(View button) {
		
		// -1 means no comic is stored, so the reader is skipped and the library opens instead.
		if (myComics.prefs.comicId != -1) {
			
			intent = new Intent(this, readActivity.class);
			
		} else {
		
			intent = new Intent(this, libraryActivity.class);
			
		}
		
		startActivity(intent);
		
	}
	
	public void libraryBtn(View button) {
		
		intent = new Intent(this, libraryActivity.class);
		startActivity(intent);
		
	}
	
	public void setupBtn(View button) {
		
		intent = new Intent(this, setupActivity.class);
		startActivity(intent);
		
	}
	
	public void helpBtn(View button) {
		
		intent = new Intent(this, helpActivity.class);
		startActivity(intent);
		
	}
	
	public void exitBtn(View button) {
		
		dialog = new AlertDialog.Builder(this).create();
		// Cancelling is disabled, so the dialog closes only through one of its two buttons.
		dialog.setCancelable(false);
		dialog.setTitle(getString(R.string.db1));
		dialog.setMessage(getString(R.string.db2));
		dialog.setIcon(R.drawable.ic_dialog_quest);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.db3), new MainFinishClickListener(this));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.db4), new MainDismissClickListener(this));
		dialog.show();
		
	}
	
}
