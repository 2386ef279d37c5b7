package com.bratavik.mycomics;

/**
 * The fields of one comics row that ComicDatabase.updateComic writes. A String left "" and a
 * number left -1 are skipped.
 */
public class ComicRecord {
	public int id;
	public String title, author, created, first, last, completed, notes;
	public float rate;
	public int page, numPages, strip, isNew;

	public ComicRecord() {
		reset();
	}

	/** Sets every field to its skip value. */
	public void reset() {
		title = author = created = first = last = completed = notes = "";
		rate = -1.0F;
		page = numPages = strip = isNew = -1;
	}
}
