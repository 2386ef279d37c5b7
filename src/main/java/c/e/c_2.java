package c.e;

import java.util.Comparator;

/**
 * Base of the list comparators: besides compare, a rank of one item and an equality test of two.
 */
public abstract class c_2 implements Comparator {
	public abstract int a(Object item);

	public abstract boolean a(Object first, Object second);
}
