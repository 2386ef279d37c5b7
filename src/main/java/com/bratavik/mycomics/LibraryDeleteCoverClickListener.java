/*
 * Confirm handler that removes the comic under the library cursor. It deletes the comic's record
 * and cover file, requeries and redraws the list, shows a toast and closes the dialog.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;

import java.io.File;

class LibraryDeleteCoverClickListener implements DialogInterface.OnClickListener 
{
	final libraryActivity activity;
	
	LibraryDeleteCoverClickListener(libraryActivity act)
	{
		activity = act;
	}
		
	public void onClick(DialogInterface dialog, int whichButton) 
	{	
		//delete cover and update list
		myComics.readingState.id = activity.cursor.getInt(activity.cursor.getColumnIndex("_id"));
		myComics.comicsDb.deleteComic(myComics.readingState.id);

		String coverFileName = myComics.readingState.id + ".png";
		
		File coverFile = new File(myComics.coversPath + coverFileName);
		if (coverFile.exists())
		{
			coverFile.delete();
		}

		// Removing the last comic switches the library into importing before the status is
		// updated.
		if (myComics.comicsDb.countComics() == 0)
		{
			activity.importing = true;
		}
		activity.cursor = myComics.comicsDb.queryComicsSorted(activity.sortMode);
		activity.startManagingCursor(activity.cursor);
		activity.refreshList();
		activity.updateStatus();
		myComics.toaster.showMessage(activity.getString(R.string.tm13));
		activity.dialog.dismiss();     
	}
}
