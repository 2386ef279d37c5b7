package com.bratavik.mycomics;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * Dialog for the setup menu that closes itself when the Menu key is pressed again, so that key
 * both opens and closes the menu.
 */
class SetupKeyDialog extends Dialog {

    final setupActivity activity;

    SetupKeyDialog(setupActivity svt, Context context, int theme) {
        super(context, theme);
        activity = svt;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the Menu key; any other key goes to the normal Dialog handling,
        // such as Back.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            activity.menuDialog.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
