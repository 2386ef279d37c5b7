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
		// Closes the menu first, then saves the shown page as the cover.
		activity.menuDialog.dismiss();
		activity.saveCover();			
	}
}
