/*
 * Dialog button handler that only dismisses the library activity's current dialog; the button
 * index is ignored.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;

class LibraryDismissClickListener implements DialogInterface.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryDismissClickListener(libraryActivity act)
	{
		activity = act;
	}
	
	public void onClick(DialogInterface dialog, int whichButton)
	{
		activity.dialog.dismiss();
	}
}
