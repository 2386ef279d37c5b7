package com.bratavik.mycomics;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.text.DateFormat;
import java.util.Date;

/**
 * Handle messages.  Update the cursor and load
 * up the next comic.
 */
class ReadOpenHandler extends Handler {
	final browserActivity activity;

	ReadOpenHandler(browserActivity act) {
		super();
		activity = act;
	}

	/**
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public void handleMessage(Message msg) {
		int newFlag;
		String firstRead, todayDate;
		// The handler uses the looper of the thread that built it, so this runs on that thread and
		// may touch the activity and its cursor.
		myComics.progress.hideDialog();
		activity.busy = false;
		// report a failure
		if (activity.failCount > 0) {
			// Any failure in the open step shows a message and never starts the reading screen.
			myComics.toaster.showMessage(activity.getString(R.string.tm20));
		} else {
			// select a new cursor with new comic
			activity.cursor = myComics.comicsDb.queryComicById(activity.lastResult);
			activity.startManagingCursor(activity.cursor);
			// The comic is read from the first row returned by the query by id.
			activity.cursor.moveToFirst();
			// update new flag and first read date
			newFlag = activity.cursor.getInt(activity.cursor.getColumnIndex("new"));
			firstRead = activity.cursor.getString(activity.cursor.getColumnIndex("first"));
			// today's date
			todayDate = DateFormat.getDateInstance().format(new Date());
			// The first read date is only set while the new flag is 1; later opens keep the stored
			// date and only move the last read date.
			if (newFlag == 1) {
				// update the first date if it's the first read
				firstRead = DateFormat.getDateInstance().format(new Date());
				// clear the new flag
				newFlag = 0;
			}
			// update the database record
			myComics.readingState.reset();
			myComics.readingState.id = activity.cursor.getInt(activity.cursor
					.getColumnIndex("_id"));
			myComics.readingState.first = firstRead;
			myComics.readingState.last = todayDate;
			myComics.readingState.isNew = newFlag;
			myComics.comicsDb.updateComic(myComics.readingState);
			// update the most recently used by id
			myComics.prefs.setComicId(activity.cursor.getInt(activity.cursor
					.getColumnIndex("_id")));
			// bring up the reading activity
			Intent in = new Intent(activity, readActivity.class);
			activity.startActivity(in);
			// Finishing the browser takes it off the back stack, so leaving the reader does not
			// return to it.
			activity.finish();
			// release memory
			System.gc();
		}
	}

}
