/*
 * View choice handler. The chosen index becomes the library view mode and is saved under the view
 * preference key. The list is requeried with the current sort mode and redrawn, and both dialogs
 * are dismissed.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class LibraryViewModeClickListener implements DialogInterface.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryViewModeClickListener(libraryActivity act) 
	{
		activity = act;
	}

	public void onClick(DialogInterface diag, int which) 
	{
		activity.viewMode = which;

		//save pref
		SharedPreferences.Editor prefsEditor = myComics.prefs.prefs.edit();
		prefsEditor.putInt("view", activity.viewMode);
		prefsEditor.commit();

		diag.dismiss();
		activity.cursor = myComics.comicsDb.queryComicsSorted(activity.sortMode);
		activity.startManagingCursor(activity.cursor);
		activity.refreshList();
		activity.updateStatus();
		activity.dialog.dismiss();
	}
}
