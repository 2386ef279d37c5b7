/*
 * Tests the main screen's buttons, the dialog shown at app start, and the help screen's tabs and
 * menu under Robolectric. After a dialog click the main looper is run so the click's posted work
 * takes effect. The started activity is then read back from the shadow, and its class or intent
 * data is checked.
 */
package com.bratavik.mycomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainHelpTest {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensAndExitAsksFirst() {
		myComicsActivity main = TestFiles.startApp();
		// With no current comic, Read opens the library just as the Library button does.
		main.readBtn(null);
		TestFiles.next(main, libraryActivity.class);
		main.libraryBtn(null);
		TestFiles.next(main, libraryActivity.class);
		main.setupBtn(null);
		TestFiles.next(main, setupActivity.class);
		main.helpBtn(null);
		TestFiles.next(main, helpActivity.class);
		// Once a comic id is set, Read starts the reader instead; id 3 need not exist, since only
		// the started intent is checked.
		myComics.prefs.setComicId(3);
		main.readBtn(null);
		assertEquals(readActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Exit asks first: the negative button only closes the dialog, while the positive one
		// finishes the activity.
		main.exitBtn(null);
		main.dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.dialog.isShowing());
		assertFalse(main.isFinishing());
		main.exitBtn(null);
		main.dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void unlicensedDialogBuyOpensTheStoreAndQuitOrAnyKeyCloses() {
		myComicsActivity main = TestFiles.startApp();
		// The latest dialog right after start is the one whose positive button opens the store
		// page.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.bratavik.mycomics", store.getDataString());
		assertFalse(main.isFinishing());
		// The store button leaves the app running, while the back key on the dialog finishes it.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		// A new start shows a fresh dialog; its negative button finishes the activity.
		main = TestFiles.startApp();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void helpTabsSwitchAndTheMenuRatesAndMailsABugReport() {
		myComicsActivity main = TestFiles.startApp();
		main.helpBtn(null);
		helpActivity help = TestFiles.next(main, helpActivity.class).get();
		TextView tab = (TextView) ((android.view.ViewGroup) help.findViewById(R.id.help_layout)).getChildAt(0)
				.findViewById(android.R.id.text1);
		// The help layout holds one child whose first view carries the current tab's text; About
		// is shown first.
		assertTabText(help, R.string.help_about);
		// Switching tabs replaces that text and moves the checked state between the two toggle
		// buttons.
		help.settingsTab(null);
		assertTabText(help, R.string.help_settings);
		assertTrue(((ToggleButton) help.findViewById(R.id.settingsTab)).isChecked());
		assertFalse(((ToggleButton) help.findViewById(R.id.aboutTab)).isChecked());
		help.aboutTab(null);
		assertTabText(help, R.string.help_about);

		// The on-screen button opens the menu; choosing Rate closes it and shows a dialog whose
		// positive button opens the store page.
		help.menuBtn(null);
		help.menuDialog.findViewById(R.id.mRate).performClick();
		assertFalse(help.menuDialog.isShowing());
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		rate.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.bratavik.mycomics",
				shadowOf(help).getNextStartedActivity().getDataString());

		// The menu key opens the same menu; Email starts a chooser wrapping an ACTION_SEND mail
		// with a fixed recipient and subject.
		help.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		help.menuDialog.findViewById(R.id.mEmail).performClick();
		Intent chooser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("myComics bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Fails unless the help layout has exactly one child, whose first view's text equals the given
	 * string.
	 */
	private static void assertTabText(helpActivity help, int text) {
		android.view.ViewGroup layout = (android.view.ViewGroup) help.findViewById(R.id.help_layout);
		assertEquals(1, layout.getChildCount());
		View tab = ((android.view.ViewGroup) layout.getChildAt(0)).getChildAt(0);
		assertEquals(help.getString(text), ((TextView) tab).getText().toString());
	}
}
