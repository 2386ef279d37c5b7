/*
 * Starts the app with storage mounted and prints the visible text of the main window, then that of
 * any showing dialog. It draws the main window and the dialog, centred over it, into one bitmap
 * and writes it to target/start.png. The NATIVE graphics mode makes the drawing produce real
 * pixels.
 */
package com.bratavik.mycomics;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * The start: Robolectric creates the app from the manifest, storage is mounted as on a device, and
 * the launcher activity starts. Prints the texts on the screen and writes target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() takes the activity through create, start and resume, so any start dialog is
		// already shown.
		Activity activity = Robolectric.buildActivity(myComicsActivity.class).setup().get();
		// Null when the start showed no dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("== main screen ==");
		print(activity.getWindow().getDecorView());
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			print(dialog.getWindow().getDecorView());
		}
		View screen = activity.getWindow().getDecorView();
		// Sized to the main window's decor view, so a dialog drawn on top is clipped to it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View box = dialog.getWindow().getDecorView();
			// Moves the canvas so the dialog's decor view sits in the middle of the screen.
			canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
			box.draw(canvas);
		}
		// A relative path, resolved against the directory the tests run in.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/start.png");
	}

	/**
	 * Walks the view tree depth first; an invisible view is skipped with its whole subtree, and
	 * each non-empty TextView, buttons included, prints its text.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
