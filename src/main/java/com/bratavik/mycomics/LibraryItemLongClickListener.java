/*
 * Long-press handler for library rows. It opens the item menu for the pressed position and returns
 * true so the long press is consumed.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.AdapterView;

class LibraryItemLongClickListener implements AdapterView.OnItemLongClickListener 
{
	final libraryActivity activity;
	
	LibraryItemLongClickListener(libraryActivity act)
	{
		activity = act;
	}
	
	public boolean onItemLongClick(final AdapterView<?> par, final View view, int pos, final long id) 
	{
		activity.showItemMenu(pos);
		return true;
	}
}
