/*
 * Lowers setupActivity.slideTime by one on each tap, not below 5, and shows it in the zTime label
 * between the st78 and st79 strings.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.TextView;

class TimeDecreaseListener implements View.OnClickListener {

    final setupActivity activity;

    TimeDecreaseListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // Only values above 5 are lowered, so 6 becomes 5 and a further tap leaves it at 5.
        if (activity.slideTime > 5) {
            activity.slideTime -= 1;
            activity.infoText = (TextView) activity.findViewById(R.id.zTime);
            activity.infoText.setText(activity.getString(R.string.st78) + " " + activity.slideTime + " " + activity.getString(R.string.st79));
        }
    }
}
