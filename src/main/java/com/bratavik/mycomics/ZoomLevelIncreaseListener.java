/*
 * Raises setupActivity.zoomLevel by 10 % on each tap and shows the new value in the zLevel label.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.TextView;

class ZoomLevelIncreaseListener implements View.OnClickListener {

    final setupActivity activity;

    ZoomLevelIncreaseListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // Only values below 300 are raised; from a multiple of ten, 290 becomes 300 and a further
        // tap does nothing.
        if (activity.zoomLevel < 300) {
            activity.zoomLevel += 10;
            activity.infoText = (TextView) activity.findViewById(R.id.zLevel);
            activity.infoText.setText(activity.getString(R.string.st43) + " " + activity.zoomLevel + " %");
        }
    }
}
