/*
 * Handles taps on the button that lowers the right margin: it switches the setup screen to manual
 * margins, lowers setupActivity.rightMargin by one and refreshes the label that shows it.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class RightMarginDecrementListener implements View.OnClickListener {

    final setupActivity activity;

    RightMarginDecrementListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // The manual-margin radio button is checked on every tap, before the limit test, so a tap
        // at the floor still switches to manual margins.
        activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
        activity.currentRadio.setChecked(true);
        // rightMargin drops 1 px per tap while above prefs.minRightMargin, which is its floor.
        if (activity.rightMargin > myComics.prefs.minRightMargin) {
            activity.rightMargin -= 1;
            activity.infoText = (TextView) activity.findViewById(R.id.mt3);
            activity.infoText.setText(activity.getString(R.string.st41) + " " + activity.rightMargin + " px");
        }
    }
}
