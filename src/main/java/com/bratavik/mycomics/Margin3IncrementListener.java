package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class Margin3IncrementListener implements View.OnClickListener {

    final setupActivity activity;

    Margin3IncrementListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // Any tap switches the radio group to manual margins, even when the limit blocks the
        // change.
        activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
        activity.currentRadio.setChecked(true);
        // margin3 grows 1 px per tap while below prefs.maxZoomBox, which is its ceiling.
        if (activity.margin3 < myComics.prefs.maxZoomBox) {
            activity.margin3 += 1;
            activity.infoText = (TextView) activity.findViewById(R.id.mt3);
            activity.infoText.setText(activity.getString(R.string.st41) + " " + activity.margin3 + " px");
        }
    }
}
