package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class Margin4DecrementListener implements View.OnClickListener {

    final setupActivity activity;

    Margin4DecrementListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // Any tap switches the radio group to manual margins, even when the limit blocks the
        // change.
        activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
        activity.currentRadio.setChecked(true);
        // margin4 drops 1 px per tap while above prefs.minPageWidth, which is its floor.
        if (activity.margin4 > myComics.prefs.minPageWidth) {
            activity.margin4 -= 1;
            activity.infoText = (TextView) activity.findViewById(R.id.mt4);
            activity.infoText.setText(activity.getString(R.string.st42) + " " + activity.margin4 + " px");
        }
    }
}
