/*
 * Shows a list-based file browser over the folder in myComics.prefs.searchPath, and registers or
 * looks up the comic the user taps in myComics.comicsDb. refreshList fills files with a parent or
 * self entry and the subfolders, sorted together, then appends the .cbr, .cbz and .jpg files.
 * refreshAdapter binds that list to the ListView, so list positions are indices into files.
 * Tapping a folder rewrites searchPath and rebuilds the list. Tapping a file stores its index in
 * pendingIndex and starts run on a new thread; run calls loadFile, which leaves the comic's id in
 * lastResult and a failure count in failCount, then sends a message to handler.
 */
package com.bratavik.mycomics;

import android.app.Dialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class browserActivity extends ListActivity implements Runnable {

    /**
     * Index 0 holds the parent folder, or the current folder itself at a filesystem root;
     * positions match the list rows.
     */
    ArrayList<File> files = new ArrayList<File>();
    private FileListAdapter adapter;
    private TextView statusView;
    private ListView listView;
    Cursor cursor;
    /**
     * Set when a file load starts; while true, further taps on files are ignored.
     */
    boolean busy;
    /**
     * Id of the comic found or added by the last loadFile; -1 until one is set.
     */
    int lastResult;
    int failCount;
    private WindowManager.LayoutParams windowParams;
    Dialog dialog;
    /**
     * Index into files of the tapped file, read by run on the worker thread.
     */
    private int pendingIndex;
    private Handler handler = new ReadOpenHandler(this);
    private Message message;
    private Thread thread;

    /**
     * Called when the activity is starting. Initializes the file browser list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        // -1 marks that no comic has been loaded yet.
        lastResult = -1;
        statusView = (TextView) findViewById(R.id.status);
        listView = getListView();
        listView.setClickable(true);
        listView.setFastScrollEnabled(true);
        // refreshList must fill files before refreshAdapter wraps it in the adapter.
        refreshList();
        refreshAdapter();
        statusView.setText(myComics.prefs.searchPath);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    public void run() {

        // Runs on the thread started in onListItemClick; the message is sent only after loadFile
        // returns, so lastResult and failCount are already set when it is sent.
        loadFile(files.get(pendingIndex));
        message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    public void loadFile(File file) {

        String filepath = file.getAbsolutePath();
        String filename = file.getName();
        // filedir keeps its trailing separator: for /sdcard/comics/a.cbz, filedir is
        // /sdcard/comics/ and comicsFolderName is comics.
        String filedir = filepath.substring(0, filepath.lastIndexOf(filename));
        int rc;
        // Reset per call, so failCount reports only this load.
        failCount = 0;
        String comicsFolderName = file.getParentFile().getName();

        // Order matters: a .jpg failing existsAtPath(filedir) while prefs.ignoreFolder is true skips every
        // .jpg branch and only reaches the final existsAtPathAndFile(filedir, filename) check.
        if (filename.toLowerCase().endsWith(".jpg") && !myComics.comicsDb.existsAtPath(filedir) && myComics.prefs.ignoreFolder == false) {
            // A .jpg stands for its whole folder, which is stored once under the folder's name;
            // later images from the same folder take the next branch.
            myComics.comicsDb.addFolder(filedir, comicsFolderName);
            lastResult = myComics.comicsDb.lastInsertId();
            return;
        }

        if (filename.toLowerCase().endsWith(".jpg") && myComics.comicsDb.existsAtPath(filedir)) {
            rc = myComics.comicsDb.findIdAtPath(filedir);
            lastResult = rc;
            if (rc == -1) {
                failCount++;
            }
            return;
        }

        // Archives are added only when the path and name pair is new; a failed add counts as a
        // failure and leaves lastResult as it was.
        if (filename.toLowerCase().endsWith(".cbz") && !(myComics.comicsDb.existsAtPathAndFile(filedir, filename))) {
            if (myComics.comicsDb.addZipComic(filedir, filename)) {
                lastResult = myComics.comicsDb.lastInsertId();
            } else {
                failCount++;
            }
            return;
        }

        if (filename.toLowerCase().endsWith(".cbr") && !(myComics.comicsDb.existsAtPathAndFile(filedir, filename))) {
            if (myComics.comicsDb.addRarComic(filedir, filename)) {
                lastResult = myComics.comicsDb.lastInsertId();
            } else {
                failCount++;
            }
            return;
        }

        // Reached by any file not handled above, including .cbz or .cbr entries already passing
        // existsAtPathAndFile; one not in the database (a .jpg while image folders are ignored)
        // counts as a failure.
        if (myComics.comicsDb.existsAtPathAndFile(filedir, filename)) {
            rc = myComics.comicsDb.findIdAtPathAndFile(filedir, filename);
            lastResult = rc;
            if (rc == -1) {
                failCount++;
            }
        } else {
            failCount++;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The Menu key opens the menu at the bottom of the screen; the on-screen button opens it
        // at the top.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void menuBtn(View v) {
        showMenu(1);
    }


    public void showMenu(int menu) {
        // A new dialog is built on every call, replacing any previous reference in dialog.
        dialog = new MenuDialog(this, this, R.style.menuDialog);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (menu == 0) {
            dialog.setContentView(R.layout.browsermenu);
        } else {
            dialog.setContentView(R.layout.browsermenuinv);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        windowParams = dialog.getWindow().getAttributes();

        if (menu == 0) {
            windowParams.gravity = Gravity.BOTTOM;
        } else {
            windowParams.gravity = Gravity.TOP;
            ImageView titleTop = (ImageView) findViewById(R.id.titletop);
            // Offsets the top-anchored menu by the title image's height so it opens just below
            // that image.
            windowParams.y = titleTop.getHeight();
        }

        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(windowParams);
        TextView setFolderItem = (TextView) dialog.findViewById(R.id.mSetdir);
        setFolderItem.setOnClickListener(new BrowserSetFolderClickListener(this));
        dialog.show();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        File f = files.get(position);
        if (isDirectory(f)) {
            myComics.prefs.searchPath = files.get(position).getAbsolutePath();
            // refreshList appends to files, so the old entries are cleared first; the parent entry
            // at index 0 is a folder, so tapping it moves up one level.
            files.clear();
            refreshList();
            refreshAdapter();
            statusView.setText(myComics.prefs.searchPath);
        } else {
            if (!busy) {
                busy = true;
                pendingIndex = position;
                // The progress dialog opens before the thread starts, so the user sees it for the
                // whole load.
                myComics.progress.showProgress(this, getString(R.string.db7), 0);
                myComics.progress.showDialog();
                thread = new Thread(this);
                thread.start();
            }
        }
    }


    public void refreshList() {
        // An empty path falls back to the external storage root.
        if (myComics.prefs.searchPath.length() < 1) {
            myComics.prefs.searchPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        List<File> list = listChildren(new File(myComics.prefs.searchPath));
        files.add(new File(myComics.prefs.searchPath).getParentFile());
        // getParentFile returns null at a filesystem root, so the current folder is listed in
        // place of a parent.
        if (files.get(0) == null) {
            files.clear();
            files.add(new File(myComics.prefs.searchPath));
        }

        int N = list.size();
        for (int i = 0; i < N; i++) {
            if (isDirectory(list.get(i))) {
                files.add(list.get(i));
            }
        }
        // Only the parent entry and the subfolders are sorted; comic files added afterwards keep
        // the order listFiles returned.
        Collections.sort(files, new FileNameComparator(this));

        for (int i = 0; i < N; i++) {
            // A file needs both tests: it must be a regular file and have a comic extension, so a
            // folder named x.cbz is listed only once, among the folders.
            if (isRegularFile(list.get(i)) && isComicFile(list.get(i))) {
                files.add(list.get(i));
            }
        }
    }


    private List<File> listChildren(File f) {
        File[] a;
        try {
            // A SecurityException, or a null result for an unreadable folder or a path that is not
            // a folder, gives an empty list, so only the parent entry is shown.
            a = f.listFiles();
        } catch (SecurityException ex) {
            Log.v("avatarActivity", "checkListFiles()=" + ex);
            return Collections.emptyList();
        }
        return (null == a) ? Collections.<File>emptyList() : Arrays.asList(a);
    }


    public void refreshAdapter() {
        // The first visible row is saved before the adapter is replaced and restored afterwards;
        // after moving to another folder the same row index is selected in the new list.
        int FVP;
        if (listView == null) {
            FVP = 0;
        } else {
            FVP = listView.getFirstVisiblePosition();
        }
        adapter = null;
        adapter = new FileListAdapter(this, R.layout.listbrowser, files);
        setListAdapter(adapter);
        listView = getListView();
        listView.setSelection(FVP);
    }


    private boolean isDirectory(File f) {
        boolean result = false;
        try {
            // A SecurityException counts as not a folder, so the entry is left out of the folder
            // section.
            result = f.isDirectory();
        } catch (SecurityException ex) {
            Log.v("avatarActivity", "checkIsDir()=" + ex);
        }
        return result;
    }


    private boolean isRegularFile(File f) {
        boolean result = false;
        try {
            // A SecurityException counts as not a file, so the entry is never listed as a comic.
            result = f.isFile();
        } catch (SecurityException ex) {
            Log.v("avatarActivity", "checkIsFile()=" + ex);
        }
        return result;
    }


    private boolean isComicFile(File f) {
        // Lower-casing makes the test case-insensitive: Issue1.CBZ is accepted.
        String name = f.getName().toLowerCase();
        return (name.endsWith(".cbr") || name.endsWith(".cbz") || name.endsWith(".jpg"));
    }
}
