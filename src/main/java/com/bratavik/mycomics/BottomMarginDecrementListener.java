/*
 * Handles taps on the button that lowers the bottom margin: it switches the setup screen to manual
 * margins, lowers setupActivity.bottomMargin by one and refreshes the label that shows it.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class BottomMarginDecrementListener implements View.OnClickListener {

    final setupActivity activity;

    BottomMarginDecrementListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // The manual-margin radio button is checked on every tap, before the limit test, so a tap
        // at the floor still switches to manual margins.
        activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
        activity.currentRadio.setChecked(true);
        // bottomMargin drops 1 px per tap while above prefs.minBottomMargin, which is its floor.
        if (activity.bottomMargin > myComics.prefs.minBottomMargin) {
            activity.bottomMargin -= 1;
            activity.infoText = (TextView) activity.findViewById(R.id.mt4);
            activity.infoText.setText(activity.getString(R.string.st42) + " " + activity.bottomMargin + " px");
        }
    }
}
