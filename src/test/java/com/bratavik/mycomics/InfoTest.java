/*
 * Tests the comic info screen end to end under Robolectric. Each test imports one four-page
 * archive through the database helper. It then opens infoActivity either through the library's
 * long-press row menu or directly with the "id" and "tab" extras. The show tab's text views and
 * the edit tab's fields are compared with the stored row. The small helpers read a view's text,
 * overwrite an editable field and read one column of the comic's row, so a test can check both
 * what the screen shows and what save or discard wrote.
 */
package com.bratavik.mycomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	/**
	 * The file name supplies the title and author that the first test expects to see split apart,
	 * "Title" and "Author".
	 */
	private final File file = TestFiles.storage("comics/Title, Author.cbz");
	private myComicsActivity main;

	/** Starts the app and imports one four-page comic through the app's own code; returns its id. */
	private int comic() throws Exception {
		main = TestFiles.startApp();
		TestFiles.cbz(file, "p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg");
		// The id is read straight after the insert, since lastInsertId reports the most recent row
		// added.
		assertTrue(myComics.comicsDb.addZipComic(file.getParent() + "/", file.getName()));
		return myComics.comicsDb.lastInsertId();
	}

	/** The library's row menu entry (0 info, 1 page details) on the first row. */
	private static infoActivity fromRowMenu(libraryActivity lib, int item) {
		// The listener is called directly for position 0 with a null view, which opens the row
		// menu as an AlertDialog; its item is clicked on the next line.
		lib.getListView().getOnItemLongClickListener().onItemLongClick(lib.getListView(), null, 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		// Runs the click's posted work so the info activity has been started before TestFiles.next
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return TestFiles.next(lib, infoActivity.class).get();
	}

	/** infoActivity with the extras the library gives it. */
	private static infoActivity info(int id, int tab) {
		// Tab 0 opens on the show tab and tab 1 on the edit tab, matching the row menu's two
		// entries.
		Intent in = new Intent().putExtra("id", id).putExtra("tab", tab);
		return Robolectric.buildActivity(infoActivity.class, in).setup().get();
	}

	private static String text(infoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void edit(infoActivity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String column(int id, String name) {
		Cursor c = myComics.comicsDb.queryComicById(id);
		// The row is assumed to exist; the result of moveToFirst is not checked here.
		c.moveToFirst();
		return c.getString(c.getColumnIndex(name));
	}

	private static void page(int id, int page, String completed) {
		ComicRecord r = new ComicRecord();
		// Only id, page and completed are set; the last test shows that an update leaving other
		// fields unset keeps their stored values.
		r.id = id;
		r.page = page;
		r.completed = completed;
		myComics.comicsDb.updateComic(r);
	}

	@Test
	public void rowMenuShowsTheComicAndEditSavesOrDiscards() throws Exception {
		int id = comic();
		main.libraryBtn(null);
		libraryActivity lib = TestFiles.next(main, libraryActivity.class).get();
		infoActivity a = fromRowMenu(lib, 0);
		assertTrue(((Checkable) a.findViewById(R.id.showTab)).isChecked());
		assertEquals("Title", text(a, R.id.tit));
		assertEquals("Author", text(a, R.id.aut));
		assertNotNull(((ImageView) a.findViewById(R.id.coverimg)).getDrawable());
		// The import date is today's date in the default locale format, since the row was created
		// during this run.
		assertEquals(DateFormat.getDateInstance().format(new Date()), text(a, R.id.dimp));
		assertEquals("Never", text(a, R.id.dfir));
		assertEquals("Never", text(a, R.id.dlas));
		assertEquals(a.getString(R.string.if23), text(a, R.id.dcom));
		assertEquals(file.getName(), text(a, R.id.fna));
		assertEquals(file.getParent() + "/", text(a, R.id.fpa));
		// Only the unit is checked, because the size depends on the archive TestFiles builds.
		assertTrue(text(a, R.id.fsi).endsWith(" kb"));
		// Four pages, stored page 0 and nothing read yet give 0.0 percent.
		assertEquals("4", text(a, R.id.npa));
		assertEquals("0", text(a, R.id.apa));
		assertEquals("0.0%", text(a, R.id.pco));

		a.findViewById(R.id.editTab).performClick();
		assertFalse(((Checkable) a.findViewById(R.id.showTab)).isChecked());
		// The edit tab starts with the stored title and author already filled in.
		assertEquals("Title", text(a, R.id.ect));
		assertEquals("Author", text(a, R.id.eca));
		edit(a, R.id.ect, "New title");
		edit(a, R.id.eca, "New author");
		((RatingBar) a.findViewById(R.id.ecr)).setRating(3);
		edit(a, R.id.ecn, "Good");
		// Saving writes every edited field, finishes the activity and shows the tm15 message in
		// the app's own toast layout.
		a.findViewById(R.id.saveButton).performClick();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.tm15),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString());
		assertEquals("New title", column(id, "title"));
		assertEquals("New author", column(id, "author"));
		// The rating bar's 3 stars are stored as the text "3" in the rate column.
		assertEquals("3", column(id, "rate"));
		assertEquals("Good", column(id, "notes"));

		// Entry 1 opens on the edit tab, and the show tab's views are not in the hierarchy until
		// that tab is selected, so tit is null.
		a = fromRowMenu(lib, 1);
		assertTrue(((Checkable) a.findViewById(R.id.editTab)).isChecked());
		assertNull(a.findViewById(R.id.tit));
		a.findViewById(R.id.showTab).performClick();
		assertEquals("New title", text(a, R.id.tit));
		assertEquals(3f, ((RatingBar) a.findViewById(R.id.rba)).getRating(), 0f);
		assertEquals("Good", text(a, R.id.pno));
		a.findViewById(R.id.editTab).performClick();
		edit(a, R.id.ect, "Other");
		// Discard finishes without writing, so the row keeps the title saved before.
		a.findViewById(R.id.discardButton).performClick();
		assertTrue(a.isFinishing());
		assertEquals("New title", column(id, "title"));
	}

	@Test
	public void sizeIsShownInBytesKbMbOrGbAndAMissingFileSaysSo() throws Exception {
		int id = comic();
		// Worked thresholds: 1023 bytes stays in bytes, 1024 bytes is 1.00 kb, 1024 times 1000
		// bytes is 1.00 Mb, and 2048 times 1000 times 1000 bytes is 2.00 Gb, so each unit above kb
		// is 1000 of the one below.
		long[] sizes = {1023, 1024, 1024 * 1000, 2048L * 1000 * 1000};
		String[] shown = {"1023 bytes", "1.00 kb", "1.00 Mb", "2.00 Gb"};
		for (int i = 0; i < sizes.length; i++) {
			// setLength resizes the archive to the exact byte count; a new activity is built each
			// round so the size is read again.
			try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
				f.setLength(sizes[i]);
			}
			assertEquals(shown[i], text(info(id, 0), R.id.fsi));
		}
		file.delete();
		// With both the archive and its cover gone, the size field shows the if14 text and the
		// cover falls back to the ic_cover background with no drawable.
		new File(myComics.coversPath + id + ".png").delete();
		infoActivity a = info(id, 0);
		assertEquals(a.getString(R.string.if14), text(a, R.id.fsi));
		assertNull(((ImageView) a.findViewById(R.id.coverimg)).getDrawable());
		assertEquals(R.drawable.ic_cover,
				shadowOf(a.findViewById(R.id.coverimg).getBackground()).getCreatedFromResId());
	}

	@Test
	public void percentCountsTheMarkedPageAndTheLastPageShowsTheCompletedDate() throws Exception {
		int id = comic();
		// Page index 1 of 4 shows 50.0 percent, so the marked page itself counts as read: (1 + 1)
		// / 4.
		page(id, 1, "");
		assertEquals("50.0%", text(info(id, 0), R.id.pco));
		// Index 3 is the last page, so the percent reads 100% followed by the if16 label and the
		// completed text, and dcom shows that same completed text.
		page(id, 3, "Jan 2, 2025");
		infoActivity a = info(id, 0);
		assertEquals("100%\n(" + a.getString(R.string.if16) + " Jan 2, 2025)", text(a, R.id.pco));
		assertEquals("Jan 2, 2025", text(a, R.id.dcom));
		// apa shows the stored page value as it is.
		assertEquals("3", text(a, R.id.apa));
	}

	@Test
	public void saveWithAnEmptiedFieldStoresItEmptyAndKeepsTheOthers() throws Exception {
		int id = comic();
		ComicRecord r = new ComicRecord();
		r.id = id;
		// Only notes is set, so title and author keep their imported values.
		r.notes = "old note";
		myComics.comicsDb.updateComic(r);
		infoActivity a = info(id, 1);
		assertEquals("old note", text(a, R.id.ecn));
		// An emptied field is saved as an empty string rather than skipped.
		edit(a, R.id.ecn, "");
		a.findViewById(R.id.saveButton).performClick();
		assertEquals("", column(id, "notes"));
		assertEquals("Title", column(id, "title"));
		assertEquals("Author", column(id, "author"));
	}
}
