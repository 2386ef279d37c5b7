/*
 * Menu button handler that closes the help activity's menu dialog and then starts its bug-report
 * step.
 */
package com.bratavik.mycomics;

import android.view.View;

class HelpEmailMenuClickListener implements View.OnClickListener 
{
	final helpActivity activity;
	
	HelpEmailMenuClickListener(helpActivity act) 
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		activity.menuDialog.dismiss();
		activity.sendBugReport();
	}
}
