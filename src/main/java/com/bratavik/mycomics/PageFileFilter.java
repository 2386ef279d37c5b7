package com.bratavik.mycomics;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the page images of an image folder: files named .jpg, .jpeg or .bmp, in any case, the
 * same names that make the library scan add a folder.
 */
class PageFileFilter implements FileFilter {
	final Object owner;

	PageFileFilter(Object owner) {
		this.owner = owner;
	}

	public boolean accept(File file) {
		String name = file.getName().toLowerCase();
		return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp"));
	}
}
