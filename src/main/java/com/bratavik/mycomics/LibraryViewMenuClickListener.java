/*
 * Menu button handler that closes the library menu dialog, then shows the view choice dialog.
 */
package com.bratavik.mycomics;

import android.view.View;

class LibraryViewMenuClickListener implements View.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryViewMenuClickListener(libraryActivity act)
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		activity.menuDialog.dismiss();
		activity.showViewDialog();
	}
}
