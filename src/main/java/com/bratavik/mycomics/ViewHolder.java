package com.bratavik.mycomics;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Initial File List container. Contains the icon and 
 * name(label) for each item in the list.
 */
final class ViewHolder {
	/**
	 * Cached child views, kept as a row's tag so recycled rows skip findViewById.
	 */
	public ImageView icon;
	public TextView label;

	ViewHolder() {
		super();
	}
}
