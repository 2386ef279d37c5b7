/*
 * Base activity for license checks. setUpChecker builds the handler, the policy callback and the
 * checker, then starts a check. startCheck resets the shared result flags and shows the title
 * spinner, and hideProgress later hides the spinner through the handler. Any dialog request shows
 * the unlicensed prompt, and onDestroy calls the checker again if one was built.
 */
package com.bratavik.mycomics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public abstract class LicenseCheckActivity extends Activity
{
	
    /**
     * Static, so these flags are shared by every instance of every subclass.
     */
    static boolean licenseEnabled = true;
    static boolean unlicensed = false;
    static boolean checkInProgress = false;
    private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	com.a.a.a.a.i licenseChecker;
	com.a.a.a.a.m policy;
	Handler handler;

	
    /**
     * Works only after setUpChecker, which alone creates handler.
     */
    void hideProgress(final String message)
    {
        handler.post(new HideProgressRunnable(this));
    }
    

    protected void startCheck() 
    {
        unlicensed = false;
        checkInProgress = true;
        // The spinner is shown before the check begins and stays until a HideProgressRunnable
        // runs.
        setProgressBarIndeterminateVisibility(true);
        licenseChecker.a(policy);
    }
    
    protected void setUpChecker()
    {
        // The handler binds to the calling thread's looper, so posted runnables run on that
        // thread. It is created before the check starts.
        handler = new Handler();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        policy = new LicenseResultCallback(this);
        licenseChecker = new com.a.a.a.a.i(this, new com.a.a.a.a.t(this, new com.a.a.a.a.a_2(salt, getPackageName(), deviceId)), "MIIBIjANBgkqhkiG9w0VUGBIGLJIMM0CDAJQGnTGVORMa/y+Cov7ZuFHPpyeDBFgllrVd1+uR2W2OKary1lwCGSKAMGoIcwxKs4G4I9kQiuLEwFcxFKe70ZQoBB6XCrwG9sNwE2g8lcWMcqAwHmfZggZcS4MGoXucgqSA7dQ88fvhhIsDcixFYmTKXOGjgOhRqgCiu6vl+Jqq5cN7RAVt07zTFLBIfBHx6bakdqoTrKegUcEo6gWfNe6TMkGChxcVWRj76iFU/BEpghlmjgl7pD4D0bLGGS0KPXwHvjCYr8ijgIk0r/unjmV1Rdkn1SHWDSbUvq7V5B263mrNvKh4gMB3QeN/ijC4GWvOi+snM3UyuvcsHTup/ROQ2R3BM85BOVNFDNB");
        startCheck();
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The id is not checked, so every dialog request builds this prompt. Back cannot cancel
        // it, which leaves the buy and quit buttons and the key listener to close it.
        return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(R.string.unlicensed_dialog_body).setPositiveButton(R.string.buy_button, new LicenseBuyListener(this)).setNegativeButton(R.string.quit_button, new LicenseExitListener(this)).setCancelable(false).setOnKeyListener(new FinishOnKeyListener(this)).create();
    }

    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The checker is null when setUpChecker never ran, and then the call is skipped.
        if (licenseChecker != null)
        {
        	Log.i("LIcense", "destroy checker");
            licenseChecker.a();
        }
    }
}
