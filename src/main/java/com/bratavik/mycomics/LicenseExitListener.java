/*
 * Closes LicenseCheckActivity when any button of its dialog is pressed; the button id is ignored.
 */
package com.bratavik.mycomics;

import android.content.DialogInterface;

class LicenseExitListener implements DialogInterface.OnClickListener {

    final LicenseCheckActivity activity;

    LicenseExitListener(LicenseCheckActivity svt) {
        activity = svt;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
