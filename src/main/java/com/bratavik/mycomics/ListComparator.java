package com.bratavik.mycomics;

import java.util.Comparator;

/**
 * Base of the list comparators: besides compare, a rank of one item and an equality test of two.
 */
public abstract class ListComparator implements Comparator {
	public abstract int rank(Object item);

	public abstract boolean isEqual(Object first, Object second);
}
