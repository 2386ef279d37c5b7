/*
 * Dialog button handler that only dismisses the library activity's current dialog, whichever
 * button was pressed.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;

class LibraryCancelClickListener implements DialogInterface.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryCancelClickListener(libraryActivity act)
	{
		activity = act;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) 
	{
		activity.dialog.dismiss();
	}
}
