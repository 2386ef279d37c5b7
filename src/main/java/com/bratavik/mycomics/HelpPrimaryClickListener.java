package com.bratavik.mycomics;

import android.view.View;

class HelpPrimaryClickListener implements View.OnClickListener 
{
	final helpActivity activity;
	
	HelpPrimaryClickListener(helpActivity act) 
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		// Closes the menu before the bug dialog opens, so only one dialog shows.
		activity.menuDialog.dismiss();
		activity.showBugDialog();
	}
}
