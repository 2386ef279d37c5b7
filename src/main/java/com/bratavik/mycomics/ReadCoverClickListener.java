package com.bratavik.mycomics;

import android.view.View;

class ReadCoverClickListener implements View.OnClickListener 
{
	final readActivity activity;
	
	ReadCoverClickListener(readActivity act)
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		// Closes the menu first so it is off screen when the screenshot is saved.
		activity.menuDialog.dismiss();
		activity.saveCover();			
	}
}
