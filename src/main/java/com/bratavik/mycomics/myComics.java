/*
 * Creates the app's shared helpers once when the process starts and exposes them, with file paths
 * and cross-activity UI state, through static fields that activities read as myComics.name. The
 * database is opened here and closed in onTerminate along with the other helpers' release calls.
 */
package com.bratavik.mycomics;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

/**
 *    My Comics 
 *    CBR/CBZ File Reader
 */

public class myComics extends Application {

	public static CustomToast toaster;
	public static ComicDatabase comicsDb;
	public static ComicRecord readingState;
	public static comicsPrefs prefs;
	public static BitmapLoader bitmapLoader;
	public static ProgressHelper progress;
	public static ZipComicReader zipReader;
	public static RarComicReader rarReader;
	public static String coversPath;
	public static String tmpPath;
	public static String sdRoot;
	
	public static boolean archiveMode;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean fullVersion;
	public static boolean scanning;
	public static boolean cancelScan;
	public static int savedPosition = 0;
	public static int displayScrollY = 0;
	
	public static int controlsScrollY = 0;
	public static int libraryScrollY = 0;
	
	private Context context;
	
	@Override
	public void onCreate() {
	
		super.onCreate();
		
		context = getApplicationContext();
		
		toaster = new CustomToast(context);
		comicsDb = new ComicDatabase(context);
		readingState = new ComicRecord();
		prefs = new comicsPrefs(context);
		bitmapLoader = new BitmapLoader();
		progress = new ProgressHelper(context);
		zipReader = new ZipComicReader(context);
		rarReader = new RarComicReader(context);
	
		// Application.onCreate runs before any activity is created, so activities can query
		// comicsDb without opening it themselves.
		comicsDb.openDatabase();
		
		scanning = false;
		cancelScan = false;
		
		sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();		
		// Both paths end in a slash so callers can append a file name directly, as the list
		// adapter does with cover ids.
		coversPath = sdRoot + "/myComics/covers/";
		tmpPath = sdRoot + "/myComics/tmp/";
		
		// A package name ending in "free" marks the limited build; any other name sets
		// fullVersion.
		if (context.getPackageName().endsWith("free"))
		{
			fullVersion = false;
		} else {
			fullVersion = true;
		}
	
	}
	
	@Override
	public void onTerminate() {
	
		super.onTerminate();
		
		comicsDb.closeDatabase();
		toaster.reset();
		prefs.reset();
		bitmapLoader.release();
		progress.dismissDialog();
		zipReader.closeZip();
	
	}

}
