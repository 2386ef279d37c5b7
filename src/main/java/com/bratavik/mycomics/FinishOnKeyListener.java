package com.bratavik.mycomics;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Finish the activity when any key is pressed in the dialog.
 */
class FinishOnKeyListener implements DialogInterface.OnKeyListener {
	final LicenseCheckActivity activity;

	FinishOnKeyListener(LicenseCheckActivity act) {
		activity = act;
	}
	
	public boolean onKey(DialogInterface dialog, int keyCode,
						 KeyEvent event) {
		Log.i("License", "Key Listener");
		// Any key, back included, closes the activity; returning true stops the dialog handling
		// it.
		activity.finish();
		return true;  // consume all key presses
	}
}
