package com.bratavik.mycomics;

import lib.rar.unrar.header.RarFileHeader;

import java.util.Comparator;

/**
 * Orders RAR headers by file name, ignoring case, which sets the page reading order.
 */
class RarEntryNameComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        return compareNames((RarFileHeader)o1, (RarFileHeader)o2);
    }

    public int compareNames(RarFileHeader e1, RarFileHeader e2) {
        return e1.getFileName().compareToIgnoreCase(e2.getFileName());
    }
}
