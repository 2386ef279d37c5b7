/*
 * Button handler that only closes the reader's jump dialog, leaving the page unchanged.
 */
package com.bratavik.mycomics;

import android.view.View;

class ReadDismissClickListener implements View.OnClickListener 
{
	final readActivity activity;
	
	ReadDismissClickListener(readActivity act)
	{
		activity = act;
	}
                    	
	public void onClick(View v)
	{
    	//close jump dialog
		activity.jumpDialog.dismiss();
	}
}
