package com.bratavik.mycomics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test inputs made on the spot (JPEG pages, ZIP .cbz and RAR 4 .cbr archives of them), and the
 * app's start: storage mounted, the launcher activity behind its licence check.
 */
final class TestFiles {
	private TestFiles() {
	}

	/**
	 * Starts the app as the launcher does, on a device whose storage is mounted and has room; the
	 * licence check runs and refuses.
	 */
	static myComicsActivity startApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(myComics.sdRoot, 100000, 100000, 100000);
		return Robolectric.buildActivity(myComicsActivity.class).setup().get();
	}

	/** Builds the activity that {@code from} started last, with the intent it was given. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** A file under the app's external storage root. */
	static File storage(String path) {
		return new File(myComics.sdRoot, path);
	}

	/** A w x h JPEG: a white page with a black border of the given width and a red centre. */
	static byte[] jpg(int w, int h, int border) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLACK);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		c.drawRect(border, border, w - border, h - border, p);
		p.setColor(Color.RED);
		c.drawRect(w / 3, h / 3, 2 * w / 3, 2 * h / 3, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static File write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** A .cbz holding the named entries, each a small page. */
	static File cbz(File file, String... names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(jpg(60, 90, 4));
				zip.closeEntry();
			}
		}
		return write(file, bytes.toByteArray());
	}

	/** A RAR 4 archive whose entries are stored (not compressed), each a small page. */
	static File cbr(File file, String... names) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
		out.write(block(0x73, 0, new byte[6]));
		for (String name : names) {
			byte[] data = jpg(60, 90, 4);
			byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
			CRC32 crc = new CRC32();
			crc.update(data);
			ByteBuffer fields = ByteBuffer.allocate(25 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
			fields.putInt(data.length).putInt(data.length).put((byte) 2).putInt((int) crc.getValue())
					.putInt(0x21000000).put((byte) 20).put((byte) 0x30).putShort((short) nameBytes.length)
					.putInt(0x20).put(nameBytes);
			out.write(block(0x74, 0x8000, fields.array()));
			out.write(data);
		}
		out.write(block(0x7b, 0x4000, new byte[0]));
		return write(file, out.toByteArray());
	}

	/** One RAR 4 header: CRC16 of the rest, type, flags, size, then the fields. */
	private static byte[] block(int type, int flags, byte[] fields) {
		ByteBuffer b = ByteBuffer.allocate(7 + fields.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + fields.length)).put(fields);
		CRC32 crc = new CRC32();
		crc.update(b.array(), 2, b.capacity() - 2);
		b.putShort(0, (short) crc.getValue());
		return b.array();
	}
}
