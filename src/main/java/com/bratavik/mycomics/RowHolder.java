package com.bratavik.mycomics;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Cached child views of one library row, kept as the row's tag. Which fields are set depends on
 * the adapter's view mode.
 */
final class RowHolder {
	final ComicListAdapter adapter;
	TextView title, author, last, created, first;
	ImageView completedIcon, cover, newIcon, typeIcon, notesIcon, rateIcon;
	RelativeLayout background;

	RowHolder(ComicListAdapter adapter) {
		this.adapter = adapter;
	}
}
