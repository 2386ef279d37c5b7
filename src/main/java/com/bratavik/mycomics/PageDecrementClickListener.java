/*
 * Lowers setupActivity.pageCount by one on each tap, never below 1, and rewrites the stNumber
 * label.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.TextView;

class PageDecrementClickListener implements View.OnClickListener {

    final setupActivity activity;

    PageDecrementClickListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        if (activity.pageCount > 1) {
            activity.pageCount -= 1;
            activity.infoText = (TextView) activity.findViewById(R.id.stNumber);
            // Above one page the label shows the count followed by st44; at exactly 1 it shows
            // st45 alone, with no number.
            if (activity.pageCount > 1) {
                activity.infoText.setText(activity.pageCount + " " + activity.getString(R.string.st44));
            } else {
                activity.infoText.setText(activity.getString(R.string.st45));
            }
        }
    }
}
