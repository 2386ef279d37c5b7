/*
 * Binds each row of a comic cursor to a list row at one of three detail levels set by viewMode: 0
 * shows title, author and the completed icon, 1 adds the last reading date, and 2 adds cover, new
 * flag, creation and first reading dates, archive type, rating and notes icons. getView does its
 * own binding, reading each column by name from the shared cursor after moving it to the row.
 * Widget lookups are cached in a RowHolder kept as the row view's tag, so recycled rows skip
 * findViewById.
 */
package com.bratavik.mycomics;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ComicListAdapter extends SimpleCursorAdapter {

	private Context context;
	private int rowLayout;
	private String cellText;
	private int columnIndex;
	private Bitmap coverBitmap;
	/**
	 * Same cursor handed to the base adapter; getView moves it to each row's position, so its
	 * current row changes with every bound row.
	 */
	public Cursor cursor;
	private int viewMode;
	/**
	 * Holder of the row currently being bound, replaced on each getView call by a new one or by
	 * the tag of a recycled view.
	 */
	RowHolder holder;

	public ComicListAdapter(Context context, int layout, Cursor cursor,
			String[] from, int[] to, int viewmode) {

		super(context, layout, cursor, from, to);
		this.context = context;
		this.cursor = cursor;
		this.rowLayout = layout;
		this.viewMode = viewmode;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			// Create new view for row in list.
			convertView = LayoutInflater.from(context).inflate(rowLayout, null);

			// Create new holder object.
			holder = new RowHolder(this);

			// Store widget references in holder's properties.
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.completedIcon = (ImageView) convertView.findViewById(R.id.ic_1);
			holder.background = (RelativeLayout) convertView.findViewById(R.id.relay);

			// In mode 0 holder.last is never set, so every read of it must stay behind the same
			// mode test, as the one further down does.
			if (viewMode == 1 || viewMode == 2)
				holder.last = (TextView) convertView.findViewById(R.id.last);

			if (viewMode == 2) {
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.newIcon = (ImageView) convertView.findViewById(R.id.comicnew);
				holder.created = (TextView) convertView.findViewById(R.id.created);
				holder.first = (TextView) convertView.findViewById(R.id.first);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.ic_2);
				holder.notesIcon = (ImageView) convertView.findViewById(R.id.ic_3);
				holder.rateIcon = (ImageView) convertView.findViewById(R.id.ic_4);
			}

			// Tagging lets a later getView with this recycled view take its widgets back without
			// searching the layout again.
			convertView.setTag(holder);

		} else {
			// Restore existing view.
			holder = (RowHolder) convertView.getTag();
		}

		cursor.moveToPosition(position);

		// The row whose _id equals the stored comic id gets the cyan tint, and every other row is
		// reset to transparent, since a recycled view may still carry the tint.
		if (cursor.getInt(cursor.getColumnIndex("_id")) == myComics.prefs.comicId) {
			holder.background.setBackgroundColor(context.getResources().getColor(
					R.color.cyantransp));
		} else {
			holder.background.setBackgroundColor(context.getResources().getColor(
					R.color.transparent));
		}

		/*
		 * Get comics title
		 */

		columnIndex = cursor.getColumnIndex("title");
		cellText = cursor.getString(columnIndex);
		holder.title.setText(cellText);

		/*
		 * Get author name
		 */

		columnIndex = cursor.getColumnIndex("author");
		cellText = cursor.getString(columnIndex);
		holder.author.setText(cellText);

		/*
		 * Show series completed icon
		 */

		columnIndex = cursor.getColumnIndex("completed");

		// An invisible icon keeps its space, so the row layout does not shift.
		if (cursor.getString(columnIndex).contains(context.getString(R.string.bd2))) {
			holder.completedIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.completedIcon.setVisibility(View.VISIBLE);
		}

		if (viewMode == 1 || viewMode == 2) {

			/*
			 * Get date of last reading
			 */

			columnIndex = cursor.getColumnIndex("last");
			cellText = cursor.getString(columnIndex);
			holder.last.setText(context.getString(R.string.lb3) + " " + cellText);

		}

		if (viewMode == 2) {

			/*
			 * Get bitmap if exists
			 */
			if (myComics.prefs.useCover) {

				columnIndex = cursor.getColumnIndex("_id");
				// Covers are PNG files named by the comic's id inside coversPath, so id 42 reads
				// coversPath + "42.png".
				coverBitmap = myComics.bitmapLoader.decodeFile(myComics.coversPath
						+ cursor.getInt(columnIndex) + ".png");

				if (coverBitmap != null) {
					holder.cover.setImageBitmap(coverBitmap);
				} else {
					// A null result from the loader falls back to the bundled ic_cover image,
					// decoded afresh for each such row.
					holder.cover.setImageBitmap(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.ic_cover));
				}

			} else {

				// With covers turned off the placeholder is set as the view's background, not as
				// its image bitmap.
				holder.cover.setBackgroundResource(R.drawable.ic_cover);

			}

			columnIndex = cursor.getColumnIndex("new");
			if (cursor.getInt(columnIndex) == 1) {
				holder.newIcon.setVisibility(View.VISIBLE);
			} else {
				holder.newIcon.setVisibility(View.INVISIBLE);
			}

			/*
			 * Get date comic was added
			 */

			columnIndex = cursor.getColumnIndex("created");
			cellText = cursor.getString(columnIndex);
			holder.created.setText(context.getString(R.string.lb1) + " " + cellText);

			/*
			 * Get date of first reading
			 */

			columnIndex = cursor.getColumnIndex("first");
			cellText = cursor.getString(columnIndex);
			holder.first.setText(context.getString(R.string.lb2) + " " + cellText);

			/*
			 * Show comic archive type icon
			 */

			columnIndex = cursor.getColumnIndex("file");
			cellText = cursor.getString(columnIndex);

			// Names ending in .cbr or .cbz hide the type icon; any other name shows it.
			if (cellText.endsWith(".cbr") || cellText.endsWith(".cbz")) {
				holder.typeIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.typeIcon.setVisibility(View.VISIBLE);
			}

			/*
			 * Show star rating icon
			 */

			columnIndex = cursor.getColumnIndex("rate");
			int comicRate = cursor.getInt(columnIndex);

			// Ratings 1 to 5 each pick a matching star drawable; the test below decides whether
			// the icon is shown at all.
			if (comicRate == 1) {
				holder.rateIcon.setBackgroundResource(R.drawable.ic_rated_1);
			} else if (comicRate == 2) {
				holder.rateIcon.setBackgroundResource(R.drawable.ic_rated_2);
			} else if (comicRate == 3) {
				holder.rateIcon.setBackgroundResource(R.drawable.ic_rated_3);
			} else if (comicRate == 4) {
				holder.rateIcon.setBackgroundResource(R.drawable.ic_rated_4);
			} else if (comicRate == 5) {
				holder.rateIcon.setBackgroundResource(R.drawable.ic_rated_5);
			}

			if (comicRate != 0) {
				holder.rateIcon.setVisibility(View.VISIBLE);
			} else {
				holder.rateIcon.setVisibility(View.INVISIBLE);
			}

			/*
			 * Show notes icon if there are notes
			 */

			columnIndex = cursor.getColumnIndex("notes");
			cellText = cursor.getString(columnIndex);

			// An empty notes string hides the notes icon; one or more characters show it.
			if (cellText.length() > 0) {
				holder.notesIcon.setVisibility(View.VISIBLE);
			} else {
				holder.notesIcon.setVisibility(View.INVISIBLE);
			}

		}

		return convertView;
	}

}
