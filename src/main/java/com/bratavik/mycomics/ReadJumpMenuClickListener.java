/*
 * Menu button handler that closes the reader's menu dialog, then shows the page jump dialog.
 */
package com.bratavik.mycomics;

import android.view.View;

class ReadJumpMenuClickListener implements View.OnClickListener 
{
	final readActivity activity;
	
	ReadJumpMenuClickListener(readActivity act)
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		activity.menuDialog.dismiss();
		activity.showJumpDialog();			
	}
}
