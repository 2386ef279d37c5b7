package com.bratavik.mycomics;

/**
 * Counts the pages of an image folder for the database; it accepts exactly the files that the
 * canvas loads as pages.
 */
class ComicFileFilter extends PageFileFilter {
	ComicFileFilter(ComicDatabase db) {
		super(db);
	}
}
