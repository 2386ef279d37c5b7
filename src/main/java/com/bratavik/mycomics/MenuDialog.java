package com.bratavik.mycomics;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * Handle the menu key events. If the browser is currently
 * showing the menu, dismiss it(same as pressing the
 * menu-key again).
 */
class MenuDialog extends Dialog {
	final browserActivity activity; // the calling activity

	/**
	 * Constructor,initialize the Dialog.
	 */
	MenuDialog(browserActivity act, Context cxt, int theme) {
		super(cxt, theme);
		activity = act;
	}

	/**
	 * Intercept key events, clear the dialog when the menu
	 * button is pressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle the menu key
		boolean handled = false;
		// Pressing menu while this dialog is showing closes it, like a toggle; other keys keep the
		// default dialog handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			activity.dialog.dismiss();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
