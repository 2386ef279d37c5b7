/*
 * Clear entry of the library menu: closes menuDialog, then asks the library activity to show its
 * clear dialog.
 */
package com.bratavik.mycomics;

import android.view.View;

class LibraryClearMenuClickListener implements View.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryClearMenuClickListener(libraryActivity act) 
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		// Menu closes before the clear dialog opens.
		activity.menuDialog.dismiss();
		activity.showClearDialog();
	}
}
