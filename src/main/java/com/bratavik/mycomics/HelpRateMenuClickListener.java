/*
 * Menu button handler that closes the help activity's menu dialog and then shows its bug dialog.
 */
package com.bratavik.mycomics;

import android.view.View;

class HelpRateMenuClickListener implements View.OnClickListener 
{
	final helpActivity activity;
	
	HelpRateMenuClickListener(helpActivity act) 
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		activity.menuDialog.dismiss();
		activity.showBugDialog();
	}
}
