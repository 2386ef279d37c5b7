package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class Margin1DecrementListener implements View.OnClickListener {

    final setupActivity activity;

    Margin1DecrementListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // Any tap switches the radio group to manual margins, even when the limit blocks the
        // change.
        activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
        activity.currentRadio.setChecked(true);
        // margin1 drops 1 px per tap while above prefs.minWidth, which is its floor.
        if (activity.margin1 > myComics.prefs.minWidth) {
            activity.margin1 -= 1;
            activity.infoText = (TextView) activity.findViewById(R.id.mt1);
            activity.infoText.setText(activity.getString(R.string.st39) + " " + activity.margin1 + " px");
        }
    }
}
