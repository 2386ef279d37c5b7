/*
 * Lowers setupActivity.zoomBox by 10 px on each tap and shows the new size in the zBox label.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.TextView;

class BoxSizeDecreaseListener implements View.OnClickListener {

    final setupActivity activity;

    BoxSizeDecreaseListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // The test stops the step at 10; starting from a multiple of ten, such as 20, one tap
        // gives 10 and the next does nothing.
        if (activity.zoomBox > 10) {
            activity.zoomBox -= 10;
            activity.infoText = (TextView) activity.findViewById(R.id.zBox);
            activity.infoText.setText(activity.getString(R.string.st46) + " " + activity.zoomBox + " px");
        }
    }
}
