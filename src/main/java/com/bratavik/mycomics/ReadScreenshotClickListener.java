package com.bratavik.mycomics;

import android.view.View;

class ReadScreenshotClickListener implements View.OnClickListener 
{
	final readActivity activity;
	
	ReadScreenshotClickListener(readActivity act)
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		// Closes the menu first so it is off screen when the screenshot is saved.
		activity.menuDialog.dismiss();
		activity.saveScreenshot();			
	}
}
