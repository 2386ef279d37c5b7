/*
 * Dialog for the library whose menu key closes the activity's menu dialog and is reported as
 * handled. Every other key falls through to the default Dialog handling.
 */
package com.bratavik.mycomics;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

class LibraryKeyDialog extends Dialog
{
	final libraryActivity activity;
	
	LibraryKeyDialog(libraryActivity act, Context context, int theme)
	{
		super(context, theme);
		activity = act;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean eventHandled = false;
		
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MENU:
			activity.menuDialog.dismiss();
			eventHandled = true;
		    break;
		}

		if (!eventHandled)
		{
			eventHandled = super.onKeyDown(keyCode, event);
		}
	    return eventHandled;
	}
}
