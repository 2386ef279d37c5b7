/*
 * Robolectric tests of the library import scan and of what ComicDatabase and the zip and rar
 * readers store and extract. startImport clicks Import and returns the progress dialog, and finish
 * polls myComics.scanning while idling the looper so the scan thread's messages run. The tests
 * check counts, covers, skipped folders, cancelling with Back, folders without pages, how file
 * names become title and author, and page order. zip, rar and block build archives byte by byte so
 * the readers get exactly the given entries and data.
 */
package com.bratavik.mycomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	/** Clicks Import in the library menu and returns the progress dialog. */
	static Dialog startImport(libraryActivity lib) {
		LibraryTest.menu(lib, false, R.id.mImport);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		return progress;
	}

	/** Waits for the scan thread's last message and runs it. */
	static void finish() throws InterruptedException {
		// Polls at most 1000 times, 10 ms apart; the assert fails if the scan is still running
		// after about 10 s.
		for (int i = 0; i < 1000 && myComics.scanning; i++) {
			Thread.sleep(10);
			LibraryTest.idle();
		}
		assertFalse(myComics.scanning);
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String size(String path) throws Exception {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds, decodeStream reads only the size into outWidth and outHeight
		// and returns no bitmap.
		o.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(path)) {
			BitmapFactory.decodeStream(in, null, o);
		}
		return o.outWidth + "x" + o.outHeight;
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
	}

	@Test
	public void importScansStorageAndAddsComicsFoldersAndCovers() throws Exception {
		// Only the two jpg entries count as pages, which gives the X2 in the check below.
		TestFiles.cbz(TestFiles.storage("comics/A, X.cbz"), "2.jpg", "1.jpg", "notes.txt");
		TestFiles.cbr(TestFiles.storage("comics/rar/B - Y.cbr"), "p1.jpg", "p2.jpg", "p3.jpg");
		TestFiles.write(TestFiles.storage("images/1.jpg"), TestFiles.jpg(60, 90, 4));
		TestFiles.write(TestFiles.storage("images/2.jpeg"), TestFiles.jpg(60, 90, 4));
		TestFiles.cbz(TestFiles.storage(".hidden/C.cbz"), "1.jpg");
		TestFiles.cbz(TestFiles.storage("myComics/D.cbz"), "1.jpg");
		TestFiles.write(TestFiles.storage("broken.cbz"), "not a zip".getBytes());
		TestFiles.write(TestFiles.storage("fake.cbr"), "not a rar".getBytes());
		// Turned off so the images folder is added as a comic.
		myComics.prefs.ignoreFolder = false;
		libraryActivity lib = LibraryTest.open();
		Dialog progress = startImport(lib);
		assertEquals(lib.getString(R.string.db7), text(progress, R.id.tit));
		finish();
		assertFalse(progress.isShowing());
		// The two errors are broken.cbz and fake.cbr; .hidden and myComics add nothing, as the
		// titles ABimages show.
		assertEquals("Folder 4 of 4\nComics found: 2 (2 errors)\nImage folders found: 1", text(progress, R.id.texto));
		assertEquals("2 comics and 1 image folders added", toast());
		assertEquals("ABimages", LibraryTest.titles(lib));
		assertEquals("Comics: 2 (2 new)\tFolders: 1 (1 new)", LibraryTest.status(lib));
		String pages = "";
		// For each row, author and page count are appended, and the row's cover png must be
		// 67x102.
		Cursor c = myComics.comicsDb.queryComicsSorted(0);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("_id"));
			pages += c.getString(c.getColumnIndex("author")) + c.getInt(c.getColumnIndex("numpages")) + " ";
			assertEquals("67x102", size(myComics.coversPath + id + ".png"));
		}
		// The images folder has no author in its name, so it gets Unknown author, with its 2
		// pages.
		assertEquals("X2 Y3 Unknown author2 ", pages);

		// A rescan finds nothing new: the tm10 toast shows and the count stays 3, the 2 comics and
		// 1 folder.
		startImport(lib);
		finish();
		assertEquals(lib.getString(R.string.tm10), toast());
		assertEquals(3, myComics.comicsDb.countAllComics());
	}

	@Test
	public void scanStartsAtTheStartFolderSkipsIgnoredImageFoldersAndTakesAnArchiveWithoutJpgPages() throws Exception {
		TestFiles.cbz(TestFiles.storage("start/S, Z.cbz"), "1.jpg");
		TestFiles.write(TestFiles.storage("start/images/1.jpg"), TestFiles.jpg(60, 90, 4));
		TestFiles.cbz(TestFiles.storage("start/P.cbz"), "1.png");
		TestFiles.cbz(TestFiles.storage("other/O.cbz"), "1.jpg");
		// The scan starts at startDir, so other/O.cbz is never seen.
		myComics.prefs.startDir = TestFiles.storage("start").getPath();
		libraryActivity lib = LibraryTest.open();
		startImport(lib);
		finish();
		assertEquals("2 comics and 0 image folders added", toast());
		// P.cbz, whose only entry is a png, is still added; the images folder under start adds
		// nothing.
		assertEquals("PS", LibraryTest.titles(lib));
	}

	@Test
	public void backCancelsTheScanAndALaterScanFinishesIt() throws Exception {
		TestFiles.cbz(TestFiles.storage("scan/a.cbz"), "1.jpg");
		TestFiles.cbz(TestFiles.storage("scan/b.cbz"), "1.jpg");
		myComics.prefs.startDir = TestFiles.storage("scan").getPath();
		libraryActivity lib = LibraryTest.open();
		// Holding the database keeps the scan thread at its first comic until Back is pressed.
		SQLiteDatabase db = myComics.comicsDb.getWritableDatabase();
		db.beginTransaction();
		Dialog progress = startImport(lib);
		// Back, pressed and released on the progress dialog, cancels the scan.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		db.endTransaction();
		finish();
		// After cancelling, the dialog title shows db37 and exactly one comic was added.
		assertEquals(lib.getString(R.string.db37), text(progress, R.id.tit));
		assertEquals(1, LibraryTest.titles(lib).length());
		startImport(lib);
		finish();
		// A later scan adds the comic that was left, giving ab.
		assertEquals("ab", LibraryTest.titles(lib));
	}

	@Test
	public void folderWithoutPagesOrThatCannotBeListedIsAddedWithoutACover() throws Exception {
		TestFiles.startApp();
		TestFiles.storage("empty").mkdirs();
		String pages = "";
		for (String dir : new String[] { "empty", "gone" }) {
			// The empty folder stores 0 pages and the folder gone, which does not exist, stores
			// -1; neither gets a cover.
			myComics.comicsDb.addFolder(TestFiles.storage(dir).getPath() + "/", dir);
			int id = myComics.comicsDb.lastInsertId();
			Cursor c = LibraryTest.row(id);
			pages += c.getInt(c.getColumnIndex("numpages")) + " ";
			assertFalse(new File(myComics.coversPath + id + ".png").exists());
		}
		assertEquals("0 -1 ", pages);
	}

	@Test
	public void titleAndAuthorComeFromTheFileNameInEachFormat() throws Exception {
		TestFiles.startApp();
		// Each case holds the nameAlbum mode, the file name, the title and the author. Mode 0
		// splits at a comma or at " - ", so Spider-Man stays whole; mode 1 reads author first;
		// mode 2 keeps the whole name as the title and takes the author from the parent folder,
		// Auth6 for case 6.
		String[][] cases = { { "0", "T, A.cbz", "T", "A" }, { "0", "T - A.cbz", "T", "A" },
				{ "0", "Spider-Man, Lee.cbz", "Spider-Man", "Lee" }, { "0", "Solo.cbz", "Solo", "Unknown author" },
				{ "1", "A, T.cbz", "T", "A" }, { "1", "Solo.cbz", "Unknown title", "Solo" },
				{ "2", "T, A.cbz", "T, A", "Auth6" } };
		for (int i = 0; i < cases.length; i++) {
			myComics.prefs.nameAlbum = Integer.parseInt(cases[i][0]);
			// Each file gets its own folder, Auth plus the case index.
			File f = TestFiles.cbz(TestFiles.storage("Auth" + i + "/" + cases[i][1]), "1.jpg");
			assertTrue(myComics.comicsDb.addZipComic(f.getParent() + "/", f.getName()));
			Cursor c = myComics.comicsDb.queryComicById(myComics.comicsDb.lastInsertId());
			c.moveToFirst();
			assertEquals(cases[i][1], cases[i][2] + "|" + cases[i][3],
					c.getString(c.getColumnIndex("title")) + "|" + c.getString(c.getColumnIndex("author")));
		}
	}

	@Test
	public void eachReaderTakesTheJpgEntriesInNameOrderReversedRightToLeft() throws Exception {
		TestFiles.startApp();
		// Page widths 40, 50, 80 and 70 show the order. Left to right gives a.JPG (50), B.jpg
		// (40), c.jpg (70): case is ignored, .JPG counts, c.png is skipped. Right to left reverses
		// this to 70, 40, 50.
		String[] names = { "B.jpg", "a.JPG", "c.png", "c.jpg" };
		byte[][] pages = { TestFiles.jpg(40, 60, 2), TestFiles.jpg(50, 60, 2), TestFiles.jpg(80, 60, 2),
				TestFiles.jpg(70, 60, 2) };
		File zip = zip(TestFiles.storage("z.cbz"), names, pages);
		File rar = rar(TestFiles.storage("r.cbr"), names, pages);
		for (int pass = 0; pass < 2; pass++) {
			myComics.prefs.leftToRight = pass == 0;
			String expected = pass == 0 ? "50x60 40x60 70x60 " : "70x60 40x60 50x60 ";
			// The comic id names the extracted files tmpPath + id + "_" + page + ".jpg"; the rar
			// pass uses 10 + pass, so its files never overwrite the zip pass's.
			myComics.prefs.setComicId(pass);
			assertTrue(myComics.zipReader.openZip(zip));
			assertEquals(3, myComics.zipReader.getPageCount(zip.getPath()));
			String got = "";
			for (int i = 0; i < 3; i++)
				got += myComics.zipReader.extractPage(i) ? size(myComics.tmpPath + pass + "_" + i + ".jpg") + " " : "-";
			myComics.zipReader.closeZip();
			assertEquals("zip", expected, got);
			myComics.prefs.setComicId(10 + pass);
			assertTrue(myComics.rarReader.openRar(rar));
			assertEquals(3, myComics.rarReader.getPageCount());
			got = "";
			for (int i = 0; i < 3; i++)
				got += myComics.rarReader.extractPage(i) ? size(myComics.tmpPath + (10 + pass) + "_" + i + ".jpg") + " " : "-";
			myComics.rarReader.closeRar();
			assertEquals("rar", expected, got);
		}
	}

	/**
	 * Entries are written in the given order, each with its given data.
	 */
	static File zip(File file, String[] names, byte[][] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < names.length; i++) {
				zip.putNextEntry(new ZipEntry(names[i]));
				zip.write(data[i]);
			}
		}
		return TestFiles.write(file, bytes.toByteArray());
	}

	/** A RAR 4 archive of stored entries, as TestFiles.cbr makes, but with the given page data. */
	static File rar(File file, String[] names, byte[][] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Signature and one block with six zero bytes, then a block for each entry followed by its
		// raw data, then an end block with no fields.
		out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 });
		out.write(block(0x73, 0, new byte[6]));
		for (int i = 0; i < names.length; i++) {
			byte[] name = names[i].getBytes("US-ASCII");
			CRC32 crc = new CRC32();
			crc.update(data[i]);
			// The 25 bytes are the fixed fields before the name, 4+4+1+4+4+1+1+2+4: the data
			// length twice, the CRC32 of the data, the name length and more.
			ByteBuffer f = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
			f.putInt(data[i].length).putInt(data[i].length).put((byte) 2).putInt((int) crc.getValue())
					.putInt(0x21000000).put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
			out.write(block(0x74, 0x8000, f.array()));
			out.write(data[i]);
		}
		out.write(block(0x7b, 0x4000, new byte[0]));
		return TestFiles.write(file, out.toByteArray());
	}

	static byte[] block(int type, int flags, byte[] fields) {
		// A 7-byte header (CRC slot, type, flags, total size) and then the fields; a block with no
		// fields is 7 bytes and stores size 7.
		ByteBuffer b = ByteBuffer.allocate(7 + fields.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + fields.length)).put(fields);
		CRC32 crc = new CRC32();
		// The CRC32 covers every byte after the two-byte slot; its low 16 bits are then written
		// into that slot at offset 0.
		crc.update(b.array(), 2, b.capacity() - 2);
		return b.putShort(0, (short) crc.getValue()).array();
	}
}
