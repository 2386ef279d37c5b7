package com.bratavik.mycomics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Simple file List adapter. Displays a list of files along with
 * an icon.
 */
public class FileListAdapter extends ArrayAdapter<Object> {

	// adapted files
	private List files;
	// current context
	private Context context;
	// layout resource id
	private int layoutResId;
	// view holder container
	private ViewHolder viewHolder;

	/**
	 * Setup the initial adapter.
	 */
	public FileListAdapter(Context cxt, int rowLayoutId, List objects) {
		super(cxt, rowLayoutId, objects);
		context = cxt;
		files = objects;
		layoutResId = rowLayoutId;
	}

	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row already carries its holder as the tag, so lookups happen only when a row
		// is first inflated.
		if (view == null) {
			// setup new view, set it as the tag
			view = LayoutInflater.from(context).inflate(
					layoutResId, null);
			// create the view holder to get the file icon and name label
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) view.findViewById(R.id.type);
			viewHolder.label = (TextView) view.findViewById(R.id.filename);
			// save viewHolder as new view tag
			view.setTag(viewHolder);
		} else {
			// view not empty, get it from tag
			viewHolder = (ViewHolder) view.getTag();
		}
		// update the file name being displayed
		if (position == 0) {
			// make the updir look better
			viewHolder.label.setText("..");
		} else {
			viewHolder.label.setText(((File) files.get(position)).getName());
		}
		// Position 0 is always the parent entry: it is labelled "..", and it gets the up-dir icon
		// unless its name ends in a comic extension.
		String filename = ((File) files.get(position)).toString();
		filename = filename.toLowerCase();
		// The match ignores case because the path is lowercased; any other name gets the folder
		// icon, plain files included.
		if (filename.endsWith(".cbr") ||
		    filename.endsWith(".jpg") ||
		    filename.endsWith(".cbz")) {
			// valid document file, show it's a comic
			viewHolder.icon.setBackgroundResource(R.drawable.ic_doc);
		} else {
			if (position == 0) {
				// just the updir
				viewHolder.icon.setBackgroundResource(R.drawable.ic_updir);
			} else {
				// folder
				viewHolder.icon.setBackgroundResource(R.drawable.ic_folder);
			}
		}
		return view;
	}
}
