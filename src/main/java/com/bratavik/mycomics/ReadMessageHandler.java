package com.bratavik.mycomics;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * arg1 -2 is a page error that keeps the reader open, -1 closes it, 0 shows a page, 1 is a clock
 * tick, 2 is a slideshow tick.
 */
class ReadMessageHandler extends Handler
{
	final readActivity activity;
	
	ReadMessageHandler(readActivity act)
	{
		super();
		activity = act;
	}
	
	public void handleMessage(Message msg)
	{
		// Cleared for every message, clock ticks included.
		activity.loading = false;
		
		switch (msg.arg1)
		{
		case -2:
			myComics.progress.hideDialog();
			myComics.toaster.showMessage(activity.getString(R.string.tm21));
			//set needsLoad to true to force reopen
			activity.needsLoad = true;
			// Stops the slideshow so its timer does not keep stepping after a failed page.
			if (activity.slideshowRunning == true)
			{
				activity.slideTimer.cancel();
				activity.slideshowRunning = false;
			}
			System.gc();
			break;
				
		case -1:
			myComics.progress.hideDialog();
			myComics.toaster.showMessage(activity.getString(R.string.tm20));
			activity.finish();
			System.gc();
			break;
				
		case 0:
			//page loaded secondary check
			if (msg.arg2 == 1)
			{
				//secondary page load done
				activity.preloading = false;
				// A turn asked for during the preload that the page read ahead cannot serve is
				// loaded by a new worker now, unless the reader is closing.
				if (activity.pendingLoad)
				{
					activity.pendingLoad = false;
					activity.pendingNext = false;
					activity.nextPageLoaded = false;
					if (!activity.isFinishing())
					{
						activity.worker = new Thread(activity);
						activity.worker.start();
					}
					break;
				}
				if (!activity.pendingNext)
					break;
				else
					activity.pendingNext = false;
			}

			if (activity.needsLoad)
			{
				//page loaded primary
				myComics.readingState.reset();
				myComics.readingState.id = myComics.prefs.comicId;
				myComics.readingState.page = activity.currentPage;
				myComics.readingState.strip = activity.currentStrip;
				myComics.comicsDb.updateComic(myComics.readingState);
				
				boolean pageLoaded = false;
				// A page read ahead is moved in rather than loaded again: the worker hands it with
				// the message, or, after a turn that waited for reading ahead, it is still in place.
				if (msg.obj != null)
				{
					activity.comicsView.pageBitmap = (Bitmap) msg.obj;
					pageLoaded = true;
				}
				else if (msg.arg2 == 1 && activity.nextPageLoaded)
				{
					//reuse the already loaded page
					pageLoaded = activity.comicsView.swapPreloadedPage();
					Log.v("readActivity", "transferi a pagina "+activity.currentPage);
					activity.nextPageLoaded = false;
				}
				else
				{
					//load the page
					pageLoaded = activity.comicsView.loadCurrentPage(activity.currentPage);
				}
				
				if (pageLoaded)
				{
	   				//create layout
	   				activity.comicsView.computeCropBounds();
	   				//get strip count
	   				activity.stripCount = activity.comicsView.computePageEdges();
	   				//fix current strip
	   				if (activity.currentStrip > (activity.stripCount - 1))
	   					activity.currentStrip = activity.stripCount - 1;
					if (activity.movedBack)
					{
						activity.currentStrip = activity.stripCount - 1;
						activity.movedBack = false;
					}
	   				// Left true when loading failed, so a later message retries.
	   				activity.needsLoad = false;
				}
			}

			//show the current strip
			myComics.progress.hideDialog();
			activity.comicsView.layoutPage(activity.currentStrip);
			
			Log.v("readComics", "mostrei a pagina"+activity.currentPage);
			Log.v("readComics", "dimensões x="+activity.comicsView.viewWidth+" y="+activity.comicsView.viewHeight);
			
			//update buttons and text
			activity.updateNavButtons();
			activity.updatePageText();
			break;
			
		case 1:
			//clock display
			if (myComics.prefs.showClock)
			{
				activity.updateClockText();
			}
			break;
			
		case 2:
			//autopage timer tick
			if (activity.currentPage < (activity.totalPages - 1))
			{
		    	if (!activity.loading)
		    	{
		    		activity.goNextPage();
		    	}
			}
			//last page reached, stop the timer
			else
			{
				activity.slideTimer.cancel();
				activity.slideshowRunning = false;
			}
			break;
		}
	}
}
