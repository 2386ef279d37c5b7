package com.bratavik.mycomics;

import android.view.View;

class HelpSecondaryClickListener implements View.OnClickListener 
{
	final helpActivity activity;
	
	HelpSecondaryClickListener(helpActivity act) 
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		// Closes the menu first, then sends the report.
		activity.menuDialog.dismiss();
		activity.sendBugReport();
	}
}
