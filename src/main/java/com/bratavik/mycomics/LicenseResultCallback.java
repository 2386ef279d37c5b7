package com.bratavik.mycomics;

import android.util.Log;

/**
 * Receives the results of the license check.
 */
public class LicenseResultCallback implements com.a.a.a.a.m {
	final LicenseCheckActivity activity;
	
	protected LicenseResultCallback(LicenseCheckActivity act) {
		activity = act;
	}
	
	/**
	 * Check license - allowed, do stuff associated with a successful
	 * license check.
	 */
	@Override
	public void a(int policyReason) {
		Log.i("LICENSE", "allow");
		// The result can arrive after the activity began finishing; nothing is updated then.
		if (activity.isFinishing()) {  // do nothing if it's finishing
			return;
		}
		activity.hideProgress(activity.getString(R.string.allow));
		// These flags are static and shared through the activity class; checkInProgress is cleared
		// in every outcome.
		LicenseCheckActivity.licenseEnabled = true;
		LicenseCheckActivity.checkInProgress = false;
		LicenseCheckActivity.unlicensed = true;
	}

	/**
	 * Check license - not allowed, do stuff associated with a
	 * negative license check.
	 */
	@Override
	public void b(int policyReason) {
		Log.i("LICENSE", "dontAllow");
		if (activity.isFinishing()) {  // do nothing if it's finishing
			return;
		}
		activity.hideProgress(activity.getString(R.string.dont_allow));
		LicenseCheckActivity.licenseEnabled = false;
		LicenseCheckActivity.checkInProgress = false;
		LicenseCheckActivity.unlicensed = true;
		// Dialog id 0 is shown both on a denial and on an error.
		activity.showDialog(0);
	}
	
	/**
	 * Handle a mishap.
	 */
	@Override
	public void c(int errorCode) {
		Log.i("LICENSE", "error: " + errorCode);
        if (activity.isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        LicenseCheckActivity.licenseEnabled = false;
        String.format(activity.getString(R.string.application_error),
                      errorCode);
        LicenseCheckActivity.checkInProgress = false;        
        LicenseCheckActivity.unlicensed = true;
        activity.showDialog(0);
	}

}
