/*
 * Reads the JPEG pages of a RAR comic into a temporary folder. openRar must succeed first: it
 * checks the signature, rejects encrypted archives and keeps the .jpg headers in page order.
 * extractPage and extractCover then copy an entry by index to a file named from a comic id and
 * page number, checking free space on sdRoot first, and skip the copy when that file already
 * exists. closeRar releases the archive and the list.
 */
package com.bratavik.mycomics;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class RarComicReader {
	
	private Archive archive;
	/**
	 * The FileHeader of each .jpg entry, in page order, so index 0 is the first page shown.
	 */
	private ArrayList entries;
	private Context context;
	private String pageName;
	private String coverName;

	public RarComicReader(Context context) {
		this.context = context;
	}

	public boolean openRar(File file) {
		try {
			// RAR archives start with the "Rar!" signature
			FileInputStream fis = new FileInputStream(file);
			byte[] array=new byte[4];
			fis.read(array);
			fis.close();
			String header = new String(array);
			// An empty file leaves the array zeroed, so it also fails this check and returns
			// false.
			if(!"Rar!".equals(header)) {
				return false;
			}
			archive = new Archive(file);
			// An encrypted archive returns false before any page list is built.
			if (archive != null && !archive.isEncrypted()) {
				entries = new ArrayList();
				for(;;) {
					FileHeader fh = archive.nextFileHeader();
					if(fh == null) { 
						break;
					}
					// Only names ending in .jpg, in any letter case, become pages; entries such as
					// .jpeg or .png are skipped.
					if (fh.getFileName().toLowerCase().endsWith(".jpg")) {
						entries.add(fh);
					}
				}
				// The sort is by name with case ignored, character by character: p10.jpg comes
				// before p2.jpg. For right-to-left reading the list is reversed, so with a.jpg and
				// b.jpg, index 0 becomes b.jpg.
				Collections.sort(entries, new RarEntryNameComparator());
				if (!myComics.prefs.leftToRight) Collections.reverse(entries);
				return true;
			}
			return false;
		} catch (RarException e) {
			Log.v("comicsRar", "openRar()="+e);
			return false;
		} catch (IOException e) {
			Log.v("comicsRar", "openRar()="+e);
			return false;
		} catch (NullPointerException e) {
			Log.v("comicsRar", "openRar()="+e);
			return false;
		}
	}

	public boolean closeRar() {
		try {
			archive.close();
			archive=null;
			entries = null;
			// A second close finds archive null, and the NullPointerException is caught, so it
			// returns false.
			System.gc();
			return true;
		} catch (IOException e) {
			Log.v("comicsRar", "closeRar()="+e);
			return false;
		} catch (NullPointerException e) {
			Log.v("comicsRar", "closeRar()="+e);
			return false;
		}
	}
	
	/**
	 * Needs a successful openRar first, because entries is null until then.
	 */
	public int getPageCount() {
		return entries.size();
	}
	
	public boolean extractPage(int page) {
		// Comic id and page index make the cache name, e.g. comic 7, page 3 gives 7_3.jpg. A file
		// already on disk is reused, and true is returned with no extraction.
		pageName = myComics.prefs.comicId + "_" + page + ".jpg";
		File imgFile = new File(myComics.tmpPath + pageName);
		if(!imgFile.exists()) {
			if (!hasEnoughSpace((FileHeader)entries.get(page))) {
				// When the page will not fit, the user sees a toast and nothing is written.
				myComics.toaster.showMessage(context.getString(R.string.tm16));
				return false;
			}
			try {
				OutputStream fos = new FileOutputStream(imgFile);
				boolean copied = false;
				try {
					archive.extractFile((FileHeader)entries.get(page), fos);
					fos.flush();
					copied = true;
				} finally {
					// Closed on failure too, and a page cut short is deleted so that a later call
					// does not take it for an extracted one.
					fos.close();
					if (!copied) imgFile.delete();
				}
			} catch (FileNotFoundException e) {
				Log.v("comicsRar", "unrar()="+e);
				return false;
			} catch (RarException e) {
				Log.v("comicsRar", "unrar()="+e);
				return false;
			} catch (IOException e) {
				Log.v("comicsRar", "unrar()="+e);
				return false;
			} catch (OutOfMemoryError e) {
				Log.v("comicsRar", "unrar()="+e);
				return false;
			} catch (NullPointerException e) {
				Log.v("comicsRar", "unrar()="+e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes page 0 to the temporary folder, scales it to fit 67 by 102 and saves it as
	 * comicID.png in coversPath. If a file named comicID_0.jpg already exists, nothing is done and
	 * true is returned. When space is short it also returns true, and no cover is written.
	 */
	public boolean extractCover(int comicID) {
		pageName = comicID + "_0.jpg";
		coverName = comicID + ".png";
		File imgFile = new File(myComics.tmpPath + pageName);
		if(!imgFile.exists()) {
			try {
				// Space is checked before the page is written; when it is short nothing is written.
				if (hasEnoughSpace((FileHeader)entries.get(0))) {
					OutputStream fos = new FileOutputStream(imgFile);
					try {
						archive.extractFile((FileHeader)entries.get(0), fos);
						fos.flush();
						fos.close();
						Bitmap cover = myComics.bitmapLoader.decodeScaledBounded(myComics.tmpPath + pageName, 67, 102);
						if(cover != null) {
							myComics.bitmapLoader.saveScaledBitmap(0, cover, myComics.coversPath + coverName, 67, 102);
						}
					} finally {
						// Also on failure: the stream is closed and no part of the page stays as the
						// reader's page 0, which has the same name.
						fos.close();
						imgFile.delete();
					}
				}
			} catch (FileNotFoundException e) {
				Log.v("comicsRar", "unrarCover()="+e);
				return false;
			} catch (RarException e) {
				Log.v("comicsRar", "unrarCover()="+e);
				return false;
			} catch (IOException e) {
				Log.v("comicsRar", "unrarCover()="+e);
				return false;
             } catch (IndexOutOfBoundsException e) {
				Log.v("comicsRar", "unrarCover()="+e);
				return false;			
			} catch (OutOfMemoryError e) {
				Log.v("comicsRar", "unrarCover()="+e);
				return false;			
			} catch (NullPointerException e) {
				Log.v("comicsRar", "unrarCover()="+e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Free bytes are available blocks times block size, computed as double so the product of two
	 * ints cannot overflow. For example, 1000 blocks of 4096 bytes give 4,096,000, and the
	 * unpacked size must be strictly smaller than that.
	 */
	private boolean hasEnoughSpace(FileHeader fe) {
		StatFs stat = new StatFs(myComics.sdRoot);
		double sdAvailSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
		return fe.getFullUnpackSize() < sdAvailSize;
	}
}
