/*
 * Dialog button handler that only dismisses the main activity's current dialog, whichever button
 * was pressed.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;

class MainDismissClickListener implements DialogInterface.OnClickListener 
{
	final myComicsActivity activity;
	
	MainDismissClickListener(myComicsActivity act)
	{
		activity = act;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) 
	{
		activity.dialog.dismiss();
	}
}
