package com.bratavik.mycomics;

import android.view.View;

/**
 * Handle the OnClick events for the browser dialog.
 */
class BrowserSetFolderClickListener implements View.OnClickListener {
	final browserActivity activity;

	BrowserSetFolderClickListener(browserActivity act) {
		activity = act;
	}

	/**
	 * Close the dialog and use the search path as the
	 * start directory.
	 */
	public void onClick(View view) {
		activity.dialog.dismiss();
		// Only the in-memory value changes; it is stored when savePrefs runs later.
		myComics.prefs.startDir = myComics.prefs.searchPath;
		myComics.toaster.showMessage(activity.getString(R.string.tm22));
	}

}
