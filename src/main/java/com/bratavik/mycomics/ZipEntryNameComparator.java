/*
 * Orders ZIP entries by name with case ignored; compare casts both arguments to ZipEntry.
 */
package com.bratavik.mycomics;

import java.util.Comparator;
import java.util.zip.ZipEntry;

class ZipEntryNameComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        return compareNames((ZipEntry)o1, (ZipEntry)o2);
    }

    public int compareNames(ZipEntry e1, ZipEntry e2) {
        return e1.getName().compareToIgnoreCase(e2.getName());
    }
}
