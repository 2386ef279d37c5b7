/*
 * Dialog button handler that sends the user to the app's market details page. It picks the full or
 * free package listing from the shared full-version flag, then starts a view intent from the help
 * activity.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class HelpBuyClickListener implements DialogInterface.OnClickListener 
{
	final helpActivity activity;
	
	HelpBuyClickListener(helpActivity act)
	{
		activity = act;
	}
	
	public void onClick(DialogInterface diag, int whichButton) 
	{
		//get market link
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (myComics.fullVersion)
		{
            intent.setData(Uri.parse("market://details?id=com.bratavik.mycomics"));
		}
		else
		{
            intent.setData(Uri.parse("market://details?id=com.bratavik.mycomics.free"));			
		}
        activity.startActivity(intent);	
	}	
}
