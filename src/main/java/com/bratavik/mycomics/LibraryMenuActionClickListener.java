package com.bratavik.mycomics;

import android.view.View;

class LibraryMenuActionClickListener implements View.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryMenuActionClickListener(libraryActivity act) 
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		// Menu closes before the rescan dialog opens.
		activity.menuDialog.dismiss();
		activity.showRescanDialog();
	}
}
