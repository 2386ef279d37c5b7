package com.bratavik.mycomics;

import android.view.View;

class DismissAndRefreshListener implements View.OnClickListener {

    final setupActivity activity;

    DismissAndRefreshListener(setupActivity svt) {
        activity = svt;
    }

    public void onClick(View v) {
        // Closes menuDialog first, then calls resetAll on the activity.
        activity.menuDialog.dismiss();
        activity.resetAll();
    }
}
