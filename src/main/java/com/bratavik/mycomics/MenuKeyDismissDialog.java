/*
 * A dialog that, on the menu key, dismisses the given activity's menuDialog and consumes the key;
 * other keys get the default handling.
 */
package com.bratavik.mycomics;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

class MenuKeyDismissDialog extends Dialog {

	final helpActivity activity;
	
	MenuKeyDismissDialog(helpActivity a, Context context, int theme) {
		super(context, theme);
		activity=a;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			activity.menuDialog.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
