/*
 * Confirm handler that empties the library. It deletes every comic record, clears the remembered
 * comic id and deletes the files in the covers folder. It then requeries the list in the current
 * sort mode, redraws it and marks the library as importing.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;
import android.util.Log;

import java.io.File;

class LibraryClearCoversClickListener implements DialogInterface.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryClearCoversClickListener(libraryActivity act) 
	{
		activity = act;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) 
	{	
		//clear covers and delete all files in the covers folder
		myComics.comicsDb.deleteAllComics();
		// -1 clears the last-read comic, whose record was just deleted.
		myComics.prefs.setComicId(-1);
	    try
	    {		    	
	    	File coverFolder = new File(myComics.coversPath);
	   		// Files are deleted only when the covers path is an existing directory. A
	   		// SecurityException is logged, and the list is still refreshed after it.
	   		if (coverFolder.isDirectory())
	   		{
		    	File[] files = coverFolder.listFiles();
		    	for (int i=0;i < files.length;i++)
		    	{
	   				files[i].delete();	    		
		    	} 
			}  		
		}
		catch (SecurityException su)
		{
			Log.v("myComicsActivity", "deleteCovers()="+su);
		}

		activity.dialog.dismiss();	
		activity.cursor = myComics.comicsDb.queryComicsSorted(activity.sortMode);
		activity.startManagingCursor(activity.cursor);
		activity.refreshList();
		// The library is now empty, so importing is set, as the delete handlers also do when the
		// count reaches zero.
		activity.importing = true;
		activity.updateStatus();
	}
}
