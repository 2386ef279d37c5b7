/*
 * Menu button handler that closes the library menu dialog, then shows the sort choice dialog.
 */
package com.bratavik.mycomics;

import android.view.View;

class LibrarySortMenuClickListener implements View.OnClickListener 
{
	final libraryActivity activity;
	
	LibrarySortMenuClickListener(libraryActivity act)
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		activity.menuDialog.dismiss();
		activity.showSortDialog();
	}
}
