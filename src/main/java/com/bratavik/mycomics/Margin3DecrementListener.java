package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class Margin3DecrementListener implements View.OnClickListener {

    final setupActivity activity;

    Margin3DecrementListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // Any tap switches the radio group to manual margins, even when the limit blocks the
        // change.
        activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
        activity.currentRadio.setChecked(true);
        // margin3 drops 1 px per tap while above prefs.minZoomBox, which is its floor.
        if (activity.margin3 > myComics.prefs.minZoomBox) {
            activity.margin3 -= 1;
            activity.infoText = (TextView) activity.findViewById(R.id.mt3);
            activity.infoText.setText(activity.getString(R.string.st41) + " " + activity.margin3 + " px");
        }
    }
}
