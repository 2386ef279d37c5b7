/*
 * Copies the brightness seek bar's value into myComics.prefs.brightness once the user lifts the
 * finger, then shows it as a percentage in a toast.
 */
package com.bratavik.mycomics;

import android.widget.SeekBar;

class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {

    final setupActivity activity;

    SeekBarProgressListener(setupActivity svt) {
        activity = svt;
    }

    /**
     * Only the final position is applied; the progress callbacks fired during a drag are left
     * empty.
     */
    public void onStopTrackingTouch(SeekBar arg0) {
        myComics.prefs.brightness = activity.brightnessBar.getProgress();
        // A value of 0 is stored as 1, so the saved brightness is never zero.
        if (myComics.prefs.brightness == 0) {
            myComics.prefs.brightness = 1;
        }
        myComics.toaster.showMessage(activity.getString(R.string.tm2) + " " + myComics.prefs.brightness + " %");
    }

    public void onStartTrackingTouch(SeekBar arg0) {
    }

    public void onProgressChanged(SeekBar sb, int offset, boolean fromUser) {
    }
}
