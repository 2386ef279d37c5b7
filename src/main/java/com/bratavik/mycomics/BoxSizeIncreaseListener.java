/*
 * Raises setupActivity.zoomBox by 10 px on each tap and shows the new size in the zBox label.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.TextView;

class BoxSizeIncreaseListener implements View.OnClickListener {

    final setupActivity activity;

    BoxSizeIncreaseListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // The test stops the step at 300; starting from a multiple of ten, 290 becomes 300 and the
        // next tap does nothing.
        if (activity.zoomBox < 300) {
            activity.zoomBox += 10;
            activity.infoText = (TextView) activity.findViewById(R.id.zBox);
            activity.infoText.setText(activity.getString(R.string.st46) + " " + activity.zoomBox + " px");
        }
    }
}
