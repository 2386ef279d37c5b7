/*
 * Sort choice handler. The chosen index becomes the library sort mode and is saved under the sort
 * preference key. The list is requeried in that order and redrawn, and both the choice dialog and
 * the activity's dialog are dismissed.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class LibrarySortClickListener implements DialogInterface.OnClickListener 
{
	final libraryActivity activity;
	
	LibrarySortClickListener(libraryActivity act) 
	{
		activity = act;
	}

	public void onClick(DialogInterface diag, int which) 
	{
		activity.sortMode = which;

		//save pref
		SharedPreferences.Editor prefsEditor = myComics.prefs.prefs.edit();
		prefsEditor.putInt("sort", activity.sortMode);
		prefsEditor.commit();

		diag.dismiss();
		activity.cursor = myComics.comicsDb.queryComicsSorted(activity.sortMode);
		activity.startManagingCursor(activity.cursor);
		activity.refreshList();
		activity.updateStatus();
		activity.dialog.dismiss();
	}
}
