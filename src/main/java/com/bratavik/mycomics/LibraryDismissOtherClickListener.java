/*
 * Dialog button handler that only dismisses the library activity's current dialog, not the passed
 * one, whichever button was pressed.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;

class LibraryDismissOtherClickListener implements DialogInterface.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryDismissOtherClickListener(libraryActivity act) 
	{
		activity = act;
	}
	
	public void onClick(DialogInterface diag, int which)
	{
		activity.dialog.dismiss();
	}
}
