/*
 * Menu button handler that closes the reader's menu dialog, then opens comic info.
 */
package com.bratavik.mycomics;

import android.view.View;

class ReadInfoClickListener implements View.OnClickListener 
{
	final readActivity activity;
	
	ReadInfoClickListener(readActivity act)
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		activity.menuDialog.dismiss();
		activity.openInfo();			
	}
}
