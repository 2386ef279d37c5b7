package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class Margin2IncrementListener implements View.OnClickListener {

    final setupActivity activity;

    Margin2IncrementListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // Any tap switches the radio group to manual margins, even when the limit blocks the
        // change.
        activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
        activity.currentRadio.setChecked(true);
        // margin2 grows 1 px per tap while below prefs.maxHeight, which is its ceiling.
        if (activity.margin2 < myComics.prefs.maxHeight) {
            activity.margin2 += 1;
            activity.infoText = (TextView) activity.findViewById(R.id.mt2);
            activity.infoText.setText(activity.getString(R.string.st40) + " " + activity.margin2 + " px");
        }
    }
}
