/*
 * Sorts browser entries by name without regard to case, but always puts whatever sits at index 0
 * of the activity's files list ahead of every other entry. The rank and equality hooks return
 * fixed values.
 */
package com.bratavik.mycomics;

import java.io.File;

/**
 * Order by the filename(ignore case), keeping the first
 * entry of the browser's file list on top.
 */
class FileNameComparator extends ListComparator {
	final browserActivity activity;

	FileNameComparator(browserActivity act) {
		super();
		activity = act;
	}

	@Override
	public int rank(Object file) {
		return rankFile((File) file);
	}

	@Override
	public boolean isEqual(Object first, Object second) {
		return isEqualFile((File) first, (File) second);
	}

	@Override
	public int compare(Object first, Object second) {
		return compareFiles((File) first, (File) second);
	}

	public int compareFiles(File first, File second) {
		int val = 0;
		// Index 0 is checked on the first argument before the second, so comparing files[0] with
		// any other file gives -1, and the reverse order gives 1, whatever the names are.
		if (activity.files.indexOf(first) == 0) {
			val = -1;
		} else if (activity.files.indexOf(second) == 0) {
			val = 1;
		} else {
			val = first.getName().compareToIgnoreCase(second.getName());
		}
		return val;
	}

	public boolean isEqualFile(File first, File second) {
		return false;
	}

	public int rankFile(File file) {
		return 0;
	}
}
