/*
 * Dialog whose back key, while myComics.scanning is set, raises the shared myComics.cancelScan
 * flag before the normal back handling runs; owner is only stored.
 */
package com.bratavik.mycomics;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

class BackKeyDialog extends Dialog {
	final ProgressHelper owner;

	BackKeyDialog(ProgressHelper owner, Context context, int theme) {
		super(context, theme);
		this.owner = owner;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myComics.scanning) {
				myComics.cancelScan = true;
			}
		}

		return super.onKeyDown(keyCode, e);
	}
}
