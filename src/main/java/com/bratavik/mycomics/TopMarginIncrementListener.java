/*
 * Handles taps on the button that raises the top margin: it switches the setup screen to manual
 * margins, raises setupActivity.topMargin by one and refreshes the label that shows it.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class TopMarginIncrementListener implements View.OnClickListener {

    final setupActivity activity;

    TopMarginIncrementListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // The manual-margin radio button is checked on every tap, before the limit test, so a tap
        // at the ceiling still switches to manual margins.
        activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
        activity.currentRadio.setChecked(true);
        // topMargin grows 1 px per tap while below prefs.maxTopMargin, which is its ceiling.
        if (activity.topMargin < myComics.prefs.maxTopMargin) {
            activity.topMargin += 1;
            activity.infoText = (TextView) activity.findViewById(R.id.mt2);
            activity.infoText.setText(activity.getString(R.string.st40) + " " + activity.topMargin + " px");
        }
    }
}
