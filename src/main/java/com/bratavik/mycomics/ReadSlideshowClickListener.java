/*
 * Menu button handler that closes the reader's menu dialog, then turns the slideshow on or off.
 */
package com.bratavik.mycomics;

import android.view.View;

class ReadSlideshowClickListener implements View.OnClickListener 
{
	final readActivity activity;
	
	ReadSlideshowClickListener(readActivity act)
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		activity.menuDialog.dismiss();
		activity.toggleSlideshow();
	}
}
