/*
 * Checks the two ways the start can go. With mounted storage the app makes its tmp and covers
 * folders, and the refused licence check leaves a dialog with buy and quit buttons. With unmounted
 * storage it shows a storage dialog whose button closes the app before any folder is made.
 */
package com.bratavik.mycomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startMakesFoldersAndTheRefusedLicenceCheckShowsTheUnlicensedDialog() {
		// startApp mounts storage and registers free space before the launcher activity starts.
		myComicsActivity activity = TestFiles.startApp();
		assertTrue(TestFiles.storage("myComics/tmp").isDirectory());
		assertTrue(TestFiles.storage("myComics/covers").isDirectory());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.buy_button), dialog.getButton(Dialog.BUTTON_POSITIVE).getText());
		assertEquals(activity.getString(R.string.quit_button), dialog.getButton(Dialog.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void unmountedStorageShowsTheStorageDialogThatClosesTheApp() {
		// Set before the activity is built, so the start sees no storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		myComicsActivity activity = Robolectric.buildActivity(myComicsActivity.class).setup().get();
		assertTrue(activity.dialog.isShowing());
		assertEquals(activity.getString(R.string.db5), org.robolectric.Shadows.shadowOf(activity.dialog).getMessage());
		activity.dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Idles so the work the button click posts runs before finishing is checked.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(!TestFiles.storage("myComics/tmp").exists());
	}
}
