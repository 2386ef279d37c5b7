package com.bratavik.mycomics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes image files into bitmaps, optionally subsampled by powers of two, and writes bitmaps as
 * PNG or JPEG. Options, sizes and the scaled copy are instance fields reused by every call, so one
 * instance should serve one caller at a time.
 */
public class BitmapLoader {
	
	private OutputStream output;
	private BufferedOutputStream bufferedOutput;
	private BitmapFactory.Options decodeOptions;
	private int imageWidth, imageHeight;
	private int sampleSize;
	private Bitmap scaledBitmap;

	
	public BitmapLoader() {
		decodeOptions = new BitmapFactory.Options();
	}

	public void release() {

	}
	
	/**
	 * Load cover and scale to make smaller, bounded by width and height.
	 * 
	 * Note: Not efficient loading since we use inJustDecode first (so decodeStream
	 * must be used 2x). Doesn't tell you if file is bad until second decode.
	 */
	public Bitmap decodeScaledBounded(String path, int minWidth, int minHeight) {
		Bitmap mBitmap = null;
		sampleSize = 1;
		FileInputStream stream;

		try {
			// get resolution first
			decodeOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
			// and outHeight.
			decodeOptions.inJustDecodeBounds = true;
			stream = new FileInputStream(path);
			BitmapFactory.decodeStream(stream, null, decodeOptions);
			stream.close();
			imageWidth = decodeOptions.outWidth;
			imageHeight = decodeOptions.outHeight;
			
			// halve the size while half of it still exceeds the given width or height
			while (((imageWidth / 2 ) > minWidth) || ((imageHeight / 2) > minHeight) ) {
				imageWidth = imageWidth / 2;
				imageHeight = imageHeight / 2;
				sampleSize = sampleSize * 2;
			}
			// The sample size is always a power of two. For 800x1200 with bounds 67x102 the loop
			// runs three times, giving 8 and a decoded size of about 100x150.
			decodeOptions.inSampleSize = sampleSize;
			decodeOptions.inJustDecodeBounds = false;
			// The bounds pass consumed the first stream, so a fresh one is opened for the real
			// decode.
			stream = new FileInputStream(path);
			// Null here means the data could not be decoded; a missing file or running out of
			// memory also returns null.
			mBitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
			stream.close();

		} catch (IOException ex) {
			Log.v("comicsBitmap", "openBitmap(scaled)=" + ex);
		} catch (OutOfMemoryError ex) {
			Log.v("comicsBitmap", "openBitmap(scaled)=" + ex);
		}
		
		return mBitmap;
	}
	
	/**
	 * Load cover and scale to make smaller, bounded by width only.
	 * 
	 * Note: Not efficient loading since we use inJustDecode first (so decodeStream
	 * must be used 2x). Doesn't tell you if file is bad until second decode.
	 */
	public Bitmap decodeScaled(String path, int maxSize) {
		Bitmap mBitmap = null;
		sampleSize = 1;
		FileInputStream stream;

		try {
			// get resolution first
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = true;
			stream = new FileInputStream(path);
			BitmapFactory.decodeStream(stream, null, decodeOptions);
			stream.close();
			imageWidth = decodeOptions.outWidth;
			imageHeight = decodeOptions.outHeight;
			
			// only check if width is too large
			while ( (imageWidth / 2 ) > maxSize ) {
				imageWidth = imageWidth / 2;
				imageHeight = imageHeight / 2;
				sampleSize = sampleSize * 2;
			}
			// Only width limits the scale, so height can stay large. Width 1600 with maxSize 300
			// gives 4 (1600, 800, 400), leaving the width between maxSize and twice maxSize.
			decodeOptions.inSampleSize = sampleSize;
			decodeOptions.inJustDecodeBounds = false;
			stream = new FileInputStream(path);
			mBitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
			stream.close();

		} catch (IOException ex) {
			Log.v("comicsBitmap", "openBitmap(scaled)=" + ex);
		} catch (OutOfMemoryError ex) {
			Log.v("comicsBitmap", "openBitmap()=" + ex);
		}
		
		return mBitmap;
	}
	

	/**
	 * Load cover at default size.
	 */
	public Bitmap decodeFile(String path) {
		Bitmap mBitmap = null;
		FileInputStream stream;

		try {
			stream = new FileInputStream(path);
			mBitmap = BitmapFactory.decodeStream(stream, null, null);
			stream.close();
		} catch (IOException ex) {
			Log.v("comicsBitmap", "openBitmap()=" + ex);
		} catch (OutOfMemoryError ex) {
			Log.v("comicsBitmap", "openBitmap()=" + ex);
		}
		
		return mBitmap;
	
	}
	

	/**
	 * Save bitmap as PNG (quality 0) or as JPEG (any other value).
	 */
	public boolean saveBitmap(int quality, Bitmap bmp, String bmpFullPath) {
		boolean saved = false;

		try {
			// Create new output stream at requested path
			output = new FileOutputStream(bmpFullPath);
			bufferedOutput = new BufferedOutputStream(output, 8192); // default size
			// Compress to stream:
			if (quality == 0) {
				bmp.compress(Bitmap.CompressFormat.PNG, 0, bufferedOutput);
			} else {
				bmp.compress(Bitmap.CompressFormat.JPEG, 50, bufferedOutput);
			}
			bufferedOutput.flush();
			// Writing ends here:
			bufferedOutput.close();
			output.close();
			// True only after compress, flush and both closes have finished without an exception.
			saved = true;
		} catch (FileNotFoundException ex) {
			Log.v("comicsBitmap", "saveBitmap()=" + ex);
		} catch (IOException ex) {
			Log.v("comicsBitmap", "saveBitmap()=" + ex);
		} catch (OutOfMemoryError ex) {
			Log.v("comicsBitmap", "saveBitmap()=" + ex);
		} finally {
			// Releases the file when compress or flush failed; after a save it is already closed.
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException ex) {
				Log.v("comicsBitmap", "saveBitmap()=" + ex);
			}
		}
		return saved;
	}


	/**
	 * Scale bitmap to the given size, save it and recycle the scaled copy.
	 */
	public boolean saveScaledBitmap(int quality, Bitmap bmp, String bmpFullPath, int dw, int dh) {
		boolean saved = false;

		// Only the scaled copy is recycled; the caller's bitmap is left as it was. A bitmap already
		// at the given size comes back as itself.
		scaledBitmap = Bitmap.createScaledBitmap(bmp, dw, dh, true);
		saved = saveBitmap(quality, scaledBitmap, bmpFullPath);
		if (scaledBitmap != bmp) {
			scaledBitmap.recycle();
		}

		return saved;
	}	

}
