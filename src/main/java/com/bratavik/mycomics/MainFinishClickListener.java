/*
 * Dialog button handler that finishes the main activity and then requests a garbage collection,
 * without dismissing the dialog.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;

class MainFinishClickListener implements DialogInterface.OnClickListener 
{
	final myComicsActivity activity;
	
	MainFinishClickListener(myComicsActivity act)
	{
		activity = act;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) 
	{
		activity.finish();
		System.gc();		
	}
}
