package common.util;

import java.util.ArrayList;

/**
 * A growable list: archive entries for the readers, folders for the scan and the browser, points
 * for the canvas.
 */
public class FileList<E> extends ArrayList<E> {
}
