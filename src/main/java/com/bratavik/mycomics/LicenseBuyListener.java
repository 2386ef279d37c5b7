package com.bratavik.mycomics;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The unlicensed dialog's buy button: opens the store listing of the full edition.
 */
class LicenseBuyListener implements DialogInterface.OnClickListener {
	final LicenseCheckActivity activity;

	LicenseBuyListener(LicenseCheckActivity act) {
		activity = act;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
