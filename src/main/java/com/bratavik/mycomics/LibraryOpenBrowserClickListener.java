/*
 * Menu button handler that closes the library menu dialog, starts the browser activity through the
 * library's intent field and then requests a garbage collection.
 */
package com.bratavik.mycomics;

import android.content.Intent;
import android.view.View;

class LibraryOpenBrowserClickListener implements View.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryOpenBrowserClickListener(libraryActivity act) 
	{
		activity = act;
	}

	public void onClick(View v) 
	{
		activity.menuDialog.dismiss();
		activity.intent = new Intent(activity, browserActivity.class);
		activity.startActivity(activity.intent);
		System.gc();
	}
}
