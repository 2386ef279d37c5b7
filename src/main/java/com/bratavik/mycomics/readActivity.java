/*
 * Drives the comic reader screen. onCreate reads the book's database row, applies display
 * preferences and starts a worker thread whose run method opens the archive or page folder,
 * extracts the current page, posts results to messageHandler and may read the next page ahead.
 * Navigation from buttons, volume keys and swipes changes currentPage and currentStrip, then
 * starts a new worker or, while a read-ahead is running, sets pendingNext or pendingLoad instead.
 * The static flags nextPageLoaded, preloading, pendingNext and pendingLoad are shared by the
 * worker, the UI thread and the handler. onPause writes the reading position to the database and
 * stops timers; onDestroy closes the archive reader and the cursor.
 */
package com.bratavik.mycomics;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * Reader screen. Page work runs on a worker thread (run) and reports through messageHandler: arg1
 * -1 when the archive cannot be opened, -2 when a page cannot be extracted, 0 when the page is
 * ready; arg2 1 marks the message sent after preloading the next page.
 */
public class readActivity extends LicenseCheckActivity implements
		GestureDetector.OnGestureListener, OnClickListener, Runnable {

	/**
	 * Each load creates a new Thread here, because a Java Thread can be started only once.
	 */
	Thread worker;
	Message message;
	private GestureDetector gestureDetector;
	/**
	 * True until run has read the book row and opened the archive or page folder; a failed open
	 * returns before clearing it, so the next run tries to open again.
	 */
	private boolean firstLoad;
	/**
	 * Holds the result of loadNextPage after a read-ahead. While it is true, run skips extracting
	 * the current page and attaches comicsView.preloadBitmap to its ready message. onCreate,
	 * backward turns and reloads clear it so that bitmap is not shown for another page.
	 */
	static boolean nextPageLoaded;
	/**
	 * Set by run just before it reads the next page ahead; while it is set, navigation does not
	 * start another worker.
	 */
	static boolean preloading;
	/**
	 * Set by a forward turn requested during a read-ahead; a second forward turn in that state
	 * sets pendingLoad instead.
	 */
	static boolean pendingNext;
	/**
	 * Set when a turn back, a jump or a second forward turn is requested while a preload is still
	 * running; messageHandler starts the worker once the preload is done, so two workers never run
	 * at once.
	 */
	static boolean pendingLoad;
	/**
	 * 0 for no swipe, 1 after a leftward drag long enough to turn forward, 2 after a rightward one
	 * to turn back; onScroll sets it and onTouchEvent acts on it when the finger lifts.
	 */
	private int swipeState = 0;
	comicsCanvas comicsView;
	Handler messageHandler = new ReadMessageHandler(this);
	private Button nextButton;
	private Button prevButton;
	private TextView pageView;
	private TextView stripView;
	private TextView clockView;
	private TextView titleView;
	private boolean isCbz;
	private static Cursor bookCursor;
	/**
	 * Set when the page changes or is reloaded; run extracts the page and reads ahead only while
	 * it is true.
	 */
	boolean needsLoad;
	boolean movedBack;
	boolean slideshowRunning;
	/**
	 * True from the moment a load is requested; onConfigurationChanged does nothing while it is
	 * set.
	 */
	boolean loading;
	/**
	 * Given in 160-dpi units and scaled to pixels in onCreate, like maxVerticalDrift.
	 */
	private int swipeMinDistance = 120;
	private int maxVerticalDrift = 250;
	/**
	 * Fling speed in pixels per second, scaled by density, at and above which onFling applies its
	 * full scroll.
	 */
	private int maxFlingVelocity;
	Timer slideTimer;
	private Timer clockTimer;
	Dialog menuDialog;
	Dialog jumpDialog;
	EditText pageInput;
	private WindowManager.LayoutParams windowParams;
	/**
	 * Set by onConfigurationChanged; onResume skips the screen-size swap and orientation reset
	 * while it is set.
	 */
	private boolean configChanging;

	/**
	 * Zero-based page index; the user sees it plus one. currentStrip is the zero-based strip
	 * within the page, and a stripCount of 1 makes every turn a page turn.
	 */
	int currentPage;
	int currentStrip;
	int totalPages;
	int stripCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configChanging = false;

		// Orientation preference: 1 requests portrait, 2 landscape, 3 follows the sensor; any
		// other value requests nothing here.
		if (myComics.prefs.orientation == 2) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (myComics.prefs.orientation == 1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (myComics.prefs.orientation == 3) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		setContentView(R.layout.read);

		if (!myComics.prefs.useSystemBrightness) {
			// The 0..100 preference maps to the 0..1 window brightness, with a floor of 0.01 so a
			// setting of 0 does not give a fully dark window. Applied only when useSystemBrightness
			// is false.
			float brightness = myComics.prefs.brightness / 100f;

			if (brightness < 0.01) {
				brightness = 0.01f;
			}

			WindowManager.LayoutParams layout = getWindow().getAttributes();

			layout.screenBrightness = brightness;

			getWindow().setAttributes(layout);
		}

		if (myComics.prefs.keepScreenOn) {
			getWindow()
					.setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
							LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		nextButton = (Button) findViewById(R.id.next);
		prevButton = (Button) findViewById(R.id.prev);
		comicsView = (comicsCanvas) findViewById(R.id.canvas);
		pageView = (TextView) findViewById(R.id.page);
		stripView = (TextView) findViewById(R.id.strips);

		clockView = (TextView) findViewById(R.id.hora);
		titleView = (TextView) findViewById(R.id.title);

		LinearLayout statusBar = (LinearLayout) findViewById(R.id.status);

		statusBar.setOnClickListener(this);

		// The canvas takes its landscape flag from the current configuration; orientation
		// preference 2 sets it to landscape again further down.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			comicsView.setOrient(true);
		} else {
			comicsView.setOrient(false);
		}

		gestureDetector = new GestureDetector(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Example at 240 dpi: 240 / 160 * 6000 gives a maximum fling velocity of 9000.
		maxFlingVelocity = (int) (dm.densityDpi / 160f * 6000);

		// The int is multiplied first and then divided, so at 240 dpi 120 * 240 = 28800 becomes
		// 180 pixels; maxVerticalDrift 250 becomes 375 the same way.
		swipeMinDistance *= dm.densityDpi;
		swipeMinDistance /= 160f;

		maxVerticalDrift *= dm.densityDpi;
		maxVerticalDrift /= 160f;

		myComics.progress.showProgress(readActivity.this,
				getString(R.string.re1), 1);

		if (myComics.prefs.showAuthor == true) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.INVISIBLE);
		}

		// The page, strip and clock views are shown together when either showPage or showClock is
		// set.
		if (myComics.prefs.showPage == true
				|| myComics.prefs.showClock == true) {
			pageView.setVisibility(View.VISIBLE);
			stripView.setVisibility(View.VISIBLE);
			clockView.setVisibility(View.VISIBLE);
		} else {
			pageView.setVisibility(View.INVISIBLE);
			stripView.setVisibility(View.INVISIBLE);
			clockView.setVisibility(View.INVISIBLE);
		}

		slideshowRunning = false;
		loading = false;
		firstLoad = true;
		needsLoad = true;

		// bookCursor is static and read by run on the worker thread, so it is moved to its row
		// before the worker starts.
		bookCursor = myComics.comicsDb.queryComicById(myComics.prefs.comicId);
		startManagingCursor(bookCursor);
		bookCursor.moveToFirst();

		if (!configChanging) {
			if (myComics.prefs.showAuthor == true) {
				titleView.setText(bookCursor.getString(bookCursor
						.getColumnIndex("title"))
						+ " - "
						+ bookCursor.getString(bookCursor
								.getColumnIndex("author")));
			}
			// Swaps the stored screen size so screenWidth holds the smaller side, e.g. 800 x 480
			// becomes width 480, height 800.
			int temp = myComics.screenWidth;
			if (myComics.screenWidth > myComics.screenHeight) {
				myComics.screenWidth = myComics.screenHeight;
				myComics.screenHeight = temp;
			}

			if (myComics.prefs.orientation == 2) {
				comicsView.setOrient(true);
			}

		} else {
			if (myComics.prefs.orientation == 1) {
				comicsView.setOrient(false);
			}
		}

		// These flags are set before the thread starts, so the worker sees a fresh load with no
		// page read ahead.
		loading = true;
		nextPageLoaded = false;

		myComics.progress.showDialog();
		worker = new Thread(this);
		worker.start();

		configChanging = false;

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// While a load is running nothing is laid out again or reloaded.
		if (!loading) {

			configChanging = true;

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				comicsView.setOrient(true);
			} else {
				comicsView.setOrient(false);
			}

			Log.v("mycomcis", "estou no confichange");

			if (myComics.prefs.showAuthor == true) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.INVISIBLE);
			}

			if (myComics.prefs.showPage == true
					|| myComics.prefs.showClock == true) {
				pageView.setVisibility(View.VISIBLE);
				stripView.setVisibility(View.VISIBLE);
				clockView.setVisibility(View.VISIBLE);
			} else {
				pageView.setVisibility(View.INVISIBLE);
				stripView.setVisibility(View.INVISIBLE);
				clockView.setVisibility(View.INVISIBLE);
			}

			if (!loading) {
				// The row is queried again and the title rebuilt from its title and author
				// columns.
				bookCursor = myComics.comicsDb
						.queryComicById(myComics.prefs.comicId);
				startManagingCursor(bookCursor);
				bookCursor.moveToFirst();
				if (myComics.prefs.showAuthor == true) {
					titleView.setText(bookCursor.getString(bookCursor
							.getColumnIndex("title"))
							+ " - "
							+ bookCursor.getString(bookCursor
									.getColumnIndex("author")));
				}

				// Without a read-ahead, a new worker loads the page again; during one, only the
				// current strip is laid out again, so two workers never run at once.
				if (!preloading) {
					loading = true;
					nextPageLoaded = false;
					myComics.progress.showDialog();
					worker = new Thread(this);
					worker.start();
				} else {
					comicsView.layoutPage(currentStrip);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Query the row again so it reflects the position written by onPause. The cursor is moved
		// to its row before the worker thread, still opening the comic, can read it.
		Cursor cursor = myComics.comicsDb.queryComicById(myComics.prefs.comicId);
		startManagingCursor(cursor);
		cursor.moveToFirst();
		bookCursor = cursor;

		Log.v("mycomics", "estou no resume");

		// The clock task runs at once and then every 60000 ms; onPause cancels the timer.
		if (myComics.prefs.showClock) {
			ReadClockTimerTask clockTask = new ReadClockTimerTask(this);
			clockTimer = new Timer();
			clockTimer.scheduleAtFixedRate(clockTask, 0, 60000);
		}

		if (!configChanging) {

			// Same screen-size swap as in onCreate, skipped after a configuration change.
			int temp = myComics.screenWidth;
			if (myComics.screenWidth > myComics.screenHeight) {
				myComics.screenWidth = myComics.screenHeight;
				myComics.screenHeight = temp;
			}

			if (myComics.prefs.orientation == 2) {
				comicsView.setOrient(true);
			} else if (myComics.prefs.orientation == 1) {
				comicsView.setOrient(false);
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.v("mycomics", "estou no pause");

		// readingState is cleared, then filled with the comic id, page and strip and written, so
		// the next query of the row returns this position.
		myComics.readingState.reset();
		myComics.readingState.id = myComics.prefs.comicId;
		myComics.readingState.page = currentPage;
		myComics.readingState.strip = currentStrip;

		myComics.comicsDb.updateComic(myComics.readingState);

		// Timers are cancelled so nothing fires while paused; onResume creates a new clock timer
		// but does not restart the slideshow.
		if (slideshowRunning) {
			slideTimer.cancel();
			slideshowRunning = false;
		}
		// clockTimer exists only when showClock is set, because onResume creates it only then.
		if (myComics.prefs.showClock) {
			clockTimer.cancel();
		}

		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.v("mycomics", "estou no destroy");

		myComics.progress.dismissDialog();

		comicsView.release();

		try {
			// The reader to close is chosen by the isCbz value run set when it opened the book. A
			// SQLiteException is logged and a NullPointerException is ignored.
			if (myComics.archiveMode) {

				if (isCbz) {
					myComics.zipReader.closeZip();
				} else {
					myComics.rarReader.closeRar();
				}

			}

			bookCursor.close();

		} catch (SQLiteException e) {
			Log.v("readActivity", "onDestroy()=" + e);
		} catch (NullPointerException e) {

		}
	}

	public void run() {

		Boolean result = true;

		// The message starts as an open failure (arg1 -1), so the failure paths below only have to
		// send it.
		message = messageHandler.obtainMessage();
		message.arg1 = -1;
		message.arg2 = -1;

		if (firstLoad) {

			// A type of 2 selects non-archive mode, where loadPages reads pages from the path; any
			// other type is an archive, zip when the file name ends in .cbz in any letter case and
			// rar otherwise.
			if (bookCursor.getInt(bookCursor
					.getColumnIndex("type")) == 2) {
				myComics.archiveMode = false;
			} else {
				myComics.archiveMode = true;

				if (bookCursor
						.getString(
								bookCursor.getColumnIndex("file"))
						.toLowerCase(Locale.US).endsWith(".cbz")) {
					isCbz = true;
				} else {
					isCbz = false;
				}
			}

			// The saved position and the page count come from the row that onPause keeps up to
			// date.
			currentPage = bookCursor.getInt(bookCursor
					.getColumnIndex("page"));
			totalPages = bookCursor.getInt(bookCursor
					.getColumnIndex("numpages"));
			currentStrip = bookCursor.getInt(bookCursor
					.getColumnIndex("strip"));

			if (myComics.archiveMode) {

				try {
					// The archive file is the path and file columns joined directly, with no
					// separator added.
					File compressedFile = new File(
							bookCursor.getString(bookCursor
									.getColumnIndex("path"))
									+ bookCursor.getString(bookCursor
											.getColumnIndex("file")));

					if (isCbz) {
						result = myComics.zipReader
								.openZip(compressedFile);
					} else {
						result = myComics.rarReader.openRar(compressedFile);
					}

					// A failed open sends arg1 -1 and returns, leaving firstLoad set.
					if (!result) {
						message.arg1 = -1;
						messageHandler.sendMessage(message);
						return;
					}

				} catch (NullPointerException e) {

					message.arg1 = -1;
					messageHandler.sendMessage(message);
					return;
				}

			} else {
				// Non-archive mode hands the folder path and page count to the canvas; no page
				// extraction happens later for it.
				comicsView.loadPages(bookCursor.getString(bookCursor
						.getColumnIndex("path")), bookCursor
						.getInt(bookCursor.getColumnIndex("numpages")));
			}

			firstLoad = false;
		}

		// When nextPageLoaded is set (it comes from loadNextPage during a preload), the current
		// page is not extracted again here.
		if (needsLoad && myComics.archiveMode && !nextPageLoaded) {
			if (isCbz) {
				result = myComics.zipReader.extractPage(currentPage);
			} else {
				result = myComics.rarReader.extractPage(currentPage);
			}

			System.gc();

			// A failed extraction sends arg1 -2 and stops before any ready message or read-ahead.
			if (!result) {
				message.arg1 = -2;
				messageHandler.sendMessage(message);
				return;
			} else {
				Log.v("readActivity", "Descomprimi uma pagina " + currentPage);
			}
		}

		// No ready message is sent while preloading is set.
		if (!preloading) {

			message = messageHandler.obtainMessage();
			message.arg1 = 0;
			// A current page that was read ahead goes with its message, before reading ahead
			// replaces it.
			if (needsLoad && nextPageLoaded) {
				message.obj = comicsView.preloadBitmap;
				nextPageLoaded = false;
			}
			this.messageHandler.sendMessage(message);
		}

		// Reads ahead only after a page change, in archive mode, with readAhead on and not on the
		// last page: with totalPages 10, page index 9 reads nothing ahead.
		if (needsLoad && currentPage < totalPages - 1 && myComics.archiveMode
				&& !preloading) {

			if (myComics.prefs.readAhead) {
				preloading = true;

				// Example: on page index 3 the archive extracts index 4 and the canvas loads it as
				// the next page.
				int nextPage = currentPage;

				if (isCbz) {
					result = myComics.zipReader.extractPage(nextPage + 1);
				} else {
					result = myComics.rarReader.extractPage(nextPage + 1);
				}

				// nextPageLoaded takes the canvas result, so a failed decode leaves the next
				// forward turn to extract normally.
				nextPageLoaded = comicsView.loadNextPage(nextPage + 1);
				nextPage++;
				Log.v("readActivity", "carreguei mais uma pagina " + nextPage);

				// arg2 1 marks this message as the read-ahead completion.
				message = messageHandler.obtainMessage();
				message.arg1 = 0;
				message.arg2 = 1;
				messageHandler.sendMessage(message);
			}

		}

	}

	/**
	 * Turns forward only when hasNextPage allows, then refreshes both buttons; either check can
	 * record completion through hasNextPage.
	 */
	public void nextBtn(View view) {

		if (hasNextPage()) {
			goNextPage();
		}
		updateNavButtons();

	}

	public void goNextPage() {

		// Unless fullVersion is set, forward turns are allowed only while currentPage is below 5;
		// otherwise the tm18 message is shown.
		if (myComics.fullVersion || currentPage < 5) {

			comicsView.setZoom(false);

			// With several strips the canvas picks the strip below the current one.
			if (stripCount > 1) {
				currentStrip = comicsView.findPageBelow(currentStrip);
			}

			// On the last strip, or when the page has one strip, the page itself advances and
			// starts at strip 0; otherwise the strip index moves on by one.
			if (currentStrip == stripCount - 1 || stripCount == 1) {
				currentPage++;
				currentStrip = 0;
				needsLoad = true;

				// The extracted file of the page left behind is removed from tmpPath; for comic 7
				// going from page 3 to 4 that is 7_3.jpg.
				if (myComics.archiveMode) {
					int leftPage = currentPage - 1;
					try {
						File delFile = new File(myComics.tmpPath
								+ myComics.prefs.comicId + "_" + leftPage + ".jpg");
						if (delFile.exists()) {
							delFile.delete();
						}
					} catch (SecurityException e) {
						Log.v("readActivity", "nextBtn()=" + e);
					}
				}
				comicsView.clearPixels();
			} else {
				currentStrip++;
			}

			// The progress dialog is skipped when the new page was already read ahead, since run
			// then sends it straight away.
			if (needsLoad) {
				if (!nextPageLoaded) {
					myComics.progress.showDialog();
				}
			}
			// Starts a worker if no read-ahead is running; otherwise the first such request sets
			// pendingNext and a later one pendingLoad.
			if (!preloading) {
				loading = true;

				worker = new Thread(this);
				worker.start();
			} else if (pendingNext) {
				pendingLoad = true;
			} else {
				pendingNext = true;
			}
		} else {
			myComics.toaster.showMessage(getString(R.string.tm18));
		}
	}

	/**
	 * Like goNextPage but always moves a whole page, ignoring strips; swipes use it.
	 */
	public void forceNextPage() {

		if (myComics.fullVersion || currentPage < 5) {

			comicsView.setZoom(false);
			currentPage++;
			currentStrip = 0;
			needsLoad = true;

			if (myComics.archiveMode) {
				int leftPage = currentPage - 1;
				try {
					File delFile = new File(myComics.tmpPath
							+ myComics.prefs.comicId + "_" + leftPage + ".jpg");
					if (delFile.exists()) {
						delFile.delete();
					}
				} catch (SecurityException e) {
					Log.v("readActivity", "nextBtn()=" + e);
				}
			}
			comicsView.clearPixels();

			if (needsLoad) {
				if (!nextPageLoaded) {
					myComics.progress.showDialog();
				}
			}
			if (!preloading) {
				loading = true;

				worker = new Thread(this);
				worker.start();
			} else if (pendingNext) {
				pendingLoad = true;
			} else {
				pendingNext = true;
			}
		} else {
			myComics.toaster.showMessage(getString(R.string.tm18));
		}
	}

	public void prevBtn(View v) {
		if (hasPrevPage()) {
			goPrevPage();
		}
		updateNavButtons();

	}

	/**
	 * During a preload the new worker is left to messageHandler, as for a jump.
	 */
	public void goPrevPage() {

		comicsView.setZoom(false);
		// findPageAbove is asked only when not on the first strip, so from strip 0 a turn back
		// always changes page.
		if (stripCount > 1 && currentStrip > 0) {
			currentStrip = comicsView.findPageAbove(currentStrip);
		}

		if (currentStrip == 0 || stripCount == 1) {

			currentPage--;
			movedBack = true;
			needsLoad = true;

			// After stepping back, the file two pages ahead is the one read ahead while on the
			// page left: going from page 5 to 4 removes the file for page 6.
			if (myComics.archiveMode) {
				int preloadedPage = currentPage + 2;
				try {
					File delFile = new File(myComics.tmpPath
							+ myComics.prefs.comicId + "_" + preloadedPage + ".jpg");
					if (delFile.exists()) {
						delFile.delete();
					}
				} catch (SecurityException e) {
					Log.v("readActivity", "prevBtn()=" + e);
				}
			}
			comicsView.clearPixels();
		} else {
			currentStrip--;
		}

		// The forward read-ahead does not belong to the earlier page, so run must extract the
		// current page again.
		nextPageLoaded = false;
		if (needsLoad) {
			myComics.progress.showDialog();
		}
		// loading is set even when starting the worker is deferred.
		loading = true;
		if (!preloading) {
			worker = new Thread(this);
			worker.start();
		} else {
			pendingLoad = true;
		}

	}

	/**
	 * Whole-page turn back used by rightward swipes; it always shows the progress dialog.
	 */
	public void forcePrevPage() {

		comicsView.setZoom(false);

		currentPage--;
		movedBack = true;
		needsLoad = true;

		if (myComics.archiveMode) {
			int preloadedPage = currentPage + 2;
			try {
				File delFile = new File(myComics.tmpPath
						+ myComics.prefs.comicId + "_" + preloadedPage + ".jpg");
				if (delFile.exists()) {
					delFile.delete();
				}
			} catch (SecurityException e) {
				Log.v("readActivity", "prevBtn()=" + e);
			}
		}
		comicsView.clearPixels();
		nextPageLoaded = false;
		myComics.progress.showDialog();
		loading = true;
		if (!preloading) {
			worker = new Thread(this);
			worker.start();
		} else {
			pendingLoad = true;
		}

	}

	/**
	 * Calls hasNextPage, so refreshing the buttons can also record the book as completed.
	 */
	final void updateNavButtons() {

		if (hasNextPage()) {
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.INVISIBLE);
		}
		if (hasPrevPage()) {
			prevButton.setVisibility(View.VISIBLE);
		} else {
			prevButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * False past the last page, or on the last page when stripCount is below 1 or the canvas is at
	 * the bottom; each false case calls markCompleted. With totalPages 10 and page index 9 not at
	 * the bottom it stays true.
	 */
	private boolean hasNextPage() {
		boolean result = true;

		if (currentPage >= totalPages - 1) {
			if (currentPage == totalPages - 1 && stripCount < 1) {
				result = false;
				markCompleted();
			} else if ((currentPage != totalPages - 1 || comicsView.isAtBottom())) {
				result = false;
				markCompleted();
			}
		}

		return result;
	}

	/**
	 * Mirror of hasNextPage for the first page and the top of the view, without recording
	 * anything.
	 */
	private boolean hasPrevPage() {
		boolean result = true;

		if (currentPage <= 0) {
			if (currentPage == 0 && stripCount < 1) {
				result = false;
			} else if ((currentPage != 0 || comicsView.isAtTop())) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Loads the current page again from scratch, deferring the worker if a read-ahead is running.
	 */
	public void reloadPage() {

		needsLoad = true;

		comicsView.setZoom(false);
		comicsView.clearPixels();
		myComics.progress.showDialog();
		nextPageLoaded = false;

		loading = true;
		if (!preloading) {
			worker = new Thread(this);
			worker.start();
		} else {
			pendingLoad = true;
		}

	}

	/**
	 * Only when the stored completed text contains the bd2 string is today's date, in the default
	 * locale's date format, written; otherwise the stored value is kept.
	 */
	public void markCompleted() {
		String completedDate = bookCursor.getString(bookCursor
				.getColumnIndex("completed"));

		if (completedDate.contains(getString(R.string.bd2))) {
			myComics.readingState.reset();
			myComics.readingState.id = myComics.prefs.comicId;
			myComics.readingState.completed = DateFormat
					.getDateInstance().format(new Date());

			myComics.comicsDb.updateComic(myComics.readingState);
		}
	}

	final void updatePageText() {
		// Skipped when the cursor is closed. Example: page index 2 of 8 shows 3 with 37.5%; a
		// totalPages of 0 gives 0%, avoiding a division by zero.
		if (myComics.prefs.showPage && !bookCursor.isClosed()) {
			int current = currentPage + 1;

			float progress = 0f;

			if (totalPages > 0) {
				progress = ((float) (currentPage + 1) / (float) totalPages) * 100;
			}

			NumberFormat fmt = DecimalFormat.getInstance();
			fmt.setMinimumFractionDigits(1);
			fmt.setMaximumFractionDigits(1);

			pageView.setText(getString(R.string.re2) + " " + current + " "
					+ getString(R.string.re3) + " "
					+ bookCursor.getInt(bookCursor
							.getColumnIndex("numpages")) + " ("
					+ fmt.format(progress) + "%)");

			// stripView is written only when the page has more than one strip.
			if (stripCount > 1) {
				int strip = currentStrip + 1;
				stripView.setText("(" + getString(R.string.re4) + " " + strip
						+ " " + getString(R.string.re3) + " " + stripCount + ")");
			}
		}
	}

	final void updateClockText() {
		// "h:mm a" is 12-hour with AM/PM. "H:mm" counts hours 0..23, so five past midnight shows
		// 0:05.
		if (myComics.prefs.showAmPm) {
			clockView.setText(formatTime("h:mm a"));
		} else {
			clockView.setText(formatTime("H:mm"));
		}
	}

	/**
	 * Formats the current time with the given pattern in the default locale.
	 */
	public String formatTime(String format) {
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat timeFormat = new SimpleDateFormat(format);

		return timeFormat.format(calendar.getTime());
	}

	/**
	 * A tap on the status bar opens the menu only when useMenu is set.
	 */
	public void onClick(View v) {
		if (myComics.prefs.useMenu) {
			showMenu();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// The menu key always opens the menu and is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * A new dialog is built on each call, anchored to the bottom at full width without dimming;
	 * each listener receives this activity.
	 */
	public void showMenu() {

		menuDialog = new ReadKeyDialog(this, this, R.style.menuDialog);
		menuDialog.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND); // Remove
																			// dim
																			// effect

		menuDialog.setContentView(R.layout.readmenu);
		menuDialog.setCancelable(true);
		menuDialog.setCanceledOnTouchOutside(true);

		windowParams = menuDialog.getWindow().getAttributes();
		windowParams.gravity = Gravity.BOTTOM;
		windowParams.width = LayoutParams.FILL_PARENT; // Make window occupy
														// whole dialog
		windowParams.height = LayoutParams.WRAP_CONTENT;

		menuDialog.getWindow().setAttributes(windowParams);

		TextView menuItem = (TextView) menuDialog.findViewById(R.id.mGoto);
		menuItem.setOnClickListener(new ReadJumpMenuClickListener(this));

		menuItem = (TextView) menuDialog.findViewById(R.id.mSlide);

		// The slideshow item shows the start icon and text when stopped and the pause ones when
		// running.
		if (!slideshowRunning) {
			menuItem.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_menu_start), null, null, null);
			menuItem.setText(getString(R.string.mn12));
		} else {
			menuItem.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_menu_pause), null, null, null);
			menuItem.setText(getString(R.string.mn13));
		}

		menuItem.setOnClickListener(new ReadSlideshowClickListener(this));

		menuItem = (TextView) menuDialog.findViewById(R.id.mCover);
		menuItem.setOnClickListener(new ReadCoverClickListener(this));

		menuItem = (TextView) menuDialog.findViewById(R.id.mEdit);
		menuItem.setOnClickListener(new ReadInfoClickListener(this));

		menuItem = (TextView) menuDialog.findViewById(R.id.mShare);
		menuItem.setOnClickListener(new ReadShareClickListener(this));

		menuDialog.show();
	}

	/**
	 * Opens the page-jump dialog with the keyboard forced up and a title giving the range 1 to
	 * totalPages.
	 */
	public void showJumpDialog() {
		jumpDialog = new Dialog(this, R.style.comicsDialog);

		jumpDialog.setContentView(R.layout.jumppage);
		jumpDialog.setCancelable(true);

		jumpDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		windowParams = jumpDialog.getWindow().getAttributes();
		windowParams.gravity = Gravity.CENTER;
		windowParams.width = LayoutParams.FILL_PARENT; // Make window occupy
														// whole dialog
		windowParams.height = LayoutParams.WRAP_CONTENT;

		jumpDialog.getWindow().setAttributes(windowParams);

		TextView tit = (TextView) jumpDialog.findViewById(R.id.tit);

		// Kept in a field so it stays reachable through this activity from the listeners given it.
		pageInput = (EditText) jumpDialog.findViewById(R.id.num);

		pageInput.requestFocus();

		tit.setText(getString(R.string.jp1) + " (" + getString(R.string.jp2)
				+ " 1 " + getString(R.string.jp3) + " " + totalPages + ")");

		Button btn = (Button) jumpDialog.findViewById(R.id.btok);

		btn.setOnClickListener(new ReadPageJumpClickListener(this));

		btn = (Button) jumpDialog.findViewById(R.id.btcancel);

		btn.setOnClickListener(new ReadDismissClickListener(this));

		btn.setText(getString(R.string.bt14));

		jumpDialog.show();
	}

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so each start makes a new one;
	 * slideTime is in seconds, so 5 gives a first tick after 5000 ms and then every 5000 ms.
	 */
	public void toggleSlideshow() {

		if (slideshowRunning) {
			slideshowRunning = false;
			slideTimer.cancel();
		} else {
			ReadAutoPageTimerTask slideTask = new ReadAutoPageTimerTask(this);
			slideTimer = new Timer();
			slideTimer.scheduleAtFixedRate(slideTask,
					myComics.prefs.slideTime * 1000,
					myComics.prefs.slideTime * 1000);
			slideshowRunning = true;
		}
	}

	/**
	 * Saves the page bitmap, scaled to 67 x 102, as the row id plus .png in coversPath; the tm17
	 * message shows even when no bitmap is loaded.
	 */
	public void saveCover() {
		int bookId = bookCursor.getInt(bookCursor
				.getColumnIndex("_id"));
		String bookCoverFilename = bookId + ".png";

		if (comicsView.pageBitmap != null) {
			myComics.bitmapLoader
					.saveScaledBitmap(1,
							comicsView.pageBitmap, myComics.coversPath
									+ bookCoverFilename,
							67,
							102);
		}

		myComics.toaster.showMessage(getString(R.string.tm17));
	}

	/**
	 * Opens infoActivity on tab 0 for this book's row id.
	 */
	public void openInfo() {
		Intent it = new Intent(readActivity.this, infoActivity.class);
		it.putExtra("tab", 0);
		it.putExtra("id", bookCursor.getInt(bookCursor
				.getColumnIndex("_id")));
		startActivity(it);
	}

	/**
	 * Opens a chooser for a plain-text share carrying a store link and a subject.
	 */
	public void shareApp() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				"https://play.google.com/store/apps/details?id=com.bratavik.mycomics.free");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "myComics for Android");
		startActivity(Intent.createChooser(sendIntent, "Share myComics"));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		// While the setting is off, every key, volume keys included, goes on as usual.
		if (!myComics.prefs.useVolume) {
			return super.dispatchKeyEvent(event);
		}
		// Both volume keys are consumed on press and release, but a page turns only on release, so
		// one press turns once; volume up goes back, volume down forward.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP && hasPrevPage()) {
				goPrevPage();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_UP && hasNextPage()) {
				goNextPage();
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * A lift after a swipe forces a whole-page turn and resets swipeState; moves while zoomed
	 * steer the zoom center; everything else goes to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && swipeState == 1) {
			forceNextPage();
			swipeState = 0;
		} else if (event.getAction() == MotionEvent.ACTION_UP && swipeState == 2) {
			forcePrevPage();
			swipeState = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& comicsView.zoomed && comicsView.anchorLocked) {
			// With the anchor locked the zoom center follows every move.
			float x = event.getX();
			float y = event.getY();
			comicsView.setZoomCenter(x, y);
			comicsView.anchorLocked = true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& comicsView.zoomed && !comicsView.anchorLocked) {
			float x = event.getX();
			float y = event.getY();
			// An unlocked zoom locks only when the finger is inside zoomRect, and the move still
			// reaches the gesture detector.
			if (comicsView.zoomRect.contains((int) x, (int) y)) {
				comicsView.setZoomCenter(x, y);
				comicsView.anchorLocked = true;
			}
			return gestureDetector.onTouchEvent(event);
		} else {
			return gestureDetector.onTouchEvent(event);
		}

		// The swipe lift and the anchored zoom moves are consumed here without reaching the
		// gesture detector.
		return true;
	}

	/**
	 * Stops a running fling scroll when the user touches the screen.
	 * 
	 * @param e
	 *            The down motion event.
	 */
	public boolean onDown(MotionEvent e) {

		if (!comicsView.scroller.isFinished()) {
			comicsView.scroller.abortAnimation();
		}

		return true;
	}

	/**
	 * Required by the gesture listener; a show press does nothing.
	 */
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Notified when a tap occurs with the up {@link MotionEvent} that triggered
	 * it.
	 * 
	 * @param e
	 *            The up motion event that completed the first tap
	 * @return true if the event is consumed, else false
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		// Pixels are captured first when the canvas reports needsUpdate.
		if (comicsView.needsUpdate) {
			comicsView.capturePixels();
		}

		// Only taps strictly inside destRect zoom; taps on its edges or outside are ignored.
		if (e.getX() > comicsView.destRect.left
				&& e.getX() < comicsView.destRect.right
				&& e.getY() > comicsView.destRect.top
				&& e.getY() < comicsView.destRect.bottom) {
			comicsView.onZoomTouch((int) e.getX(), (int) e.getY());
		}

		return true;
	}

	/**
	 * User has performed a down {@link MotionEvent} directly followed by a move.
	 * 
	 * @param e1
	 *            The down motion event that started the scrolling.
	 * @param e2
	 *            The move motion event that triggered the current onScroll.
	 * @param distanceX
	 *            The distance along the X axis that has been scrolled since the
	 *            last call to onScroll. This is NOT the distance between
	 *            {@code e1} and {@code e2}.
	 * @param distanceY
	 *            The distance along the Y axis that has been scrolled since the
	 *            last call to onScroll. This is NOT the distance between
	 *            {@code e1} and {@code e2}.
	 * @return true if the event is consumed, else false
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// do not allow swipes if user is in zoom mode
		if (Math.abs(e1.getY() - e2.getY()) < maxVerticalDrift
				&& myComics.prefs.useFling == true
				&& !(comicsView.zoomed && comicsView.anchorLocked)) {

			// Reset on each qualifying scroll, so a drag pulled back under swipeMinDistance
			// cancels the swipe. A leftward drag sets 1 unless on the last page and a rightward
			// one sets 2 unless on the first.
			swipeState = 0;
			if (e1.getX() - e2.getX() > swipeMinDistance) {

				if (currentPage < totalPages - 1) {
					swipeState = 1;
				}

			} else if (e2.getX() - e1.getX() > swipeMinDistance) {

				if (currentPage > 0) {
					swipeState = 2;
				}
			}

		}

		// The vertical distance always scrolls the canvas, whether or not a swipe was recognized.
		comicsView.scrollByDelta((int) distanceY);

		return true;
	}

	/**
	 * Turns a vertical fling into a scroll scaled by its speed and by the
	 * distance travelled.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		float speedFactor;
		float fractionTraveled;
		int scrollAmount;

		// Both factors are capped at 1. Example: velocityY 4500 with maxFlingVelocity 9000 gives
		// 0.5; a 400-pixel drag on an 800-pixel view gives 0.5; room of 600 between sourceRect.top
		// and boundTop halves to 300, so the scroll is 75 pixels.
		if (velocityY > 0) {

			speedFactor = velocityY > maxFlingVelocity ? 1
					: velocityY / maxFlingVelocity;
			fractionTraveled = (e2.getY() - e1.getY()) > comicsView.viewHeight ? 1
					: (e2.getY() - e1.getY()) / comicsView.viewHeight;
			scrollAmount = (comicsView.sourceRect.top - comicsView.boundTop) / 2;
		} else {

			speedFactor = Math.abs(velocityY) > maxFlingVelocity ? 1
					: Math.abs(velocityY) / maxFlingVelocity;
			fractionTraveled = (e1.getY() - e2.getY()) > comicsView.viewHeight ? 1
					: (e1.getY() - e2.getY()) / comicsView.viewHeight;
			// The other direction uses half the room between sourceRect.bottom and boundBottom,
			// negated.
			scrollAmount = (comicsView.boundBottom - comicsView.sourceRect.bottom) / 2 * -1;
		}

		scrollAmount = (int) (speedFactor * fractionTraveled * scrollAmount);
		// The scroller animates the amount over 1000 ms, and invalidate makes the canvas redraw.
		comicsView.scroller.startScroll(0, 0, 0, scrollAmount, 1000);
		comicsView.invalidate();

		return true;
	}

	/**
	 * User has performed a down {@link MotionEvent} and not performed a move or
	 * scroll.
	 * 
	 * @param e
	 *            The down motion event that started the longpress.
	 */
	public void onLongPress(MotionEvent e) {

	}

}
