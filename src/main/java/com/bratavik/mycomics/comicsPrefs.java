/*
 * Holds the app's settings as public fields backed by a private SharedPreferences file. The
 * constructor opens the file and calls loadPrefs, which copies each stored key into its field or
 * falls back to a default. Callers then change the fields directly and call savePrefs to write
 * them all back in one commit. The last opened comic id is kept apart: only setComicId writes it,
 * so savePrefs leaves it untouched.
 */
package com.bratavik.mycomics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Load and save user preferences.
 */
public class comicsPrefs {
	// initialized default values
	public int maxLeftMargin = 200;
	/**
	 * These limits, and the font, step and page values below, are set only here and are never read
	 * from or written to the preferences file.
	 */
	public int minLeftMargin = 0;
	public int maxTopMargin = 200;
	public int minTopMargin = 0;
	public int maxRightMargin = 200;
	public int minRightMargin = 0;
	public int maxBottomMargin = 200;
	public int minBottomMargin = 0;
	public int fontSmall = 20;
	public int stepSmall = 1;
	public int fontLarge = 20;
	public int stepLarge = 1;
	public int pageLimit = 400;
	public int pageStep = 100;
	private Context context;                  // context passed from activity
	private SharedPreferences.Editor editor;  // the shared preferences editor
	public SharedPreferences prefs;           // the shared preferences
	// user settings/preferences
	public String startDir, searchPath;
	public boolean keepScreenOn, showPage, showAuthor, scaleFit, scaleCenter,
	               ignoreFolder, useSystemBrightness, showClock, showAmPm,
	               softMenu, useVolume, useFling, useMenu, scaleActual,
	               useCover, readAhead, leftToRight;
	public float lowMemory;
	final public float maxScale = 2.0f;
	final public float midScale = 1.5f;
	final public float minScale = 1.0f;
	public int numTab, orientation, screenDisplay, ignoreMargin, nameAlbum, 
	                  topMargin, bottomMargin, leftMargin, rightMargin, 
	                  brightness, viewZoom, viewBox, slideTime;
	public int comicId;

	/**
	 * Get the users preferences, or create a preferences file
	 * if it does not exist.
	 */
	public comicsPrefs(Context cxt) {
		context = cxt;
		prefs = context.getSharedPreferences("myComicsPrefsFile",
		                                     Context.MODE_PRIVATE);
		// Until loadPrefs runs, the fields hold only their Java defaults, so loading here gives
		// every field a stored or default value as soon as the object exists.
		loadPrefs();
	}

	/**
	 * Load current user preferences.
	 */
	public void loadPrefs() {
		// Each key string must match the one used in savePrefs, or the value reverts to its
		// default on the next load; for example, with no stored "orient" key, orientation becomes
		// 2.
		numTab = prefs.getInt("numtab", 0);
		orientation = prefs.getInt("orient", 2);
		brightness = prefs.getInt("bright", 20);
		useSystemBrightness = prefs.getBoolean("fignbright", true);
		keepScreenOn = prefs.getBoolean("fkeep", true);
		ignoreMargin = prefs.getInt("igmargin", 0);
		leftMargin = prefs.getInt("lmarg", 20);
		topMargin = prefs.getInt("tmarg", 20);
		rightMargin = prefs.getInt("rmarg", 20);
		bottomMargin = prefs.getInt("bmarg", 20);
		showAuthor = prefs.getBoolean("author", true);
		showPage = prefs.getBoolean("page", true);
		showClock = prefs.getBoolean("clock", true);
		showAmPm = prefs.getBoolean("ampm", false);
		screenDisplay = prefs.getInt("sdisplay", 4);
		scaleActual = prefs.getBoolean("sactual", false);
		scaleCenter = prefs.getBoolean("scenter", true);
		scaleFit = prefs.getBoolean("sfit", false);
		softMenu = prefs.getBoolean("softmenu", false);
		viewZoom = prefs.getInt("vzoom", 150);
		viewBox = prefs.getInt("vbox", 100);
		slideTime = prefs.getInt("slidetime", 5);
		useVolume = prefs.getBoolean("usevol", true);
		useFling = prefs.getBoolean("usefling", true);
		useMenu = prefs.getBoolean("usemenu", true);
		ignoreFolder = prefs.getBoolean("ignfolder", true);
		nameAlbum = prefs.getInt("namealbum", 0);
		useCover = prefs.getBoolean("usecover", true);
		startDir = prefs.getString("startdir", "");
		// -1 stands for no comic recorded yet, and only setComicId stores this key.
		comicId = prefs.getInt("comicid", -1);
		lowMemory = prefs.getFloat("lowmem", 1.5f);
		readAhead = prefs.getBoolean("readahead", true);
		leftToRight = prefs.getBoolean("lefttoright", true);
		searchPath = prefs.getString("spath", "");
	}

	/**
	 * Save the current user preferences.
	 */
	public void savePrefs() {
		// All puts go into one editor, so the whole set is written by the single commit below.
		editor = prefs.edit();
		editor.putInt("numtab", numTab);
		editor.putInt("orient", orientation);
		editor.putInt("bright", brightness);
		editor.putBoolean("fignbright", useSystemBrightness);
		editor.putBoolean("fkeep", keepScreenOn);
		editor.putInt("igmargin", ignoreMargin);
		editor.putInt("lmarg", leftMargin);
		editor.putInt("tmarg", topMargin);
		editor.putInt("rmarg", rightMargin);
		editor.putInt("bmarg", bottomMargin);
		editor.putBoolean("author", showAuthor);
		editor.putBoolean("page", showPage);
		editor.putBoolean("clock", showClock);
		editor.putBoolean("ampm", showAmPm);
		editor.putInt("sdisplay", screenDisplay);
		editor.putBoolean("sactual", scaleActual);
		editor.putBoolean("scenter", scaleCenter);
		editor.putBoolean("sfit", scaleFit);
		editor.putBoolean("softmenu", softMenu);
		editor.putInt("vzoom", viewZoom);
		editor.putInt("vbox", viewBox);
		editor.putInt("slidetime", slideTime);
		editor.putBoolean("usevol", useVolume);
		editor.putBoolean("usefling", useFling);
		editor.putBoolean("usemenu", useMenu);
		editor.putBoolean("ignfolder", ignoreFolder);
		editor.putInt("namealbum", nameAlbum);
		editor.putBoolean("usecover", useCover);
		editor.putBoolean("readahead", readAhead);
		editor.putBoolean("lefttoright", leftToRight);
		editor.putFloat("lowmem", lowMemory);
		// comics search path
		editor.putString("spath", searchPath);
		// start directory
		editor.putString("startdir", startDir);
		// commit writes synchronously and returns whether it succeeded, which picks the toast
		// message shown.
		boolean result = editor.commit();
		if (result) {
			myComics.toaster.showMessage(context.getString(R.string.tm1));
		} else {
			myComics.toaster.showMessage(context.getString(R.string.tm5));
		}
	}

	/**
	 * Update the most recently used comic id.
	 */
	public void setComicId(int id) {
		// The field is set before writing, so in-memory readers see the new id even if the commit
		// fails, and the commit result is not checked.
		comicId = id;
		editor = prefs.edit();
		editor.putInt("comicid", id);
		editor.commit();
	}

	/**
	 * Clear all settings in the SharedPreference.
	 */
	public void clearPrefs() {
		// Only the stored file is emptied; the fields keep their values, so a later savePrefs
		// writes them back, while loadPrefs would reset them to defaults. This local editor
		// shadows the field.
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	
	public void reset() {
		
	}

}
