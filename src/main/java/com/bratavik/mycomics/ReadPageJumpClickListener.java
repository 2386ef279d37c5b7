/*
 * Go button handler for the jump dialog. It turns the typed one-based page number into a page
 * index and reloads the reader at the first strip of that page.
 */
package com.bratavik.mycomics;

import android.view.View;

class ReadPageJumpClickListener implements View.OnClickListener 
{
	final readActivity activity;
	
	ReadPageJumpClickListener(readActivity act)
	{
		activity = act;
	}
	
	public void onClick(View v) 
	{
		String jumpPage = activity.pageInput.getText().toString();
		if (jumpPage.length() >= 1)
		{	
			int dstPage = Integer.parseInt(jumpPage);
			dstPage--;
			// Without the full version, indexes above 5, i.e. typed numbers above 6, are refused
			// with a toast. This check comes before the range check.
			if (!myComics.fullVersion && dstPage > 5)
			{
		    	myComics.toaster.showMessage(activity.getString(R.string.tm18));
			}
			else if (dstPage >= 0 && dstPage < activity.totalPages)
			{
				activity.currentPage = dstPage;
				activity.currentStrip = 0;
				//close jump dialog
				activity.jumpDialog.dismiss();
				activity.reloadPage();
			}
			else if (dstPage >= activity.totalPages)
			{
		    	myComics.toaster.showMessage(activity.getString(R.string.jp4));
			}
		}
	}
}
