/*
 * Raises setupActivity.slideTime by one on each tap, not above 300, and shows it in the zTime
 * label between the st78 and st79 strings.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.TextView;

class TimeIncreaseListener implements View.OnClickListener {

    final setupActivity activity;

    TimeIncreaseListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // Only values below 300 are raised, so 299 becomes 300 and a further tap leaves it at 300.
        if (activity.slideTime < 300) {
            activity.slideTime += 1;
            activity.infoText = (TextView) activity.findViewById(R.id.zTime);
            activity.infoText.setText(activity.getString(R.string.st78) + " " + activity.slideTime + " " + activity.getString(R.string.st79));
        }
    }
}
