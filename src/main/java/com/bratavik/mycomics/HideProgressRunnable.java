/*
 * Runnable that hides the license activity's indeterminate title spinner; hideProgress posts it to
 * that activity's handler.
 */
package com.bratavik.mycomics;

class HideProgressRunnable implements Runnable 
{
    final LicenseCheckActivity activity;

    HideProgressRunnable(LicenseCheckActivity act)
    {
        activity = act;
    }

    public void run()
    {
        activity.setProgressBarIndeterminateVisibility(false);
    }
}
