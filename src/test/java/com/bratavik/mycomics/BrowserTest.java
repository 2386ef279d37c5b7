/*
 * Robolectric tests of the file browser as it is reached from the library menu: walking folders,
 * setting the start folder, opening new and known archives and image folders, list order and
 * icons, and failed opens. open drives a fresh app through the library menu, rows renders every
 * row through the adapter, and tap clicks one row and waits for its background work. The tests
 * share state through the static myComics.prefs and comicsDb and the static library controller.
 */
package com.bratavik.mycomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/**
	 * Test folder named comics in the storage that TestFiles provides.
	 */
	private final File dir = TestFiles.storage("comics");
	/**
	 * Kept so a test can pause and resume the library later and see the list it rebuilds; each
	 * open call replaces it.
	 */
	private static ActivityController<libraryActivity> library;

	/** The browser as the library menu's Browser entry starts it. */
	private static browserActivity open() {
		myComicsActivity main = TestFiles.startApp();
		main.libraryBtn(null);
		library = TestFiles.next(main, libraryActivity.class);
		libraryActivity lib = library.get();
		lib.menuBtn(null);
		lib.menuDialog.findViewById(R.id.mBrowser).performClick();
		return TestFiles.next(lib, browserActivity.class).get();
	}

	private static View row(browserActivity b, int i) {
		ListView list = b.getListView();
		// A null convertView makes the adapter build a new row on each call, so the text is read
		// from that row.
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> rows(browserActivity b) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < b.getListView().getAdapter().getCount(); i++) {
			out.add(((TextView) row(b, i).findViewById(R.id.filename)).getText().toString());
		}
		return out;
	}

	/** Taps the row so named and, for a file, waits for loadFile's thread and its message. */
	private static void tap(browserActivity b, String name) throws InterruptedException {
		// The row index serves as both position and id of the click.
		int i = rows(b).indexOf(name);
		assertTrue(name + " in " + rows(b), i >= 0);
		b.onListItemClick(b.getListView(), null, i, i);
		// Polls at most 1000 times, 10 ms apart (about 10 s), idling the main looper so the
		// message posted by loadFile's thread runs; if busy is already false the loop ends at
		// once.
		for (int n = 0; n < 1000 && b.busy; n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(b.busy);
	}

	private static String status(browserActivity b) {
		return ((TextView) b.findViewById(R.id.status)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
	}

	/** The reader was started and the browser closed; returns the comic made current. */
	private static int opened(browserActivity b) {
		assertEquals(readActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
		// The opened comic's id is read from prefs.comicId.
		return myComics.prefs.comicId;
	}

	private static Cursor record(int id) {
		Cursor c = myComics.comicsDb.queryComicById(id);
		// Fails the test when no row has this id, so callers get a cursor on the row.
		assertTrue(c.moveToFirst());
		return c;
	}

	@Test
	public void browserWalksFoldersSetsTheStartFolderAndOpensNewAndKnownComics() throws Exception {
		TestFiles.cbz(new File(dir, "Title, Author.cbz"), "p1.jpg", "p2.jpg");
		TestFiles.cbr(new File(dir, "sub/Other.cbr"), "p1.jpg");
		browserActivity b = open();
		// With searchPath unset the browser starts at the storage root.
		assertEquals(myComics.sdRoot, status(b));
		tap(b, "comics");
		assertEquals(dir.getPath(), status(b));
		// The parent entry comes first, then folders, then files.
		assertEquals(Arrays.asList("..", "sub", "Title, Author.cbz"), rows(b));
		tap(b, "sub");
		assertEquals(Arrays.asList("..", "Other.cbr"), rows(b));
		tap(b, "..");
		assertEquals(dir.getPath(), status(b));

		b.menuBtn(null);
		// Set folder copies the folder being shown into startDir.
		b.dialog.findViewById(R.id.mSetdir).performClick();
		assertFalse(b.dialog.isShowing());
		assertEquals(dir.getPath(), myComics.prefs.startDir);
		assertEquals(b.getString(R.string.tm22), toast());

		tap(b, "Title, Author.cbz");
		int id = opened(b);
		// Pausing and resuming the library makes it reload, so the new comic shows in its list and
		// status.
		library.pause().resume();
		assertEquals("Title", LibraryTest.titles(library.get()));
		assertEquals("Comics: 1", LibraryTest.status(library.get()));
		Cursor c = record(id);
		// first and last are both stored as today's date in the default DateFormat.
		String today = DateFormat.getDateInstance().format(new Date());
		assertEquals("Title", c.getString(c.getColumnIndex("title")));
		assertEquals(2, c.getInt(c.getColumnIndex("numpages")));
		assertEquals(0, c.getInt(c.getColumnIndex("new")));
		assertEquals(today, c.getString(c.getColumnIndex("first")));
		assertEquals(today, c.getString(c.getColumnIndex("last")));

		// A second browser starts in dir; opening the same file reuses its record, so the id is
		// unchanged and the count stays 1.
		b = open();
		assertEquals(dir.getPath(), status(b));
		tap(b, "Title, Author.cbz");
		assertEquals(id, opened(b));
		assertEquals(1, myComics.comicsDb.countAllComics());

		b = open();
		tap(b, "sub");
		tap(b, "Other.cbr");
		c = record(opened(b));
		assertEquals("Other.cbr", c.getString(c.getColumnIndex("file")));
		// The cbr file is stored with type 1.
		assertEquals(1, c.getInt(c.getColumnIndex("type")));
		assertEquals(1, c.getInt(c.getColumnIndex("numpages")));
	}

	@Test
	public void parentComesFirstThenFoldersByNameThenComicFilesWithTheirIcons() throws Exception {
		// Created in the order b, Alpha, C, but listed as Alpha, b, C: case is ignored when
		// folders are sorted.
		for (String name : new String[] {"b", "Alpha", "C"}) {
			new File(dir, name).mkdirs();
		}
		TestFiles.cbz(new File(dir, "z.cbz"), "p1.jpg");
		TestFiles.write(new File(dir, "x.CBR"), new byte[1]);
		TestFiles.write(new File(dir, "a.jpg"), TestFiles.jpg(10, 10, 1));
		TestFiles.write(new File(dir, "notes.txt"), new byte[1]);
		myComics.prefs.searchPath = dir.getPath();
		browserActivity b = open();
		List<String> rows = rows(b);
		assertEquals(Arrays.asList("..", "Alpha", "b", "C"), rows.subList(0, 4));
		// File rows are sorted here, so only which files show is checked, not their order:
		// notes.txt is left out and x.CBR passes with an upper-case extension.
		assertEquals(Arrays.asList("a.jpg", "x.CBR", "z.cbz"), sorted(rows.subList(4, rows.size())));
		int[] icons = {R.drawable.ic_updir, R.drawable.ic_folder, R.drawable.ic_doc};
		for (int i = 0; i < 3; i++) {
			// Rows 0, 2 and 4 are the parent, the folder b and the first file.
			View icon = row(b, i * 2).findViewById(R.id.type);
			assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
		}
	}

	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		java.util.Collections.sort(copy);
		return copy;
	}

	@Test
	public void unreadableFileShowsTheFailureAndStaysWhileAnImageFolderIsAddedOnlyWhenNotIgnored() throws Exception {
		// Three bytes that are not a zip, so loading fails.
		TestFiles.write(new File(dir, "broken.cbz"), new byte[] {1, 2, 3});
		TestFiles.write(new File(dir, "imgs/p1.jpg"), TestFiles.jpg(60, 90, 4));
		myComics.prefs.searchPath = dir.getPath();
		browserActivity b = open();
		tap(b, "broken.cbz");
		assertEquals(b.getString(R.string.tm20), toast());
		assertFalse(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivity());
		assertEquals(0, myComics.comicsDb.countAllComics());

		tap(b, "imgs");
		ShadowToast.reset();
		// ignoreFolder starts true, and then tapping an image opens nothing and adds no row.
		assertTrue(myComics.prefs.ignoreFolder);
		tap(b, "p1.jpg");
		assertEquals(b.getString(R.string.tm20), toast());
		assertFalse(b.isFinishing());
		assertEquals(0, myComics.comicsDb.countAllComics());

		myComics.prefs.ignoreFolder = false;
		tap(b, "p1.jpg");
		int id = opened(b);
		Cursor c = record(id);
		assertEquals(2, c.getInt(c.getColumnIndex("type")));
		// The image folder is stored with type 2, and its path ends with a slash.
		assertEquals(dir.getPath() + "/imgs/", c.getString(c.getColumnIndex("path")));

		// Once the folder has a record, a tap opens it even with ignoreFolder set again.
		myComics.prefs.ignoreFolder = true;
		b = open();
		tap(b, "p1.jpg");
		assertEquals(id, opened(b));
		assertEquals(1, myComics.comicsDb.countAllComics());
	}
}
