/*
 * Orders RAR file headers by name with case ignored, so a.jpg and A.jpg compare equal; compare
 * casts both arguments to FileHeader.
 */
package com.bratavik.mycomics;

import com.github.junrar.rarfile.FileHeader;

import java.util.Comparator;

class RarEntryNameComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        return compareNames((FileHeader)o1, (FileHeader)o2);
    }

    public int compareNames(FileHeader e1, FileHeader e2) {
        return e1.getFileName().compareToIgnoreCase(e2.getFileName());
    }
}
