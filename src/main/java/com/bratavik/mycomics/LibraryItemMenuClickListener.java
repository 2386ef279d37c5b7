/*
 * Handler for the library item menu, where the chosen index picks one of four actions. It can open
 * the comic's info tab, open its page list tab, remove its record, or remove its record and cover.
 * Every action uses the comic id read once from the cursor when the listener is built.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

class LibraryItemMenuClickListener implements DialogInterface.OnClickListener 
{
	final libraryActivity activity;
	int itemId;
	
	LibraryItemMenuClickListener(libraryActivity act)
	{
		activity = act;
		// The cursor must already be on the long-pressed row at construction. Later cursor moves
		// don't change which comic the menu acts on.
		itemId = activity.cursor.getInt(activity.cursor.getColumnIndex("_id")); 
	}
		
	public void onClick(DialogInterface dialog, int item) 
	{
		switch (item)
		{
		// Indexes 0 and 1 start the same info screen and differ only in the tab extra, 0 or 1.
		case 0:
			//item info
			activity.intent = new Intent(activity, infoActivity.class);
    		activity.intent.putExtra("tab", 0);
    		activity.intent.putExtra("id", itemId);
    		activity.startActivity(activity.intent);
			break;
			
		case 1:
			//list pages
			activity.intent = new Intent(activity, infoActivity.class);
    		activity.intent.putExtra("tab", 1);
    		activity.intent.putExtra("id", itemId);
    		activity.startActivity(activity.intent);
			break;
			
		// Index 2 deletes only the record, keeping the cover file and the remembered comic id,
		// unlike index 3.
		case 2:
			//remove from library
			myComics.comicsDb.deleteComic(itemId);
			activity.cursor = myComics.comicsDb.queryComicsSorted(activity.sortMode);
			activity.startManagingCursor(activity.cursor);
			activity.refreshList();
			activity.updateStatus();
			myComics.toaster.showMessage(activity.getString(R.string.tm14));
			break;
			
		case 3:
			//remove cover
			String coverFileName = itemId+".png";
			File coverFile = new File(myComics.coversPath + coverFileName);
			if (coverFile.exists())
			{
				coverFile.delete();
			}
			myComics.comicsDb.deleteComic(itemId);
			//reset recent if needed
			if (myComics.prefs.comicId == itemId)
			{
				myComics.prefs.setComicId(-1);	
			}

			if (myComics.comicsDb.countComics() == 0)
			{
				activity.importing = true;
			}
			activity.cursor = myComics.comicsDb.queryComicsSorted(activity.sortMode);
			activity.startManagingCursor(activity.cursor);
			activity.refreshList();
			activity.updateStatus();
			myComics.toaster.showMessage(activity.getString(R.string.tm13));
			break;
		}		
	}
}
