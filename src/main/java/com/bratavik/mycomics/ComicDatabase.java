package com.bratavik.mycomics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One row per comic or folder: type 0 is cbz, 1 is cbr, 2 is a folder, and new 1 marks an unopened
 * entry. openDatabase must run before any query. The shared cursor and count fields are
 * overwritten by every call.
 */
public class ComicDatabase extends SQLiteOpenHelper {
	
	private final String createTableSql = 
		"CREATE TABLE comics " +
		"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
		"path TEXT, file TEXT, type INTEGER, title TEXT, author TEXT, created TEXT, first TEXT, " + 
		"last TEXT, completed TEXT, rate INTEGER, page INTEGER, numpages INTEGER, strip INTEGER, " +
		"new INTEGER, notes TEXT);";
	private String title, author, createdDate, dateText;
	private int count;
	private File comicFile;
	private SQLiteDatabase database = null;
	private Cursor cursor;
	private Context context;
	
	/** 
	 * Constructor for the custom Database class. 
	 */
	public ComicDatabase(Context context) {
		// Raising the version runs onUpgrade, which drops the table and every stored row.
		super(context, "mycomics.db", null, 1);
		this.context = context;
	}

	
	/** 
	 * Creates the database table to store comics. 
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS comics");
		onCreate(db);
	}
	
	/** 
	 * Open comic database. 
	 */
	public boolean openDatabase() {
		try {
			database = getWritableDatabase();
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "openDataBase()=" + ex);
		}
		// Returns false when opening failed; the failure is also logged.
		return database != null;
	}


	/** 
	 * Close database. 
	 */
	public void closeDatabase() {
		try {
			database.close();
			if (cursor != null) cursor.close();
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "closeDatabase()=" + ex);
		}	}


	/** 
	 * Deletes all comics in database. 
	 */
	public void deleteAllComics() {
		try {
			database.execSQL("DELETE FROM comics");
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "deleteDataBase()=" + ex);
		}
	}


	/** 
	 * Escape SQL files with apostrophies. 
	 */
	private String escapeSql(String raw) {
		// Doubling quotes lets a value sit inside a '...' literal, e.g. O'Neil becomes O''Neil.
		return raw.replaceAll("'", "''");
	}
	
	
	/** 
	 * Returns true if there are no comics in database. 
	 */
	public boolean isEmpty() {
		// A failed query counts as zero, so this also reports true on error.
		return countAllComics() < 1 ? true : false;
	}


	/** 
	 * Count total number of records in database. 
	 */
	public int countAllComics() {
		try {
			cursor = database.rawQuery("SELECT * FROM comics", null);
			count = cursor.getCount();
			cursor.close();
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "getAllComics()=" + ex);
			return 0;
		}
		
		return count;
	}

	

	/** 
	 * Count comics (cbz and cbr). 
	 */
	public int countComics() {
		try {
			cursor = database.rawQuery("SELECT * FROM comics WHERE type == 0 OR type == 1", null);
			count = cursor.getCount();
			cursor.close();
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "getComics()=" + ex);
			return 0;
		}
		
		return count;
	}
		
	
	/** 
	 * Count new comics (cbz and cbr). 
	 */
	public int countNewComics() {
		try {
			cursor = database.rawQuery(
				"SELECT * FROM comics WHERE ( type == 0 AND new == 1 ) OR ( type == 1 AND new == 1 )", 
			null);
			count = cursor.getCount();
			cursor.close();
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "getNewComics()=" + ex);
			return 0;
		}
		
		return count;
	}	
	
	/** 
	 * Count folders (type == 2). 
	 */
	public int countFolders() {
		try {
			cursor = database.rawQuery("SELECT * FROM comics WHERE type == 2", null);
			count = cursor.getCount();
			cursor.close();
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "getFolders()=" + ex);
			return 0;
		}
		
		return count;
	}
	

	/** 
	 * Count new folders (type == 2 && new == 1). 
	 */
	public int countNewFolders() {
		try {
			cursor = database.rawQuery("SELECT * FROM comics WHERE type == 2 AND new == 1", null);
			count = cursor.getCount();
			cursor.close();
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "getNewFolder()=" + ex);
			return 0;
		}
		
		return count;
	}

	
	/** 
	 * Return a cursor to access DB sorted in certain order. 
	 */
	public Cursor queryComicsSorted(int sortOrder) {		
		String temp = null;
		
		// The returned cursor is also kept in the shared field, so the next query replaces it and
		// closeDatabase closes whichever is current.
		switch (sortOrder) {
		case 0: temp = "SELECT * FROM comics ORDER BY title COLLATE NOCASE"; break;
		case 1: temp = "SELECT * FROM comics ORDER BY author COLLATE NOCASE"; break;
		// created holds formatted date text, so this orders by string value.
		case 2: temp = "SELECT * FROM comics ORDER BY created DESC"; break;
		case 3: temp = "SELECT * FROM comics ORDER BY last"; break;
		case 4: temp = "SELECT * FROM comics ORDER BY rate DESC"; break;
		case 5: temp = "SELECT * FROM comics ORDER BY path"; break;
		case 6: temp = "SELECT * FROM comics ORDER BY type"; break;
		}
		
		try {
			cursor = database.rawQuery(temp, null);
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "getAllComics()=" + ex);
			return null;
		}
		
		return cursor;
		
	}

	
	/** 
	 * Return a cursor for the comic with the given _id. 
	 */
	public Cursor queryComicById(int id){
		
		try {
			cursor = database.rawQuery("SELECT * FROM comics WHERE _id == '" + id + "'", null);
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "getComics()=" + ex);
			return null;
		}
		
		return cursor;
	
	}

	
	/** 
	 * Get _id of the last row inserted. 
	 */
	public int lastInsertId() {
		int mInt;
		
		try {
			// last_insert_rowid is per connection and returns the _id of this connection's latest
			// successful INSERT.
			cursor = database.rawQuery("Select last_insert_rowid()", null);
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex("last_insert_rowid()"));
			cursor.close();
			mInt = count;
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "getLastId()=" + ex);
			return 0;
		}
		
		return mInt;
	}
	

	/** 
	 * Returns true if file name exists in database at given path. 
	 */
	public boolean existsAtPathAndFile(String path, String file) {
		String mPath, mFile;
		boolean found = false;

		mPath = escapeSql(path);
		mFile = escapeSql(file);
		
		try {
			cursor = database.rawQuery("SELECT * FROM comics WHERE " + 
				"path == '" + mPath + "' AND file == '" + mFile + "'", null);
			count = cursor.getCount();
			cursor.close();
			
			// Duplicate rows also count as found.
			if (count >= 1) {
				found = true;
			} else {
				found = false;
			}
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "searchPathandName()=" + ex);
		}
		
		return found;
	}


	/** 
	 * Returns true if path exists in database. 
	 */
	public boolean existsAtPath(String path) {
		String mPath;
		boolean found = false;

		mPath = escapeSql(path);
		
		try {
			cursor = database.rawQuery("SELECT * FROM comics WHERE " + 
				"path == '" + mPath + "'", null);
			count = cursor.getCount();
			cursor.close();
			
			if (count >= 1) {
				found = true;
			} else {
				found = false;
			}
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "searchPath=" + ex);
		}
		
		return found;
	}

	
	/** 
	 * Returns the _id of a comic in DB by path and file name, or -1 if not found. 
	 */
	public int findIdAtPathAndFile(String path, String file) {
		String mPath, mFile;
		int mInt = -1;

		mPath = escapeSql(path);
		mFile = escapeSql(file);
		
		try {
			cursor = database.rawQuery("SELECT * FROM comics WHERE " + 
				"path == '" + mPath + "' AND file == '" + mFile + "'", null);
			count = cursor.getCount();
			
			if (count < 1) {
				cursor.close();
			} else {
				// With duplicate rows the first returned row's _id is used.
				cursor.moveToFirst();
				mInt = cursor.getInt(cursor.getColumnIndex("_id"));
				cursor.close();
			}
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "searchPathandName()=" + ex);
			return -1;
		}

		return mInt;
	}

	
	/** 
	 * Returns the _id of a comic in DB by path, or -1 if not found. 
	 */
	public int findIdAtPath(String path) {
		String mPath;
		int mInt = -1;
		
		mPath = escapeSql(path);
		
		try {
			cursor = database.rawQuery("SELECT * FROM comics WHERE " + 
				"path == '" + mPath + "' ", null);
			count = cursor.getCount();
			
			if (count < 1) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				mInt = cursor.getInt(cursor.getColumnIndex("_id"));
				cursor.close();
			}
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "searchPathandName()=" + ex);
			return -1;
		}

		return mInt;
	}


	/** 
	 * Add a folder (handle). 
	 */
	public void addFolder(String path, String file) {
		String mPath, mFile;
		title = file;
		author = context.getString(R.string.bd1); 
		createdDate = DateFormat.getDateInstance().format(new Date());
		dateText = context.getString(R.string.bd2);
		
		// Count the comic files inside the folder
		ComicFileFilter filter = new ComicFileFilter(this);
		File[] comicFiles = null;
		File folder = new File(path);
		try {
			// For folders the number of matching comic files is stored in numpages; -1 means
			// listing was denied or failed (listFiles gives null).
			comicFiles = folder.listFiles(filter);
			count = (comicFiles == null) ? -1 : comicFiles.length;
		} catch(SecurityException ex) {
			Log.v("comicsDataBase", "addFolder()=" + ex);
			count = -1;
		}
		
		mPath = escapeSql(path);
		mFile = escapeSql(file);
		title = escapeSql(title);
		author = escapeSql(author);		
		try {
			database.execSQL(
				"INSERT INTO comics " +
				"(path, file, type, title, author, created, first, last, completed, rate, page, " +
				"numpages, strip, new, notes) VALUES " + 
				"('" + mPath + "', '" + mFile + "', 2, '" + title + "', '" + author + "', '" + 
				createdDate + "', '" + dateText + "', '" + dateText + "', '" + 
				dateText + "', 0, 0, '" + count + "', 0, 1, '')"
			);
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "addFolder()=" + ex);
		}

		// Must run right after the INSERT so the cover file name uses this row's _id. A folder
		// without pages, or one that could not be listed, gets no cover.
		String coverPath = myComics.comicsDb.lastInsertId() + ".png";
		if (comicFiles != null && comicFiles.length > 0
				&& !(new File(myComics.coversPath + coverPath).exists())) {
			Bitmap temp;
			temp = myComics.bitmapLoader.decodeScaledBounded(
				comicFiles[0].getAbsolutePath(),  // Absolute path to image
				67,  // cover width
				102   // cover height
			);
			if (temp != null) {
				myComics.bitmapLoader.saveScaledBitmap(
					1,    // jpeg
					temp,  // input bitmap
					myComics.coversPath + coverPath,   // path of new small bitmap
					67, 102);
			}
		}
		
	}
	
	
	/** 
	 * Add a cbz or cbr. 
	 */
	public boolean addComic(String path, String file) {
		String mPath, mFile;
		int mInt;
		boolean inserted = false;
		
		// Check for correct file
		try {
			// Strips everything from the first ".cb", e.g. "Batman, Miller.cbz" becomes "Batman,
			// Miller". A name without ".cb" makes indexOf return -1, substring throws and nothing
			// is inserted.
			dateText = file.substring(0, file.indexOf(".cb"));
		} catch (IndexOutOfBoundsException ex) {
			return false;
		}
		
		// Code block to extract proper titles and author names
		String name = context.getString(R.string.bd3);
		String authorName = context.getString(R.string.bd1);
		
		// Format 0 reads "title, author" and format 1 reads "author, title". A comma wins over a
		// hyphen, and the split is at the first occurrence.
		if ((myComics.prefs.nameAlbum == 0 || myComics.prefs.nameAlbum == 1) && 
			(dateText.contains(",") || dateText.contains("-"))) {
			if (dateText.contains(",")) {
				name = dateText.substring(0, dateText.indexOf(",")).trim();
				authorName = dateText.substring(dateText.indexOf(",") + 1, dateText.length()).trim();
			}
			else if (dateText.contains("-")) {
				name = dateText.substring(0, dateText.indexOf("-")).trim();
				authorName = dateText.substring(dateText.indexOf("-") + 1, dateText.length()).trim();
			}
			if (myComics.prefs.nameAlbum == 0) {
				title = name;
				author = authorName;
			}
			if (myComics.prefs.nameAlbum == 1) {
				title = authorName;
				author = name;
			}
		}
		
		// With no separator, format 0 uses the whole name as title and format 1 uses it as author,
		// with the default string filling the other field.
		if (!(dateText.contains(",")) && !(dateText.contains("-"))) {
			if (myComics.prefs.nameAlbum == 0) {
				title = dateText;
				author = authorName;
			}
			if (myComics.prefs.nameAlbum == 1) {
				author = dateText;
				title = name;
			}
		}
		
		// Format 2 takes the author from the parent folder, so comicFile must be set before this
		// call.
		if (myComics.prefs.nameAlbum == 2) {
			title = dateText;
			author = comicFile.getParentFile().getName();
		}
		
		createdDate = DateFormat.getDateInstance().format(new Date());
		dateText = context.getString(R.string.bd2);
		mPath = escapeSql(path);
		mFile = escapeSql(file);
		title = escapeSql(title);
		author = escapeSql(author);
		// Only a .cbz suffix gives type 0; every other name is stored as 1.
		mInt = file.endsWith(".cbz") ? 0 : 1;

		try {
			// numpages comes from count, which the caller must have set to the page count
			// beforehand.
			database.execSQL(
				"INSERT INTO comics " +
				"(path, file, type, title, author, created, first, last, completed, rate, page, " +
				"numpages, strip, new, notes) VALUES " + 
				"('" + mPath + "', '" + mFile + "', '" + mInt + "', '" + title + "', '" + author + "', '" + 
				createdDate + "', '" + dateText + "', '" + dateText + "', '" + 
				dateText + "' , 0, 0, '" + count + "', 0, 1, '')"
			);
			inserted = true;
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "addComic()=" + ex);
			inserted = false;
		}
		
		return inserted;
		
	}


	/** 
	 * Open the cbz with the ZIP reader, add the comic and save its cover. 
	 */
	public boolean addZipComic(String path, String file) {
		boolean inserted = false;
		
		// comicFile and count are both set before addComic because it reads them.
		comicFile = new File(path + file);
		if (myComics.zipReader.openZip(comicFile)) {
			count = myComics.zipReader.getPageCount(path + file);
			if (addComic(path, file)) {
				// The cover is saved under the new row's _id before the handle is closed.
				myComics.zipReader.extractCover(lastInsertId());
				myComics.zipReader.closeZip();
				inserted = true;
			} else {
				myComics.zipReader.closeZip();
			}
		}
		
		return inserted;
	}
	

	/** 
	 * Open the cbr with the RAR reader, add the comic and save its cover. 
	 */
	public boolean addRarComic(String path, String file) {
		boolean inserted = false;
		
		comicFile = new File(path + file);
		if (myComics.rarReader.openRar(comicFile)) {
			count = myComics.rarReader.getPageCount();			
			if (addComic(path, file)) {
				myComics.rarReader.extractCover(lastInsertId());
				myComics.rarReader.closeRar();
				inserted = true;
			} else {
				myComics.rarReader.closeRar();
			}
		}
		
		return inserted;
	}
	
	
	/** 
	 * Edit comic info in database. 
	 */
	public boolean updateComic(ComicRecord r) {
		// Builds a SET list only from fields that differ from their skip values (-1 for numbers),
		// with values bound as parameters rather than escaped. If every field is skipped the
		// statement has no assignments, SQLite rejects it and false is returned.
		boolean edited= false;
		List<Object> args = new ArrayList<Object>();
		
		// Begin SQL statement
		dateText = "UPDATE comics SET ";
		
		// Build the SQL update statement field by field
		boolean comma = false;
		if (r.title != "") {
			comma = true;  // activate commas
			dateText = dateText + "title = ? ";
			args.add(r.title);
		}
		if (r.author != "") {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "author = ? ";
			args.add(r.author);
		}
		if (r.created != "") {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "created = ? ";
			args.add(r.created);
		}
		if (r.first != "") {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "first = ? ";
			args.add(r.first);
		}
		if (r.last != "") {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "last = ? ";
			args.add(r.last);
		}
		if (r.completed != "") {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "completed = ? ";
			args.add(r.completed);
		}
		if (r.rate != -1.0F) {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "rate = ? ";
			args.add(String.valueOf(r.rate));
		}
		if (r.page != -1) {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "page = ? ";
			args.add(String.valueOf(r.page));
		}
		if (r.numPages != -1) {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "numpages = ? ";
			args.add(String.valueOf(r.numPages));
		}
		if (r.strip != -1) {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "strip = ? ";
			args.add(String.valueOf(r.strip));
		}
		if (r.isNew != -1) {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "new = ? ";
			args.add(String.valueOf(r.isNew));
		}
		if (r.notes != "") {
			if (comma) {
				dateText = dateText + ", ";
			}
			comma = true;
			dateText = dateText + "notes = ? ";
			args.add(r.notes);
		}
		// Each assignment ends in a space, which keeps WHERE separated.
		dateText += "WHERE _id = ?";
		args.add(String.valueOf(r.id));
		
		try {
			database.execSQL(dateText, args.toArray());
			edited = true;
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "editComic()=" + ex);
			edited = false;
		}
		
		return edited;
	}


	/** 
	 * Delete a comic from DB using _id. 
	 */
	public boolean deleteComic(int id) {
		boolean deleted;
		
		try {
			// The quoted id still matches because _id has integer affinity.
			database.execSQL("DELETE FROM comics WHERE _id =='" + id + "'");
			deleted = true;
		} catch (SQLiteException ex) {
			Log.v("comicsDataBase", "deleteComic()=" + ex);
			deleted = false;
		}
		
		return deleted;
	}


	/** 
	 * Update a record for a new comic. 
	 */
	public boolean insertBlankComic(int id) {
		// Overwrites the shared myComics.readingState, discarding whatever it held.
		boolean updated;
		
		dateText = context.getString(R.string.bd2);
		// Update entire record
		myComics.readingState.reset();
		myComics.readingState.id = id;
		myComics.readingState.completed = dateText;  // completed
		myComics.readingState.first = dateText;  // first open
		myComics.readingState.last = dateText;  // last open
		myComics.readingState.page = 0;  // page
		myComics.readingState.isNew = 1;  // new
		// 0.0 differs from the -1 skip value, so the rating is reset to zero.
		myComics.readingState.rate = 0.0F;  // rate
		myComics.readingState.strip = 0;  // strip
		myComics.readingState.notes = "";  // notes
		updated = updateComic(myComics.readingState);

		return updated;
	}

		
}
