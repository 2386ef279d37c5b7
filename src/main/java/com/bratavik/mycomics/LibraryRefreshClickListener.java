/*
 * Menu button handler that closes the library menu dialog before starting a new scan.
 */
package com.bratavik.mycomics;

import android.view.View;

class LibraryRefreshClickListener implements View.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryRefreshClickListener(libraryActivity act) 
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		activity.menuDialog.dismiss();
		activity.startScan();
	}
}
