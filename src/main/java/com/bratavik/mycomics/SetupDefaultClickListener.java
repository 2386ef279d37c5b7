/*
 * Closes the setup menu dialog, then resets every setting through setupActivity.resetAll.
 */
package com.bratavik.mycomics;

import android.view.View;

class SetupDefaultClickListener implements View.OnClickListener {

    final setupActivity activity;

    SetupDefaultClickListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        activity.menuDialog.dismiss();
        activity.resetAll();
    }
}
