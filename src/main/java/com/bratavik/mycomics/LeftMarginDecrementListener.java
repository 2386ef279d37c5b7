/*
 * Handles taps on the button that lowers the left margin: it switches the setup screen to manual
 * margins, lowers setupActivity.leftMargin by one and refreshes the label that shows it.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class LeftMarginDecrementListener implements View.OnClickListener {

    final setupActivity activity;

    LeftMarginDecrementListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // The manual-margin radio button is checked on every tap, before the limit test, so a tap
        // at the floor still switches to manual margins.
        activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
        activity.currentRadio.setChecked(true);
        // leftMargin drops 1 px per tap while above prefs.minLeftMargin, which is its floor.
        if (activity.leftMargin > myComics.prefs.minLeftMargin) {
            activity.leftMargin -= 1;
            activity.infoText = (TextView) activity.findViewById(R.id.mt1);
            activity.infoText.setText(activity.getString(R.string.st39) + " " + activity.leftMargin + " px");
        }
    }
}
