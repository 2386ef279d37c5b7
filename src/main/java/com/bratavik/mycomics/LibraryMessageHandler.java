/*
 * Handler that turns scan messages into library UI updates, switching on arg1. A 0 ends a scan and
 * a 1 refreshes the progress text. It reads the counters kept by the library activity, and at the
 * end of a scan it hides the progress dialog and clears the shared scanning and cancel flags.
 */
package com.bratavik.mycomics;

import android.os.Handler;
import android.os.Message;

class LibraryMessageHandler extends Handler
{
	final libraryActivity activity;
	
	LibraryMessageHandler(libraryActivity act)
	{
		super();
		activity = act;
	}
	
	public void handleMessage(Message msg)
	{
		switch (msg.arg1)
		{
		case 0:
			//scan finished
			if (myComics.cancelScan == true)
			{
				// A cancelled scan retitles the progress dialog before it is hidden.
				myComics.progress.setTitleText(activity.getString(R.string.db37));
			}
			// A scan that found neither comics nor covers skips the requery and leaves importing
			// unchanged. It only closes the progress dialog and shows a different toast.
			if (activity.comicCount > 0 || activity.coverCount > 0)
			{
				myComics.toaster.showMessage(activity.comicCount+" "+activity.getString(R.string.tm8)+" "+activity.coverCount+" "+activity.getString(R.string.tm9));
   				activity.importing = false;
				activity.cursor = myComics.comicsDb.queryComicsSorted(activity.sortMode);
				activity.startManagingCursor(activity.cursor);
				activity.refreshList();
				activity.updateStatus();
    			myComics.progress.hideDialog(); 
	    		myComics.scanning = false;
    			myComics.cancelScan = false;
			}
			else
			{
    			myComics.progress.hideDialog(); 
	    		myComics.scanning = false;
    			myComics.cancelScan = false; 
				myComics.toaster.showMessage(activity.getString(R.string.tm10));
			}
			break;
			
		case 1:
			//periodic update
			String pBarTextTemp = activity.getString(R.string.db28)+" "+msg.arg2+" "+activity.getString(R.string.db29)+" "+activity.folderQueueSize;
			pBarTextTemp = pBarTextTemp + "\n" +activity.getString(R.string.db30)+" "+activity.comicCount;
			if (activity.errorCount > 0)
			{
				pBarTextTemp = pBarTextTemp + " ("+activity.errorCount+" "+activity.getString(R.string.db31)+")";				
			}
			pBarTextTemp = pBarTextTemp + "\n" +activity.getString(R.string.db32)+" "+activity.coverCount;
			myComics.progress.setMessageText(pBarTextTemp); 
			break;
		}
	}
}
