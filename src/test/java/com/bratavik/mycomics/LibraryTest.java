/*
 * Tests the library list, its status line, its menus and its row actions under Robolectric. Rows
 * are inserted straight through the database helper, and the library is opened from the main
 * screen. Each test calls listeners or clicks dialog items and buttons, running idle() after each
 * so that requeries and started activities are in place before the checks. three() builds the
 * fixture most tests share: rows P, Q and R with different created, last read and rating values,
 * so each sort order yields a distinct title sequence.
 */
package com.bratavik.mycomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Runs every task waiting on the main looper; list refreshes and dialog results posted by a
	 * click happen only then.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Goes through the main screen's library button, the same way a user reaches the list.
	 */
	static libraryActivity open() {
		myComicsActivity main = TestFiles.startApp();
		main.libraryBtn(null);
		libraryActivity lib = TestFiles.next(main, libraryActivity.class).get();
		idle();
		return lib;
	}

	/** Adds an archive row as the importer does, then sets created, last, rate and new. */
	static int add(String dir, String file, String created, String last, int rate, int isNew) {
		// The directory is passed with a trailing slash, and the id comes from lastInsertId, so
		// set must follow the insert with no other insert between.
		myComics.comicsDb.addComic(TestFiles.storage(dir).getPath() + "/", file);
		return set(myComics.comicsDb.lastInsertId(), created, last, rate, isNew);
	}

	static int set(int id, String created, String last, int rate, int isNew) {
		ComicRecord r = new ComicRecord();
		r.id = id;
		r.created = created;
		r.last = last;
		r.rate = rate;
		r.isNew = isNew;
		myComics.comicsDb.updateComic(r);
		return id;
	}

	/** An image folder row, added as the importer does (with its cover). */
	static int folder(String dir) throws Exception {
		// A 60 x 90 page is written first so the folder holds an image when it is added; the row
		// name is the last path part, for example "Q" for "a/Q".
		TestFiles.write(TestFiles.storage(dir + "/1.jpg"), TestFiles.jpg(60, 90, 4));
		myComics.comicsDb.addFolder(TestFiles.storage(dir).getPath() + "/", new File(dir).getName());
		return myComics.comicsDb.lastInsertId();
	}

	static String titles(libraryActivity lib) {
		// Idles first so a requery from the last action has reached the list; only child views
		// currently laid out are read, giving for example "PQR" for three rows.
		idle();
		ListView list = lib.getListView();
		String s = "";
		for (int i = 0; i < list.getChildCount(); i++)
			s += ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText();
		return s;
	}

	static String status(libraryActivity lib) {
		return ((TextView) lib.findViewById(R.id.status)).getText().toString();
	}

	/** Opens the library menu (menu key or on-screen button) and clicks one entry. */
	static void menu(libraryActivity lib, boolean key, int item) {
		// The menu key and the on-screen button open the same dialog in different places: the key
		// puts it at the bottom with y 0, the button at the top with y equal to the titletop bar's
		// height, just below that bar.
		if (key)
			lib.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		else
			lib.menuBtn(null);
		assertTrue(lib.menuDialog.isShowing());
		WindowManager.LayoutParams at = lib.menuDialog.getWindow().getAttributes();
		assertEquals(key ? Gravity.BOTTOM : Gravity.TOP, at.gravity);
		assertEquals(key ? 0 : lib.findViewById(R.id.titletop).getHeight(), at.y);
		// Clicking any entry must also close the menu dialog.
		lib.menuDialog.findViewById(item).performClick();
		assertFalse(lib.menuDialog.isShowing());
	}

	static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	static void longPress(libraryActivity lib, int pos) {
		ListView list = lib.getListView();
		// Passes the row's own view and its adapter id, as a real long press would.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
		idle();
	}

	static Cursor row(int id) {
		Cursor c = myComics.comicsDb.queryComicById(id);
		assertTrue(c.moveToFirst());
		return c;
	}

	/** Whether the row's 67x102 cover has the red centre of the test pages (ic_cover has not). */
	static boolean redCover(View row) {
		// 67 x 102 is the cover size; pixel (33, 51) is its centre, which the test pages fill with
		// red inside a 4-pixel border.
		Bitmap b = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.cover)).getDrawable()).getBitmap();
		assertEquals(67, b.getWidth());
		int c = b.getPixel(33, 51);
		return Color.red(c) > 200 && Color.green(c) < 80;
	}

	/** P (.cbz, with a cover), folder Q and R (.cbr), in their title order P, Q, R. */
	static int[] three() throws Exception {
		// P: created 1, last read 1, rating 2, marked new, with a cover file written under its id.
		int p = add("b", "P, Walt.cbz", "1", "1", 2, 1);
		TestFiles.write(new File(myComics.coversPath + p + ".png"), TestFiles.jpg(67, 102, 4));
		// Q: created 2, last read 3, rating 1, marked new; its cover comes from the folder import.
		int q = set(folder("a/Q"), "2", "3", 1, 1);
		// R: created 3, last read 2, rating 3, not new, and no cover file.
		int r = add("c", "R, victor.cbr", "3", "2", 3, 0);
		return new int[] { p, q, r };
	}

	@Test
	public void listShowsEachRowLayoutAndKeepsTheViewAndSortChoices() throws Exception {
		int[] ids = three();
		// R is the current comic, so its row gets the cyantransp background while the others stay
		// transparent.
		myComics.prefs.setComicId(ids[2]);
		libraryActivity lib = open();
		assertEquals("PQR", titles(lib));
		ListView list = lib.getListView();
		View r = list.getChildAt(2);
		assertEquals("victor", ((TextView) r.findViewById(R.id.author)).getText());
		// View 0 is the plain layout: it has an author line but no last read field.
		assertNull(r.findViewById(R.id.last));
		assertEquals(lib.getColor(R.color.cyantransp), ((ColorDrawable) r.getBackground()).getColor());
		assertEquals(lib.getColor(R.color.transparent), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

		// View 1 adds the "Last read" line; R's last read value is 2.
		menu(lib, false, R.id.mView);
		pick(1);
		assertEquals("Last read: 2", ((TextView) list.getChildAt(2).findViewById(R.id.last)).getText());
		menu(lib, true, R.id.mView);
		// View 2 adds the cover, created date and new marker; R has no cover file, so it shows
		// ic_cover, which has no red centre.
		pick(2);
		assertTrue(redCover(list.getChildAt(0)));
		assertTrue(redCover(list.getChildAt(1)));
		assertFalse(redCover(list.getChildAt(2)));
		assertEquals(lib.getString(R.string.lb1) + " 3", ((TextView) list.getChildAt(2).findViewById(R.id.created)).getText());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.comicnew).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.comicnew).getVisibility());

		// Sort 2 orders by created descending, R 3, Q 2, P 1; both choices are stored in prefs,
		// and a freshly opened library uses them.
		menu(lib, true, R.id.mSort);
		pick(2);
		assertEquals("RQP", titles(lib));
		assertEquals(2, myComics.prefs.prefs.getInt("view", 0));
		assertEquals(2, myComics.prefs.prefs.getInt("sort", 0));
		menu(lib, false, R.id.mBrowser);
		// The browser entry only starts browserActivity.
		assertEquals(browserActivity.class.getName(), shadowOf(lib).getNextStartedActivity().getComponent().getClassName());
		libraryActivity again = open();
		assertEquals("RQP", titles(again));
		assertTrue(again.getListView().getChildAt(0).findViewById(R.id.cover) != null);
	}

	@Test
	public void eachSortOrder() throws Exception {
		three();
		libraryActivity lib = open();
		// With last read P 1, Q 3, R 2, created 1, 2, 3 and ratings 2, 1, 3, order 1 matches last
		// read descending, 2 created descending, 4 rating descending and 5 rating ascending.
		String[] orders = { "PQR", "QRP", "RQP", "PRQ", "RPQ", "QPR", "PRQ" };
		for (int i = 0; i < 7; i++) {
			menu(lib, true, R.id.mSort);
			pick(i);
			assertEquals("sort " + i, orders[i], titles(lib));
		}
	}

	@Test
	public void statusCountsComicsFoldersAndNewOnesOrSaysTheLibraryIsEmpty() throws Exception {
		libraryActivity lib = open();
		// An empty library shows the db10 text instead of counts.
		assertEquals(lib.getString(R.string.db10), status(lib));
		assertEquals("", titles(lib));
		int[] ids = three();
		// With folders counted, P and R are comics with one of them new, Q is the one new folder,
		// and the two parts are separated by a tab.
		myComics.prefs.ignoreFolder = false;
		lib = open();
		assertEquals("Comics: 2 (1 new)\tFolders: 1 (1 new)", status(lib));
		myComics.prefs.ignoreFolder = true;
		set(ids[0], "", "", -1, 0);
		lib = open();
		assertEquals("Comics: 2", status(lib));
	}

	@Test
	public void tappingARowMarksItReadRemembersItAndOpensTheReader() throws Exception {
		int[] ids = three();
		// Real archives are written for P and R so the reader can be started; Q's folder already
		// holds an image.
		TestFiles.cbz(TestFiles.storage("b/P, Walt.cbz"), "1.jpg");
		TestFiles.cbr(TestFiles.storage("c/R, victor.cbr"), "1.jpg");
		libraryActivity lib = open();
		String today = DateFormat.getDateInstance().format(new Date());
		for (int pos = 0; pos < 3; pos++) {
			shadowOf(lib.getListView()).performItemClick(pos);
			Intent started = shadowOf(lib).getNextStartedActivity();
			assertEquals(readActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(ids[pos], myComics.prefs.comicId);
			Cursor c = row(ids[pos]);
			assertEquals(0, c.getInt(c.getColumnIndex("new")));
			assertEquals(today, c.getString(c.getColumnIndex("last")));
			// First read becomes today for P and Q, which were new, while R, added as not new,
			// keeps "Never".
			assertEquals(pos == 2 ? "Never" : today, c.getString(c.getColumnIndex("first")));
		}
	}

	@Test
	public void tappingARowWhoseFileIsGoneAsksToRemoveItWithItsCover() throws Exception {
		int[] ids = three();
		// R's archive is never written here, so tapping its row finds the file missing and asks
		// with the db33 dialog instead of starting the reader.
		File cover = TestFiles.write(new File(myComics.coversPath + ids[2] + ".png"), TestFiles.jpg(67, 102, 4));
		libraryActivity lib = open();
		shadowOf(lib.getListView()).performItemClick(2);
		assertNull(shadowOf(lib).getNextStartedActivity());
		assertEquals(lib.getString(R.string.db33), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Declining keeps the row; accepting deletes both the row and its cover file.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("PQR", titles(lib));
		shadowOf(lib.getListView()).performItemClick(2);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("PQ", titles(lib));
		assertEquals(0, myComics.comicsDb.queryComicById(ids[2]).getCount());
		assertFalse(cover.exists());
	}

	@Test
	public void rowMenuOpensInfoAndPagesAndRemovesWithOrWithoutTheCover() throws Exception {
		int[] ids = three();
		myComics.prefs.setComicId(ids[0]);
		libraryActivity lib = open();
		for (int item = 0; item < 2; item++) {
			// Row 1 is Q; entries 0 and 1 both start infoActivity with Q's id and the entry number
			// as the tab.
			longPress(lib, 1);
			pick(item);
			Intent started = shadowOf(lib).getNextStartedActivity();
			assertEquals(infoActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(item, started.getIntExtra("tab", -1));
			assertEquals(ids[1], started.getIntExtra("id", -1));
		}
		File qCover = new File(myComics.coversPath + ids[1] + ".png");
		File pCover = new File(myComics.coversPath + ids[0] + ".png");
		assertTrue(qCover.exists());
		// Entry 2 removes the row but keeps its cover file.
		longPress(lib, 1);
		pick(2);
		assertEquals("PR", titles(lib));
		assertTrue(qCover.exists());
		// Entry 3 removes the row together with its cover; P was the current comic, so the current
		// id resets to -1.
		longPress(lib, 0);
		pick(3);
		assertEquals("R", titles(lib));
		assertFalse(pCover.exists());
		assertEquals(-1, myComics.prefs.comicId);
		assertEquals("Comics: 1", status(lib));
	}

	@Test
	public void returningToTheLibraryReleasesTheCursorItReplaces() throws Exception {
		three();
		myComicsActivity main = TestFiles.startApp();
		main.libraryBtn(null);
		ActivityController<libraryActivity> lib = TestFiles.next(main, libraryActivity.class);
		// The activity's cursor before the restart; coming back to the foreground replaces it, and
		// the old one must be closed while the list still shows all three rows.
		Cursor first = lib.get().cursor;
		lib.pause().stop().restart().start().resume();
		assertTrue(first.isClosed());
		assertEquals("PQR", titles(lib.get()));
	}

	@Test
	public void clearEmptiesTheLibraryAndTheCoversAfterConfirmation() throws Exception {
		int[] ids = three();
		myComics.prefs.setComicId(ids[0]);
		libraryActivity lib = open();
		menu(lib, true, R.id.mClearDB);
		// Declining changes nothing; accepting empties the table, deletes every cover file, shows
		// db10 and clears the current comic id.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("PQR", titles(lib));
		menu(lib, false, R.id.mClearDB);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", titles(lib));
		assertTrue(myComics.comicsDb.isEmpty());
		assertEquals(0, new File(myComics.coversPath).list().length);
		assertEquals(lib.getString(R.string.db10), status(lib));
		assertEquals(-1, myComics.prefs.comicId);
	}
}
