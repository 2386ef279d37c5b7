package com.bratavik.mycomics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Library list screen. It is also the Runnable for the folder-scanning thread, which reports to
 * the UI only through handler messages.
 */
public class libraryActivity extends ListActivity implements Runnable {

	int coverCount;
	int errorCount; // Import error count
	int comicCount;
	int viewMode;
	int sortMode;
	boolean importing;
	private int savedOffset;
	private String fileName;
	private String filePath;
	private String folderPath;
	Intent intent;
	Dialog menuDialog;
	private WindowManager.LayoutParams menuParams;
	AlertDialog dialog;
	private ListView listView;
	Cursor cursor;
	private Thread scanThread;
	int folderQueueSize;
	private AlertDialog.Builder dialogBuilder;
	private TextView statusView;

	/** Message handler to communicate with folder scanner thread */

	private Handler handler = new LibraryMessageHandler(this);

	Message message;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);

		statusView = (TextView) findViewById(R.id.status);

		viewMode = myComics.prefs.prefs.getInt("view", 0);
		sortMode = myComics.prefs.prefs.getInt("sort", 0);
		myComics.scanning = false;

	}

	@Override
	protected void onResume() {

		super.onResume();

		// While a scan runs, resume neither requeries nor rebuilds the list.
		if (!myComics.scanning) {

			// An empty database means the library is treated as importing. The list is not
			// populated, and the view, sort and clear menus answer with a toast instead. It is
			// worked out on every resume, as the browser may have added a comic meanwhile.
			importing = myComics.comicsDb.isEmpty();
			// Update status bar
			updateStatus();

			// Query database of books and create
			// cursor for the list adapter. The cursor in use until now is released first, or
			// each resume would leave one more open and requeried until destroy.

			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.close();
			}
			cursor = myComics.comicsDb.queryComicsSorted(sortMode);

			// Manage the cursor

			startManagingCursor(cursor);

			// Populate list

			if (importing)
				myComics.toaster.showMessage(getString(R.string.tm6));
			else
				refreshList();

			// Restore position and offset

			listView = getListView();
			// Restores the first visible row, kept in myComics.savedPosition across instances, and
			// its pixel offset saved in onPause.
			listView.setSelectionFromTop(myComics.savedPosition, savedOffset);
			listView.setFastScrollEnabled(true);

		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		// Save position and offset

		myComics.savedPosition = listView.getFirstVisiblePosition();
		// getTop of the first child is the offset of the partly scrolled row, so it can be
		// negative. With no rows the offset is 0.
		View view = listView.getChildAt(0);
		savedOffset = (view == null) ? 0 : view.getTop();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (myComics.scanning) {
		}

	}

	/**
	 * This method is invoked when the user touches an item in the list. Build
	 * the item's path; if it exists, update its record and open it for
	 * reading, otherwise show a confirmation dialog.
	 * 
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 */

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		cursor.moveToPosition(position);

		filePath = cursor.getString(cursor.getColumnIndex("path"));
		fileName = cursor.getString(cursor.getColumnIndex("file"));

		// For archives "path" holds the folder with its trailing separator and "file" the name, so
		// they are joined, e.g. "/sdcard/comics/" + "a.cbz". For other entries path alone is used.
		if (fileName.toLowerCase().endsWith(".cbz") || fileName.toLowerCase().endsWith(".cbr"))
			filePath += fileName;

		File file = new File(filePath);

		if (isFileSafe(file) || isDirectorySafe(file)) {

			int isNew = 0;
			int newFlag;
			String first;
			String date = DateFormat.getDateInstance().format(new Date());

			// 1 in the "new" column marks an unread comic: its first-read date becomes today and
			// the flag is cleared to 0. Any other value is carried into isNew unchanged.
			newFlag = cursor.getInt(cursor.getColumnIndex("new"));
			first = cursor.getString(cursor.getColumnIndex("first"));

			if (newFlag == 1)
				first = DateFormat.getDateInstance().format(new Date());
			else
				isNew = newFlag;

			// Update the comic record

			myComics.readingState.reset();

			myComics.readingState.id = cursor.getInt(cursor.getColumnIndex("_id"));
			myComics.readingState.first = first;
			myComics.readingState.last = date;
			myComics.readingState.isNew = isNew;

			myComics.comicsDb.updateComic(myComics.readingState);

			myComics.prefs.setComicId(cursor.getInt(cursor.getColumnIndex("_id")));

			intent = new Intent(this, readActivity.class);

			startActivity(intent);

			System.gc();

		} else {

			// The entry is neither an existing file nor a folder, so confirmation is asked before
			// LibraryDeleteCoverClickListener runs.
			dialog = new AlertDialog.Builder(this).create();
			dialog.setCancelable(false);
			dialog.setTitle(getString(R.string.db33));
			dialog.setIcon(R.drawable.ic_dialog_quest);
			dialog.setMessage(getString(R.string.db23) + "?");
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.db3),
					new LibraryDeleteCoverClickListener(this));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.db4),
					new LibraryCancelClickListener(this));
			dialog.show();
		}

	}

	/** Start scanning external storage for comics */

	public void startScan() {

		// The shared flag keeps a second scan thread from starting.
		if (!myComics.scanning) {

			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

				myComics.progress.showProgress(this, getString(R.string.db7), 0);
				myComics.progress.showDialog();

				comicCount = 0;
				coverCount = 0;
				errorCount = 0;
				// Starts at 1 for the start folder. It grows as subfolders are queued.
				folderQueueSize = 1;

				// Set before the thread starts, so a resume during the scan skips the requery.
				myComics.scanning = true;

				scanThread = new Thread(this);
				scanThread.start();

			} else {

				dialog = new AlertDialog.Builder(this).create();
				dialog.setCancelable(false);
				dialog.setTitle(getString(R.string.db1));
				dialog.setMessage(getString(R.string.db5));
				dialog.setIcon(R.drawable.ic_dialog_alert);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.db6),
						new LibraryDismissOtherClickListener(this));
				dialog.show();
			}

		}

	}

	/** Folder scanner thread. Start scanning at the start folder or the
	 * external storage root, find comics and folders, and add them to database.
	 */

	@Override
	public void run() {

		ArrayList folderQueue = new ArrayList();
		File[] filesList = null;
		int i, ii = 0;

		// An empty startDir means scanning from the external storage root.
		if ("".equals(myComics.prefs.startDir))
			folderQueue.add(Environment.getExternalStorageDirectory());
		else
			folderQueue.add(new File(myComics.prefs.startDir));

		// Breadth-first walk. folderQueue grows while it is iterated, so size() is re-read each
		// pass, and the loop ends when no new folders were queued.
		for (i = 0; i < folderQueue.size(); i++) {

			filesList = (File[]) listFilesSafe((File) folderQueue.get(i)).toArray(new File[0]);

			for (ii = 0; ii < filesList.length; ii++) {

				// Hidden folders and everything under sdRoot + "/myComics", which holds the covers
				// and tmp folders, are not descended into.
				if (isDirectorySafe(filesList[ii]) && !filesList[ii].isHidden()
						&& !(filesList[ii]).getAbsolutePath()
								.contains(myComics.sdRoot + "/myComics")) {

					folderQueue.add(filesList[ii]);
					folderQueueSize = folderQueue.size();

				} else {

					if (isFileSafe(filesList[ii]) && isComicOrImage(filesList[ii])) {

						importFile(filesList[ii]);

					}

				}

				// Inform handler after every file

				message = handler.obtainMessage();

				// arg1 1 marks progress. arg2 is the 1-based index of the folder being scanned,
				// out of folderQueueSize.
				message.arg1 = 1;
				message.arg2 = i + 1;

				handler.sendMessage(message);

				// Cancel is checked after each entry, then again to leave the outer loop.
				if (myComics.cancelScan)
					break;

			}

			if (myComics.cancelScan)
				break;

		}

		// Signal thread died to handler

		message = handler.obtainMessage();

		// arg1 0 signals that the thread ended. It is sent on cancel as well.
		message.arg1 = 0;

		handler.sendMessage(message);

	}

	/** Add image folders and comic archives to the database.
	 * 
	 * @param file
	 */
	
	public void importFile(File file) {

		filePath = file.getAbsolutePath();
		fileName = file.getName();
		// folderPath keeps the trailing separator, e.g. "/sdcard/comics/a.cbz" gives
		// "/sdcard/comics/". filePath is then reused for the parent folder's name, "comics".
		folderPath = filePath.substring(0, filePath.lastIndexOf(fileName));
		filePath = file.getParentFile().getName();

		// The first image found adds its folder once. Later images in the same folder fail
		// existsAtPath. ignoreFolder turns image folders off entirely.
		if ((fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg") || fileName
				.toLowerCase().endsWith(".bmp"))
				&& !myComics.comicsDb.existsAtPath(folderPath) && !myComics.prefs.ignoreFolder) {

			myComics.comicsDb.addFolder(folderPath, filePath);
			coverCount += 1;

		} else {
			// Add archive if not yet in the database,
			// counting successful and failed additions
			if (fileName.toLowerCase().endsWith(".cbz")
					&& !myComics.comicsDb.existsAtPathAndFile(folderPath, fileName)) {

				// Archives already in the database count as neither an addition nor an error.
				if (myComics.comicsDb.addZipComic(folderPath, fileName))
					comicCount += 1;
				else
					errorCount += 1;

			} else if (fileName.toLowerCase().endsWith(".cbr")
					&& !myComics.comicsDb.existsAtPathAndFile(folderPath, fileName)) {

				if (myComics.comicsDb.addRarComic(folderPath, fileName))
					comicCount += 1;
				else
					errorCount += 1;
			}
		}

	}

	/**
	 * Refresh list adapter
	 */

	public void refreshList() {

		// Controls row layout and what to show based on library view
		String[] from = { "title" };

		// View list widgets
		int[] to = { R.id.title };

		// Represents single row in list
		int rowLayout;

		// Select viewMode
		switch (viewMode) {

		// The row layout must carry every widget that ComicListAdapter looks up for the same
		// viewMode.
		case 0:
			rowLayout = R.layout.library_row_s;
			break;
		case 1:
			rowLayout = R.layout.library_row_m;
			break;
		case 2:
			rowLayout = R.layout.library_row_l;
			break;
		default:
			rowLayout = 0;
			break;

		}

		// Instantiate adapter

		ComicListAdapter adapter = new ComicListAdapter(this, rowLayout, cursor, from, to,
				viewMode);

		// Set adapter for ListActivity

		setListAdapter(adapter);

		// Setup long click callback

		listView = getListView();
		listView.setOnItemLongClickListener(new LibraryItemLongClickListener(this));

		if (importing)
			myComics.toaster.showMessage(getString(R.string.tm6));

	}

	/** Update library status bar text */

	public void updateStatus() {

		String status;

		if (!importing) {

			int comics = myComics.comicsDb.countComics();
			int folders = myComics.comicsDb.countFolders();
			int comicsn = myComics.comicsDb.countNewComics();
			int foldersn = myComics.comicsDb.countNewFolders();

			status = getString(R.string.lb4) + " " + comics;

			// With image folders ignored, folder counts are left out of the status text.
			if (!myComics.prefs.ignoreFolder) {
				if (comicsn > 0)
					status += " (" + comicsn + " " + getString(R.string.lb6) + ")";

				status += "\t" + getString(R.string.lb5) + " " + folders;

				if (foldersn > 0)
					status += " (" + foldersn + " " + getString(R.string.lb7) + ")";
			} else {
				if (comicsn > 0)
					status += " (" + comicsn + " " + getString(R.string.lb6) + ")";
			}

		} else {

			status = getString(R.string.db10);

		}

		statusView.setText(status);

	}

	/** Safe API call methods */
	boolean isDirectorySafe(File file) {
		// Each wrapper logs a SecurityException and answers false or empty, so the scan carries on
		// past unreadable entries.
		boolean isDirectory = false;
		try {
			isDirectory = file.isDirectory();
		} catch (SecurityException e) {
			Log.v("libraryActivity", "checkIsDir()=" + e);
		}
		return isDirectory;
	}

	boolean isFileSafe(File file) {
		boolean isFile = false;
		try {
			isFile = file.isFile();
		} catch (SecurityException e) {
			Log.v("libraryActivity", "checkIsFile()=" + e);
		}
		return isFile;
	}

	List listFilesSafe(File file) {
		File[] listFiles;
		try {
			listFiles = file.listFiles();
		} catch (SecurityException e) {
			Log.v("libraryActivity", "checkListFiles()=" + e);
			return Collections.emptyList();
		}
		// listFiles gives null for a non-directory or an I/O error. That case becomes an empty
		// list.
		return (listFiles == null) ? (List) Collections.emptyList() : (List) Arrays
				.asList(listFiles);
	}

	boolean isComicOrImage(File file) {
		String filename = file.getName();
		filename = filename.toLowerCase();
		// Matched on the lowercased name, so "A.CBZ" counts.
		return (filename.endsWith(".cbz") || filename.endsWith(".cbr") || filename.endsWith(".jpg")
				|| filename.endsWith(".jpeg") || filename.endsWith(".bmp"));
	}

	/** Show context menu dialog on long tap of comic */

	public void showItemMenu(int position) {

		cursor.moveToPosition(position);

		final CharSequence[] items = { getString(R.string.db21), getString(R.string.db22),
				getString(R.string.db24), getString(R.string.db23) };

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.db20));
		dialogBuilder.setCancelable(true);
		dialogBuilder.setItems(items, new LibraryItemMenuClickListener(this));

		dialog = dialogBuilder.create();
		dialog.show();

	}

	/** Show a popup menu for library options */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled;

		// The hardware menu key opens the bottom-anchored menu (type 0). The on-screen button
		// opens the top one (type 1).
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu(0);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	}

	/**
	 * Show menu button. Launches a popup menu for library options.
	 * 
	 * @param button
	 */

	public void menuBtn(View button) {

		showMenu(1);

	}

	public void showMenu(int type) {

		ImageView titleTop;

		/**
		 * Create menu dialog and configure
		 */

		menuDialog = new LibraryKeyDialog(this, this, R.style.menuDialog);
		// The library stays undimmed behind the menu.
		menuDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		if (type == 0) {
			menuDialog.setContentView(R.layout.libmenu);
		} else {
			menuDialog.setContentView(R.layout.libmenuinv);
		}

		menuDialog.setCancelable(true);
		menuDialog.setCanceledOnTouchOutside(true);

		/**
		 * Set dialog's location
		 */

		menuParams = menuDialog.getWindow().getAttributes();

		if (type == 0) {

			menuParams.gravity = Gravity.BOTTOM;

		} else {

			menuParams.gravity = Gravity.TOP;
			titleTop = (ImageView) findViewById(R.id.titletop);
			// The top menu sits just below the titletop image. Before layout its height is 0.
			menuParams.y = titleTop.getHeight();

		}

		menuParams.width = LayoutParams.FILL_PARENT;
		menuParams.height = LayoutParams.WRAP_CONTENT;

		menuDialog.getWindow().setAttributes(menuParams);

		/**
		 * Setup menu buttons
		 */

		((TextView) menuDialog.findViewById(R.id.mView)).setOnClickListener(new LibraryViewMenuClickListener(this));
		((TextView) menuDialog.findViewById(R.id.mSort)).setOnClickListener(new LibrarySortMenuClickListener(this));
		((TextView) menuDialog.findViewById(R.id.mImport)).setOnClickListener(new LibraryRefreshClickListener(this));
		((TextView) menuDialog.findViewById(R.id.mBrowser)).setOnClickListener(new LibraryOpenBrowserClickListener(this));
		((TextView) menuDialog.findViewById(R.id.mClearDB)).setOnClickListener(new LibraryClearMenuClickListener(this));
		menuDialog.show();

	}

	/** Library menu event handlers */

	/**
	/ library viewMode button
	*/

	public void showViewDialog() {

		if (!importing) {

			final CharSequence[] items = { getString(R.string.db12), getString(R.string.db13),
					getString(R.string.db14) };

			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(getString(R.string.db11));
			dialogBuilder.setCancelable(true);
			// Item order must match the viewMode cases in refreshList.
			dialogBuilder.setSingleChoiceItems(items, viewMode, new LibraryViewModeClickListener(this));

			dialog = dialogBuilder.create();
			dialog.show();

		} else {

			myComics.toaster.showMessage(getString(R.string.db10));

		}

	}

	/**
	/ library sortMode button
	*/

	public void showSortDialog() {

		if (!importing) {

			// Get arrays so we can localise strings

			final CharSequence[] items = { getString(R.string.db16),
					getString(R.string.db17), getString(R.string.db18),
					getString(R.string.db19), getString(R.string.db26),
					getString(R.string.db27), getString(R.string.db25) };

			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(getString(R.string.db15));
			dialogBuilder.setCancelable(true);
			// The chosen index is the sortMode passed to queryComicsSorted.
			dialogBuilder.setSingleChoiceItems(items, sortMode, new LibrarySortClickListener(this));

			dialog = dialogBuilder.create();
			dialog.show();

		} else {

			myComics.toaster.showMessage(getString(R.string.db10));

		}

	}

	/**
	/ library clear button
	*/

	public void showClearDialog() {

		if (!importing) {

			dialog = new AlertDialog.Builder(this).create();
			dialog.setCancelable(false);
			dialog.setTitle(getString(R.string.db8));
			dialog.setIcon(R.drawable.ic_dialog_quest);
			dialog.setMessage(getString(R.string.db9));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.db3),
					new LibraryClearCoversClickListener(this));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.db4),
					new LibraryDismissClickListener(this));
			dialog.show();

		} else {

			myComics.toaster.showMessage(getString(R.string.db10));

		}

	}

}
