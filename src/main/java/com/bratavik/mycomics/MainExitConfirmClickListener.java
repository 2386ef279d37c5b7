/*
 * Exit confirm handler that dismisses the main activity's dialog first, so no dialog is left
 * showing over the finishing activity.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;

class MainExitConfirmClickListener implements DialogInterface.OnClickListener 
{
	final myComicsActivity activity;
	
	MainExitConfirmClickListener(myComicsActivity act) 
	{
		activity = act;
	}
	
	public void onClick(DialogInterface diag, int whichButton)
	{		
		activity.dialog.dismiss();
		activity.finish();
	}
}
