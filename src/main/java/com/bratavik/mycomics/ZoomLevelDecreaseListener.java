/*
 * Lowers setupActivity.zoomLevel by 10 % on each tap and shows the new value in the zLevel label.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.TextView;

class ZoomLevelDecreaseListener implements View.OnClickListener {

    final setupActivity activity;

    ZoomLevelDecreaseListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // Only values above 110 are lowered; from a multiple of ten, 120 becomes 110 and a further
        // tap does nothing.
        if (activity.zoomLevel > 110) {
            activity.zoomLevel -= 10;
            activity.infoText = (TextView) activity.findViewById(R.id.zLevel);
            activity.infoText.setText(activity.getString(R.string.st43) + " " + activity.zoomLevel + " %");
        }
    }
}
