/*
 * Tests the reader under Robolectric, driving it with buttons, keys, touch events and menu items
 * after importing one comic whose pages have known sizes. The reader loads pages on a background
 * thread kept in its private worker field. settle() joins that thread and runs the main looper,
 * three times over, so posted results and any worker they start finish before the checks. Page i
 * of a built archive is 60 + i pixels wide, so at() tells which page is shown from the bitmap
 * width alone. Each test creates a single row, id 1, which row() and tmp() rely on.
 */
package com.bratavik.mycomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reader (jobs 9 and 10), reached from the library as the app does. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	private myComicsActivity main;

	@Before
	public void setUp() {
		// Each test starts from a fresh main screen; open() and reopen() both go through it.
		main = TestFiles.startApp();
	}

	/** Imports "Tales, Ann.cbz" of n pages; page i is 60 + i pixels wide. */
	private File cbz(int n) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The archive is built in memory and written in one go; each page is 90 pixels high with a
		// 4-pixel border.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < n; i++) {
				zip.putNextEntry(new ZipEntry("p" + i + ".jpg"));
				zip.write(TestFiles.jpg(60 + i, 90, 4));
			}
		}
		File file = TestFiles.write(TestFiles.storage("comics/Tales, Ann.cbz"), bytes.toByteArray());
		assertTrue(myComics.comicsDb.addZipComic(file.getParent() + "/", file.getName()));
		return file;
	}

	/** Imports an image folder of the named pages: "a.jpg" is w0 wide, another w plus its letter's place. */
	private static void folder(int w0, int w, int h, int border, String... names) throws IOException {
		File dir = TestFiles.storage("comics/Folder");
		for (String name : names) {
			// Worked width rule: with w 100, "c.jpg" is 100 + 2 = 102 wide, while "a.jpg" takes w0
			// whatever w is.
			TestFiles.write(new File(dir, name), TestFiles.jpg(name.startsWith("a") ? w0 : w + name.charAt(0) - 'a', h, border));
		}
		myComics.comicsDb.addFolder(dir + "/", "Folder");
	}

	/** Taps the library's first row; the reader it starts, its worker still running. */
	private ActivityController<readActivity> open() {
		main.libraryBtn(null);
		libraryActivity lib = TestFiles.next(main, libraryActivity.class).get();
		// Calls the list click handler directly for row 0 and returns at once, so the page may
		// still be loading.
		lib.onListItemClick(lib.getListView(), null, 0, 0);
		return TestFiles.next(lib, readActivity.class);
	}

	private readActivity read() throws Exception {
		readActivity r = open().get();
		settle(r);
		return r;
	}

	/** Main menu Read: reopens the current comic. */
	private readActivity reopen() throws Exception {
		main.readBtn(null);
		readActivity r = TestFiles.next(main, readActivity.class).get();
		settle(r);
		return r;
	}

	private static void join(readActivity r) throws Exception {
		// The worker field is private, so it is read by reflection; join waits at most 5 seconds.
		Field f = readActivity.class.getDeclaredField("worker");
		f.setAccessible(true);
		((Thread) f.get(r)).join(5000);
	}

	/** Waits for the worker, runs the messages it posted, and again for a worker they start. */
	private static void settle(readActivity r) throws Exception {
		// Three rounds cover a worker whose posted result starts another, such as reading the next
		// page ahead.
		for (int i = 0; i < 3; i++) {
			join(r);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void at(readActivity r, int page, int strip) {
		// Page and strip are compared as one string so a failure shows both.
		assertEquals("page/strip", page + "/" + strip, r.currentPage + "/" + r.currentStrip);
		assertEquals("page shown", 60 + page, r.comicsView.pageBitmap.getWidth());
	}

	private static void swipe(readActivity r, float from, float to) throws Exception {
		long t = SystemClock.uptimeMillis();
		// A down, two moves and an up, 10 ms apart at y 200; in the tests below, moving from a
		// larger x to a smaller one turns forward and the reverse turns back.
		float[] xs = {from, (from + to) / 2, to, to};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			r.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 200, 0));
		}
		settle(r);
	}

	private static void key(readActivity r, int code) throws Exception {
		// Both halves of the key press are sent, and the work they start is settled.
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle(r);
	}

	private static String text(readActivity r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
	}

	private static String row(String column) {
		Cursor c = myComics.comicsDb.queryComicById(1);
		c.moveToFirst();
		return c.getString(c.getColumnIndex(column));
	}

	private static String bounds(comicsCanvas c) {
		return c.boundLeft + "," + c.boundTop + "," + c.boundRight + "," + c.boundBottom;
	}

	private static File tmp(int page) {
		// Extracted pages are named after the comic id and the page index, for example 1_0.jpg for
		// page 0.
		return new File(myComics.tmpPath + "1_" + page + ".jpg");
	}

	/** The images this process still holds open, as the kernel lists its file descriptors. */
	private static List<String> openImages() throws IOException {
		List<String> open = new ArrayList<>();
		// Linux lists each open descriptor of the process as a symbolic link; image targets count
		// whether or not the file has since been deleted.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			String target = fd.exists() ? Files.readSymbolicLink(fd.toPath()).toString() : "";
			if (target.matches(".*\\.(jpg|png)( \\(deleted\\))?")) {
				open.add(target);
			}
		}
		return open;
	}

	/** Runs the main thread's tasks until the page the worker made ready is shown. */
	private static void showReadyPage(readActivity r) throws Exception {
		join(r);
		// Runs single tasks and stops as soon as needsLoad clears, so later tasks such as a
		// read-ahead worker's stay queued; at most 20 tasks run.
		for (int i = 0; i < 20 && r.needsLoad; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void cbzPageIsExtractedToTmpShownAndDrawn() throws Exception {
		cbz(3);
		readActivity r = read();
		// Opening extracts page 0 of the zip into the tmp folder before showing it.
		assertTrue(tmp(0).isFile());
		at(r, 0, 0);
		assertFalse("progress closed", ShadowDialog.getLatestDialog().isShowing());
		assertFalse(r.isFinishing());
		Bitmap screen = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
		r.comicsView.draw(new Canvas(screen));
		// Strip 1 of 4 (rows 0-40 with padding) fills the width; the red centre starts at row 30.
		assertEquals(Color.WHITE, screen.getPixel(235, 100) | 0x0f0f0f);
		assertTrue(Color.red(screen.getPixel(235, 300)) > 200 && Color.green(screen.getPixel(235, 300)) < 60);
		// Import, library and reader decoded covers and pages, and closed each file after.
		assertEquals("[]", openImages().toString());
	}

	@Test
	public void cbrPageIsExtractedByTheRarReader() throws Exception {
		File dir = TestFiles.storage("comics");
		TestFiles.cbr(new File(dir, "Story.cbr"), "a.jpg", "b.jpg");
		// RAR archives have their own import call; the page text counts the shown page, so 1 of 2
		// is 50.0 percent.
		assertTrue(myComics.comicsDb.addRarComic(dir + "/", "Story.cbr"));
		readActivity r = read();
		assertTrue(tmp(0).isFile());
		assertEquals(60, r.comicsView.pageBitmap.getWidth());
		assertEquals("Page 1 of 2 (50.0%)", text(r, R.id.page));
	}

	@Test
	public void imageFolderPagesComeInNameOrderDecodedAtViewWidthOverLowMemory() throws Exception {
		folder(700, 100, 150, 10, "c.jpg", "e.jpg", "a.jpg", "d.jpg", "b.jpg");
		myComics.prefs.screenDisplay = 1;
		readActivity r = read();
		// 700 wide, decoded for 470 / 1.5 = 313: halved once, to 350.
		assertEquals(350, r.comicsView.pageBitmap.getWidth());
		// The remaining pages come in name order b, c, d, e, 101 to 104 wide, though they were
		// written as c, e, a, d, b.
		for (int page = 1; page < 5; page++) {
			r.nextBtn(null);
			settle(r);
			assertEquals(100 + page, r.comicsView.pageBitmap.getWidth());
		}
		// The test expects the tmp folder to hold no file after reading a folder.
		assertEquals(0, new File(myComics.tmpPath).list().length);
	}

	@Test
	public void buttonsVolumeKeysAndSwipesTurn() throws Exception {
		cbz(3);
		readActivity r = read();
		// On strip 0 of page 0 there is nothing before, so prev is hidden.
		assertEquals(View.INVISIBLE, r.findViewById(R.id.prev).getVisibility());
		// The next button and volume down each move one strip, 0 to 1 to 2.
		r.nextBtn(null);
		settle(r);
		at(r, 0, 1);
		key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
		at(r, 0, 2);
		// A swipe turns a whole page, to page 1 strip 0, and the page left behind loses its tmp
		// file.
		swipe(r, 400, 100);
		at(r, 1, 0);
		assertFalse("page left is deleted", tmp(0).exists());
		assertEquals(View.VISIBLE, r.findViewById(R.id.prev).getVisibility());
		// Volume up from the first strip of page 1 goes to the last strip, 3, of page 0.
		key(r, KeyEvent.KEYCODE_VOLUME_UP);
		at(r, 0, 3);
		r.prevBtn(null);
		settle(r);
		at(r, 0, 2);
		// A backward swipe on page 0 has no earlier page and leaves the position as it is.
		swipe(r, 100, 400);
		at(r, 0, 2);
		// With useVolume off, the volume keys no longer turn.
		myComics.prefs.useVolume = false;
		key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
		at(r, 0, 2);
	}

	@Test
	@Config(qualifiers = "land")
	public void tapZoomsTheTappedRegionAndFlingScrolls() throws Exception {
		cbz(1);
		readActivity r = read();
		comicsCanvas c = r.comicsView;
		// In landscape the canvas's recorded size must match its laid-out size.
		assertEquals("laid out for its size", c.viewWidth + "x" + c.viewHeight, c.getWidth() + "x" + c.getHeight());
		long t = SystemClock.uptimeMillis();
		// The tap is sent through the window, so the zoom rectangle is checked in view coordinates
		// by subtracting the view's window origin.
		r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 235, 160, 0));
		r.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 235, 160, 0));
		assertTrue(c.zoomed);
		int[] origin = new int[2];
		c.getLocationInWindow(origin);
		assertTrue("zoomed under the finger", c.zoomRect.contains(235 - origin[0], 160 - origin[1]));
		// Drawing once renders the zoom before the second tap, which goes to onTouchEvent inside
		// the inset.
		c.draw(new Canvas(Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888)));
		r.onTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 235, 160, 0));
		r.onTouchEvent(MotionEvent.obtain(t + 500, t + 550, MotionEvent.ACTION_UP, 235, 160, 0));
		assertFalse("a tap inside the inset ends the zoom", c.zoomed);

		// Strip 1 shows rows 0-40 of 90; a quick upward fling scrolls down the page.
		assertEquals(0, c.sourceRect.top);
		// A fling at -6000 pixels per second; idling 300 ms lets the scroll run, and the source
		// rectangle must move down while staying within the page's 90 rows.
		r.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0),
				MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 50, 0), 0, -6000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		c.draw(new Canvas(Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888)));
		assertTrue(c.sourceRect.top > 0 && c.sourceRect.bottom <= 90);
	}

	@Test
	public void goToPageIgnoresEmptyInputRefusesPagesPastTheEndAndOpensTheRest() throws Exception {
		cbz(3);
		readActivity r = read();
		// With useMenu off, tapping the status bar opens no menu, but the menu key still does.
		myComics.prefs.useMenu = false;
		r.findViewById(R.id.status).performClick();
		assertNull("no menu on a status tap", r.menuDialog);
		r.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		r.menuDialog.findViewById(R.id.mGoto).performClick();
		assertFalse(r.menuDialog.isShowing());
		// The dialog title gives the valid range for a three-page comic.
		assertEquals("Go to page (from 1 to 3)", ((TextView) r.jumpDialog.findViewById(R.id.tit)).getText().toString());
		View ok = r.jumpDialog.findViewById(R.id.btok);
		// Empty input does nothing and shows no toast.
		ok.performClick();
		settle(r);
		assertNull(ShadowToast.getLatestToast());
		// Page 4 is past the end: the jp4 toast appears, the dialog stays open and the position
		// does not change.
		r.pageInput.setText("4");
		ok.performClick();
		settle(r);
		assertEquals(r.getString(R.string.jp4), toast());
		assertTrue(r.jumpDialog.isShowing());
		at(r, 0, 0);
		// Page 3 opens index 2 at its first strip and closes the dialog.
		r.pageInput.setText("3");
		ok.performClick();
		settle(r);
		at(r, 2, 0);
		assertFalse(r.jumpDialog.isShowing());
		r.showMenu();
		r.menuDialog.findViewById(R.id.mGoto).performClick();
		// The input keeps 9 of the 11 digits typed, and that number is still refused.
		r.pageInput.setText("12345678901");
		r.jumpDialog.findViewById(R.id.btok).performClick();
		assertEquals("123456789", r.pageInput.getText().toString());
		assertEquals(r.getString(R.string.jp4), toast());
	}

	@Test
	public void slideshowTurnsEverySlideTimeUntilStopped() throws Exception {
		cbz(2);
		// With a slide time of 1, the loop waits up to 3 seconds for the first turn.
		myComics.prefs.slideTime = 1;
		readActivity r = read();
		r.findViewById(R.id.status).performClick();
		r.menuDialog.findViewById(R.id.mSlide).performClick();
		for (int i = 0; i < 30 && r.currentStrip == 0; i++) {
			Thread.sleep(100);
			settle(r);
		}
		at(r, 0, 1);
		r.showMenu();
		TextView slide = (TextView) r.menuDialog.findViewById(R.id.mSlide);
		// While the slideshow runs, its entry shows mn13; clicking it stops the show.
		assertEquals(r.getString(R.string.mn13), slide.getText().toString());
		slide.performClick();
		settle(r);
		int strip = r.currentStrip;
		// After 1.5 seconds the strip has not moved.
		Thread.sleep(1500);
		settle(r);
		at(r, 0, strip);
	}

	@Test
	public void setCoverSavesTheShownPageAsTheCover() throws Exception {
		// A page already at the cover's size.
		folder(67, 0, 102, 4, "a.jpg");
		File cover = new File(myComics.coversPath + "1.png");
		// The import wrote a cover for row 1; deleting it shows that the menu entry writes a new
		// one.
		assertTrue(cover.delete());
		readActivity r = read();
		r.showMenu();
		r.menuDialog.findViewById(R.id.mCover).performClick();
		// The saved file is 67 x 102, and the page on screen is not recycled after the save.
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(cover));
		assertEquals(67 + "x" + 102, saved.getWidth() + "x" + saved.getHeight());
		assertEquals(r.getString(R.string.tm17), toast());
		assertFalse("the page shown stays", r.comicsView.pageBitmap.isRecycled());
	}

	@Test
	public void infoOpensThisComicsInfoAndShareOffersAChooser() throws Exception {
		cbz(2);
		readActivity r = read();
		r.showMenu();
		// Info starts infoActivity for row 1 on tab 0.
		r.menuDialog.findViewById(R.id.mEdit).performClick();
		Intent info = shadowOf(r).getNextStartedActivity();
		assertEquals(infoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(1, info.getIntExtra("id", -1));
		assertEquals(0, info.getIntExtra("tab", -1));
		r.showMenu();
		// Share starts a chooser wrapping an ACTION_SEND whose text holds the app's package name.
		r.menuDialog.findViewById(R.id.mShare).performClick();
		Intent share = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.bratavik.mycomics"));
	}

	@Test
	public void cropBoundsAndStripsFollowTheMarginMode() throws Exception {
		// One 200 x 300 page with a 20-pixel black border.
		folder(200, 0, 300, 20, "a.jpg");
		// Margin mode 1 detects the border from the image itself.
		myComics.prefs.scaleActual = true;
		myComics.prefs.ignoreMargin = 1;
		readActivity r = read();
		comicsCanvas c = r.comicsView;
		// Detected: 5 pixels of border kept on each side.
		assertEquals("15,15,184,284", bounds(c));
		// Four strips of the cropped 269 rows: edges at 82, 149 and 216.
		assertEquals(15 + "-" + 82, c.sourceRect.top + "-" + c.sourceRect.bottom);
		// 269 / 4 is 67.25, so each strip steps 67 rows and the next one starts where the first
		// ended.
		r.nextBtn(null);
		settle(r);
		assertEquals(82 + "-" + 149, c.sourceRect.top + "-" + c.sourceRect.bottom);
		// Artwork 3 pixels from each edge: the margin kept stops at the bitmap's edges.
		TestFiles.write(TestFiles.storage("comics/Folder/a.jpg"), TestFiles.jpg(200, 300, 3));
		// reloadPage reads the rewritten file again.
		r.reloadPage();
		settle(r);
		assertEquals("0,0,200,300", bounds(c));

		// Mode 2 uses the fixed margins from prefs: 20 from the left, 10 from the top, and 200 -
		// 30 = 170 and 300 - 40 = 260 for the right and bottom edges.
		myComics.prefs.ignoreMargin = 2;
		myComics.prefs.topMargin = 10;
		myComics.prefs.leftMargin = 20;
		myComics.prefs.rightMargin = 30;
		myComics.prefs.bottomMargin = 40;
		r.reloadPage();
		settle(r);
		assertEquals("20,10,170,260", bounds(c));
		// 150 + 100 is more than the 200-pixel width, so left and right are dropped while top and
		// bottom still apply.
		myComics.prefs.leftMargin = 150;
		myComics.prefs.rightMargin = 100;
		r.reloadPage();
		settle(r);
		assertEquals("an empty range keeps the whole width", "0,10,200,260", bounds(c));
		// Mode 0 keeps the whole bitmap.
		myComics.prefs.ignoreMargin = 0;
		r.reloadPage();
		settle(r);
		assertEquals("0,0,200,300", bounds(c));
	}

	@Test
	public void pageStripTitleAndClockTextsFollowThePreferences() throws Exception {
		cbz(3);
		// The AM or PM mark is checked by the clock pattern further down.
		myComics.prefs.showAmPm = true;
		ActivityController<readActivity> c = open();
		readActivity r = c.get();
		settle(r);
		// Title and author come from the archive's file name; 1 of 3 pages is 33.3 percent, and
		// each page has 4 strips.
		assertEquals("Tales - Ann", text(r, R.id.title));
		assertEquals("Page 1 of 3 (33.3%)", text(r, R.id.page));
		assertEquals("(Strip 1 of 4)", text(r, R.id.strips));
		// The clock runs again when the reader comes back, e.g. from Info.
		c.pause();
		((TextView) r.findViewById(R.id.hora)).setText("");
		c.resume();
		// Waits up to 2 seconds, 40 rounds of 50 ms, for the restarted clock to write; the text
		// was cleared while paused, so stale text cannot pass.
		for (int i = 0; i < 40 && text(r, R.id.hora).isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(text(r, R.id.hora), text(r, R.id.hora).matches("\\d{1,2}:\\d\\d [AP]M"));
		swipe(r, 400, 100);
		assertEquals("Page 2 of 3 (66.7%)", text(r, R.id.page));

		// Turning off author, page and clock hides those views and leaves the page text empty on
		// the next open.
		myComics.prefs.showAuthor = false;
		myComics.prefs.showPage = false;
		myComics.prefs.showClock = false;
		r = reopen();
		assertEquals(View.INVISIBLE, r.findViewById(R.id.title).getVisibility());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.page).getVisibility());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.hora).getVisibility());
		assertEquals("", text(r, R.id.page));
	}

	@Test
	public void reachingTheEndMarksTheComicCompletedOnce() throws Exception {
		cbz(1);
		readActivity r = read();
		// Before the end is reached, completed holds the bd2 text.
		assertEquals(r.getString(R.string.bd2), row("completed"));
		// One page of 4 strips: three presses reach strip 3, the last, which hides next and stores
		// today's date as completed.
		for (int i = 0; i < 3; i++) {
			r.nextBtn(null);
			settle(r);
		}
		at(r, 0, 3);
		assertEquals(View.INVISIBLE, r.findViewById(R.id.next).getVisibility());
		assertEquals(DateFormat.getDateInstance().format(new Date()), row("completed"));

		// A completed date is written through the shared reading record; reopening at the end must
		// leave it unchanged.
		myComics.readingState.reset();
		myComics.readingState.id = 1;
		myComics.readingState.completed = "Jan 1, 2000";
		myComics.comicsDb.updateComic(myComics.readingState);
		myComics.prefs.screenDisplay = 1;
		r = reopen();
		assertEquals(View.INVISIBLE, r.findViewById(R.id.next).getVisibility());
		assertEquals("Jan 1, 2000", row("completed"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void positionIsSavedOnPauseAndUsedOnReopen() throws Exception {
		cbz(3);
		ActivityController<readActivity> first = open();
		readActivity r = first.get();
		settle(r);
		// The swipe of 400 pixels turns to page 1, and next then moves to strip 1.
		swipe(r, 700, 300);
		r.nextBtn(null);
		settle(r);
		at(r, 1, 1);
		// Destroying the reader stores page 1 and strip 1 in the row, and reopening starts there.
		first.pause().stop().destroy();
		assertEquals("1/1", row("page") + "/" + row("strip"));
		r = reopen();
		at(r, 1, 1);
		// Swipe distances are scaled to the density once per reader, so this one still turns.
		swipe(r, 300, 700);
		at(r, 0, 3);
	}

	@Test
	public void unreadablePageKeepsTheReaderAndUnreadableArchiveClosesIt() throws Exception {
		File comic = cbz(2);
		// Removing the tmp folder makes extracting the page fail: the tm21 toast shows, the reader
		// stays open and the progress dialog closes.
		assertTrue(new File(myComics.tmpPath).delete());
		readActivity r = read();
		assertEquals(r.getString(R.string.tm21), toast());
		assertFalse(r.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// An archive that is not a zip gives the tm20 toast and finishes the reader.
		TestFiles.write(comic, "not a zip".getBytes());
		r = reopen();
		assertEquals(r.getString(R.string.tm20), toast());
		assertTrue(r.isFinishing());
	}

	@Test
	public void imageFolderGoneSinceItWasReadOpensWithNoPage() throws Exception {
		folder(100, 0, 150, 10, "a.jpg");
		read();
		File dir = TestFiles.storage("comics/Folder");
		// The folder and its only image are removed after one read; reopening closes the progress
		// dialog and shows no page.
		assertTrue(new File(dir, "a.jpg").delete() && dir.delete());
		readActivity r = reopen();
		assertFalse("progress closed", ShadowDialog.getLatestDialog().isShowing());
		assertNull(r.comicsView.pageBitmap);
	}

	@Test
	public void readingAheadExtractsTheNextPageYetTheNamedPageShowsOnOpenNextAndSwipe() throws Exception {
		// readAhead is on from the start, so opening page 0 also extracts page 1, and turning to
		// page 1 extracts page 2.
		assertTrue(myComics.prefs.readAhead);
		cbz(4);
		readActivity r = read();
		assertTrue(tmp(1).isFile());
		at(r, 0, 0);
		assertEquals("Page 1 of 4 (25.0%)", text(r, R.id.page));
		swipe(r, 400, 100);
		at(r, 1, 0);
		assertTrue(tmp(2).isFile());
		// Four presses from page 1 strip 0 go through strips 1, 2 and 3, then to page 2 strip 0.
		for (int i = 0; i < 4; i++) {
			r.nextBtn(null);
			settle(r);
		}
		at(r, 2, 0);
		assertEquals("Page 3 of 4 (75.0%)", text(r, R.id.page));
	}

	@Test
	public void aTurnBackAJumpOrASecondTurnWhileReadingAheadShowsTheirPage() throws Exception {
		cbz(4);
		// With screenDisplay 1, each next press turns a whole page, as at(r, 1, 0) below shows.
		myComics.prefs.screenDisplay = 1;
		readActivity r = read();
		r.nextBtn(null);
		// Page 1 is shown while the read-ahead work may still be queued; the turn back must still
		// land on page 0.
		showReadyPage(r);
		at(r, 1, 0);
		r.prevBtn(null);
		settle(r);
		at(r, 0, 0);
		r.nextBtn(null);
		showReadyPage(r);
		// A jump made while reading ahead opens the named page 4, and then page 1 again.
		r.showMenu();
		r.menuDialog.findViewById(R.id.mGoto).performClick();
		r.pageInput.setText("4");
		r.jumpDialog.findViewById(R.id.btok).performClick();
		settle(r);
		at(r, 3, 0);
		r.pageInput.setText("1");
		r.jumpDialog.findViewById(R.id.btok).performClick();
		settle(r);
		r.nextBtn(null);
		showReadyPage(r);
		// Two quick turns while reading ahead must end on the last page, index 3, at 100 percent.
		r.nextBtn(null);
		r.nextBtn(null);
		settle(r);
		at(r, 3, 0);
		assertEquals("Page 4 of 4 (100.0%)", text(r, R.id.page));
	}
}
