/*
 * These tests drive the setup screen through Robolectric, opening it from the main menu as a user
 * would, and check what its widgets leave in the SharedPreferences store and in the in-memory
 * comicsPrefs fields. Reopening within a test goes through the same main activity, so a later open
 * sees what the last one saved. The tests click another tab before reading memory values because
 * they expect a tab switch to copy the shown tab's widgets into comicsPrefs. Toast texts,
 * finishing state and the store's contents are checked after save, discard and defaults.
 */
package com.bratavik.mycomics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	/**
	 * Started once per test, since JUnit makes a new instance for each test, and reused by every
	 * open() in that test.
	 */
	private myComicsActivity main;

	/** setupActivity as the main menu's Setup button starts it. */
	private ActivityController<setupActivity> open() {
		if (main == null) {
			main = TestFiles.startApp();
		}
		// The null view stands in for the button the main menu's Setup button passes.
		main.setupBtn(null);
		// next() throws an AssertionError unless the last activity main started is setupActivity.
		ActivityController<setupActivity> c = TestFiles.next(main, setupActivity.class);
		// Runs work posted to the main looper so the screen is settled before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static boolean checked(setupActivity s, int id) {
		return ((Checkable) s.findViewById(id)).isChecked();
	}

	private static String text(setupActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Works only for toasts built with a custom view holding an R.id.toast text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
	}

	private static SharedPreferences stored() {
		return myComics.prefs.prefs;
	}

	@Test
	public void setupSavesEveryTabKeepsScrollAndRecomputesTheScreenForTheSoftMenu() {
		ActivityController<setupActivity> c = open();
		setupActivity s = c.get();
		// A first opening is expected to show the display tab.
		assertTrue(checked(s, R.id.displayTab));
		s.findViewById(R.id.rbSensor).performClick();
		s.findViewById(R.id.cbClock).performClick();
		s.findViewById(R.id.cbSoftMenu).performClick();
		s.findViewById(R.id.cbreadahead).performClick();
		((ZoomControls) s.findViewById(R.id.zc1)).getChildAt(1).performClick();
		SeekBar bar = s.findViewById(R.id.seekBar1);
		bar.setProgress(40);
		// setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
		// to get the toast.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(s.getString(R.string.tm2) + " 40 %", toast());
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// A progress of 0 is reported as 1 %, so the lowest brightness shown is 1.
		assertEquals(s.getString(R.string.tm2) + " 1 %", toast());
		// Set back to 40 so the saved brightness below is 40.
		bar.setProgress(40);
		s.findViewById(R.id.controlsTab).performClick();
		s.findViewById(R.id.cbFVol).performClick();
		s.findViewById(R.id.libraryTab).performClick();
		s.findViewById(R.id.rbTitFol).performClick();
		s.findViewById(R.id.rbCovProg).performClick();
		s.findViewById(R.id.cbIgnFolder).performClick();
		s.findViewById(R.id.saveButton).performClick();
		assertEquals(s.getString(R.string.tm1), toast());
		assertTrue(s.isFinishing());
		assertEquals(3, stored().getInt("orient", 0));
		// Each checkbox click toggles its default, so clock and readahead end false and softmenu
		// true.
		assertFalse(stored().getBoolean("clock", true));
		assertTrue(stored().getBoolean("softmenu", false));
		assertEquals(160, stored().getInt("vzoom", 0));
		assertEquals(40, stored().getInt("bright", 0));
		assertFalse(stored().getBoolean("usevol", true));
		assertEquals(2, stored().getInt("namealbum", 0));
		assertFalse(stored().getBoolean("usecover", true));
		assertFalse(stored().getBoolean("ignfolder", true));
		assertFalse(stored().getBoolean("readahead", true));
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) s.getSystemService(s.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// With the soft menu on, the screen height in use is the display height less 25 pixels.
		assertEquals(dm.heightPixels - 25, myComics.screenHeight);
		c.pause().stop().destroy();

		c = open();
		s = c.get();
		// Reopening is expected to return to the last tab, the library one, with its choices
		// saved.
		assertTrue(checked(s, R.id.libraryTab));
		assertTrue(checked(s, R.id.rbTitFol));
		s.findViewById(R.id.displayTab).performClick();
		// Idles so the display tab is laid out before it is scrolled.
		shadowOf(Looper.getMainLooper()).idle();
		((ScrollView) s.findViewById(R.id.svDis)).scrollTo(0, 300);
		c.pause().stop().destroy();
		s = open().get();
		// The display tab's scroll offset of 300 is expected to survive closing and reopening.
		assertEquals(300, s.findViewById(R.id.svDis).getScrollY());
	}

	private static int[] values() {
		comicsPrefs p = myComics.prefs;
		// Ordered as the rows of controls in the bounds test, so one array compares with the
		// bounds directly.
		return new int[] {p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin, p.screenDisplay, p.viewZoom,
				p.viewBox, p.slideTime};
	}

	@Test
	public void eachZoomControlStopsAtItsBoundsAndAnyMarginTapSelectsManualMargins() {
		setupActivity s = open().get();
		int[][] controls = {{R.id.mc1, R.id.mt1}, {R.id.mc2, R.id.mt2}, {R.id.mc3, R.id.mt3}, {R.id.mc4, R.id.mt4},
				{R.id.sc2, R.id.stNumber}, {R.id.zc1, R.id.zLevel}, {R.id.zc2, R.id.zBox}, {R.id.zc3, R.id.zTime}};
		// Lowest value of each control, in the same order as controls.
		int[] min = {0, 0, 0, 0, 1, 110, 10, 5};
		int[] max = {200, 200, 200, 200, 20, 300, 300, 300};
		// Runs the upper bounds first (side 1, zoom-in button), then the lower bounds (side 0,
		// zoom-out).
		for (int side = 1; side >= 0; side--) {
			int[] bound = side == 1 ? max : min;
			for (int i = 0; i < controls.length; i++) {
				// Selecting comic margins before each control lets the test see whether that
				// control switches to manual margins.
				s.findViewById(R.id.rbComicMarg).performClick();
				ZoomControls zoom = s.findViewById(controls[i][0]);
				// 300 taps are at least as many as any range here spans, so every control ends at
				// its bound.
				for (int n = 0; n < 300; n++) {
					zoom.getChildAt(side).performClick();
				}
				// Only the first four controls, the margins, are expected to select manual
				// margins.
				assertEquals(i < 4, checked(s, R.id.rbManualMarg));
				String label = text(s, controls[i][1]);
				// The label shows the bound after a colon or at its start; for the screen display
				// control a value of 1 shows the st45 text instead.
				assertTrue(label, label.contains(": " + bound[i] + " ") || label.startsWith(bound[i] + " ")
						|| bound[i] == 1 && label.equals(s.getString(R.string.st45)));
			}
			// The last control is not a margin, so manual margins are picked again before the
			// memory values are checked.
			s.findViewById(R.id.rbManualMarg).performClick();
			s.findViewById(R.id.controlsTab).performClick();
			assertArrayEquals(bound, values());
			// 2 is the value the test expects for manual margins.
			assertEquals(2, myComics.prefs.ignoreMargin);
			s.findViewById(R.id.displayTab).performClick();
		}
	}

	/** Every preference value in memory. */
	private static String prefs() throws Exception {
		StringBuilder b = new StringBuilder();
		// Takes every primitive or String field of comicsPrefs, private ones included through
		// setAccessible, into one text that can be compared whole.
		for (java.lang.reflect.Field f : comicsPrefs.class.getDeclaredFields()) {
			if (f.getType().isPrimitive() || f.getType() == String.class) {
				f.setAccessible(true);
				b.append(f.getName()).append('=').append(f.get(myComics.prefs)).append(' ');
			}
		}
		return b.toString();
	}

	@Test
	public void qualityMapsToTheDecodeDivisorTabSwitchesKeepValuesAndDiscardGoesBackToTheStoredOnes() throws Exception {
		// Taken before setup opens, to compare with memory after discard.
		String stored = prefs();
		setupActivity s = open().get();
		int[] radios = {R.id.rbhigh, R.id.rbmed, R.id.rblow};
		// High, medium and low quality are expected to give decode divisors 1.0, 1.5 and 2.0,
		// compared with zero tolerance.
		float[] divisor = {1.0f, 1.5f, 2.0f};
		for (int i = 0; i < radios.length; i++) {
			s.findViewById(radios[i]).performClick();
			s.findViewById(R.id.controlsTab).performClick();
			assertEquals(divisor[i], myComics.prefs.lowMemory, 0f);
			s.findViewById(R.id.displayTab).performClick();
			assertTrue(checked(s, radios[i]));
		}
		((ZoomControls) s.findViewById(R.id.zc3)).getChildAt(1).performClick();
		s.findViewById(R.id.cbAuthor).performClick();
		s.findViewById(R.id.controlsTab).performClick();
		s.findViewById(R.id.cbFFling).performClick();
		s.findViewById(R.id.libraryTab).performClick();
		s.findViewById(R.id.rbAutTit).performClick();
		s.findViewById(R.id.controlsTab).performClick();
		// Each tab is expected to keep its changed values across switches to other tabs.
		assertFalse(checked(s, R.id.cbFFling));
		s.findViewById(R.id.displayTab).performClick();
		assertEquals(s.getString(R.string.st78) + " 6 " + s.getString(R.string.st79), text(s, R.id.zTime));
		assertFalse(checked(s, R.id.cbAuthor));
		s.findViewById(R.id.libraryTab).performClick();
		assertTrue(checked(s, R.id.rbAutTit));

		s.findViewById(R.id.discardButton).performClick();
		assertTrue(s.isFinishing());
		// Nothing was saved in this test, so the store stays empty after discard.
		assertTrue(stored().getAll().isEmpty());
		// Discard is expected to put every in-memory value back as it was before setup opened.
		assertEquals(stored, prefs());
	}

	@Test
	public void defaultsClearEveryPreferenceSaySoAndClose() {
		setupActivity s = open().get();
		((ZoomControls) s.findViewById(R.id.zc1)).getChildAt(1).performClick();
		s.findViewById(R.id.saveButton).performClick();
		// A value outside setup, written so the defaults command must clear more than the setup
		// values.
		myComics.prefs.setComicId(5);
		assertEquals(160, stored().getInt("vzoom", 0));
		s = open().get();
		s.menuBtn(null);
		s.menuDialog.findViewById(R.id.mDefault).performClick();
		assertFalse(s.menuDialog.isShowing());
		assertEquals(s.getString(R.string.tm3), toast());
		assertTrue(s.isFinishing());
		assertTrue(stored().getAll().isEmpty());
		// After defaults the view zoom is back to 150 and the comic id to -1.
		assertEquals(150, myComics.prefs.viewZoom);
		assertEquals(-1, myComics.prefs.comicId);
	}
}
