/*
 * Menu button handler that closes the reader's menu dialog, then shares the app.
 */
package com.bratavik.mycomics;

import android.view.View;

class ReadShareClickListener implements View.OnClickListener 
{
	final readActivity activity;
	
	ReadShareClickListener(readActivity act)
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		activity.menuDialog.dismiss();
		activity.shareApp();			
	}
}
