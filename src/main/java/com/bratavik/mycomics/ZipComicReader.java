/*
 * Reads the JPEG pages of a ZIP comic. openZip lists the .jpg entries, sorts them by name with
 * case ignored and reverses them for right-to-left reading. extractPage and extractCover then
 * stream an entry by index into tmpPath after checking free space on sdRoot, and skip the copy
 * when the named file already exists. The cover path decodes page 0 into a 67 by 102 PNG in
 * coversPath and then deletes the temporary copy.
 */
package com.bratavik.mycomics;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipComicReader {
	private ZipFile zipFile;
	/**
	 * Each element is a ZipEntry, in page order once openZip has run.
	 */
	private ArrayList entryList;
	private Context context;
	private String pageName;
	private String coverName;
	Enumeration entries;

	public ZipComicReader(Context context) {
		this.context = context;
	}

	public boolean openZip(File file) {
		try {
			// There is no signature check here: a file that is not a ZIP makes the ZipFile
			// constructor throw an IOException, so false is returned.
			zipFile = new ZipFile(file);
			entries = zipFile.entries();
			entryList = new ArrayList();
			while (entries.hasMoreElements()) {
				ZipEntry theEntry = (ZipEntry) entries.nextElement();
				// As with RAR, only names ending in .jpg, in any letter case, count as pages.
				if (theEntry.getName().toLowerCase().endsWith(".jpg")) {
					entryList.add(theEntry);
				}
			}
			Collections.sort(entryList, new ZipEntryNameComparator());
			// With right-to-left reading, index 0 holds the name that sorts last.
			if (!myComics.prefs.leftToRight) Collections.reverse(entryList);
			return true;
		} catch (IOException e) {
			Log.v("comicsZip", "openZip()="+e);
			return false;
		} catch (NullPointerException e) {
			Log.v("comicsZip", "openZip()="+e);
			return false;
		}
	}

	public boolean closeZip() {
		try {
			// A second close finds zipFile null, and the exception is caught, so it returns false.
			zipFile.close();
			zipFile = null;
			entryList = null;
			entries=null;
			System.gc();
			return true;
		} catch (IOException e) {
			Log.v("comicsZip", "openZip()="+e);
			return false;
		} catch (NullPointerException e) {
			Log.v("comicsZip", "openZip()="+e);
			return false;
		}
	}
	
	/**
	 * The count comes from the list built by openZip.
	 */
	public int getPageCount(String file) {
		return entryList.size();
	}
	
	public boolean extractPage(int page) {
		try {
			// The entry is fetched first, so an index outside the list returns false through the
			// IndexOutOfBoundsException handler; page 5 of a five-page list is one such case.
			ZipEntry theEntry = (ZipEntry)entryList.get(page);
			// Comic 7, page 2 gives 7_2.jpg; if that file exists, true is returned without reading
			// the archive.
			pageName = myComics.prefs.comicId + "_" + page + ".jpg";
			File imgFile = new File(myComics.tmpPath + pageName);
			if(!imgFile.exists()) {
				if (!hasEnoughSpace((ZipEntry)entryList.get(page))) {
					myComics.toaster.showMessage(context.getString(R.string.tm16));
					return false;
				}
				// The entry is opened only here, where it is copied.
				InputStream is = zipFile.getInputStream(theEntry);
				FileOutputStream fos = new FileOutputStream(imgFile);
				boolean copied = false;
				try {
					byte[] buffer = new byte[1024];
					int count=0;
					// The entry is copied in chunks of up to 1024 bytes until read returns -1 at
					// the end of the stream.
					for (; (count = is.read(buffer)) > 0;) {
						fos.write(buffer,0,count);
					}
					fos.flush();
					copied = true;
				} finally {
					// Both streams are closed on failure too, and a page cut short is deleted so
					// that a later call does not take it for an extracted one.
					is.close();
					fos.close();
					if (!copied) imgFile.delete();
				}
			}
			return true;
		} catch (IOException e) {
			Log.v("comicsZip", "unZip()="+e+" Page="+page);
			return false;
		} catch (IndexOutOfBoundsException e) {
			Log.v("comicsZip", "unZip()="+e+" Page="+page);
			return false;
		} catch (OutOfMemoryError e) {
			Log.v("comicsZip", "unZip()="+e);
			return false;
		} catch (NullPointerException e) {
			Log.v("comicsZip", "unZip()="+e);
			return false;
		}
	}

	public boolean extractCover(int comicID) {
		try {
			ZipEntry theEntry = (ZipEntry)entryList.get(0);
			pageName = comicID + "_0.jpg";
			File imgFile = new File(myComics.tmpPath + pageName);
			// A cover is made only when no file of that name exists and the entry fits; otherwise
			// true is returned with nothing written.
			if (!imgFile.exists() && hasEnoughSpace((ZipEntry)entryList.get(0))) {
				InputStream is = zipFile.getInputStream(theEntry);
        			FileOutputStream fos = new FileOutputStream(imgFile);
				try {
    			    byte[] buffer = new byte[1024];
    			    int count=0;
    			    for (; (count = is.read(buffer)) > 0;) {
    			        fos.write(buffer,0,count);
    			    }
    			    coverName = comicID +".png";
    				// Space is checked again with the copied page now on disk. If the remaining
    				// space is not above the entry size, no cover is decoded, but the copy is
    				// still deleted.
    				if (hasEnoughSpace((ZipEntry)entryList.get(0))) {
    					Bitmap cover = myComics.bitmapLoader.decodeScaledBounded(myComics.tmpPath + pageName, 67, 102);
    					if(cover != null) {
    						myComics.bitmapLoader.saveScaledBitmap(0, cover, myComics.coversPath + coverName, 67, 102);
    					}
    				}
				} finally {
					// Also on failure: no stream stays open, and no part of the page stays as the
					// reader's page 0, which has the same name.
    			    is.close();
    			    fos.flush();
    			    fos.close();
    			    imgFile.delete();
				}
			}
			return true;
		} catch (IOException e) {
			Log.v("comicsZip", "unZipCover()="+e);
			return false;
		} catch (IndexOutOfBoundsException e) {
			Log.v("comicsZip", "unZipCover()="+e);
			return false;
		} catch (OutOfMemoryError e) {
			Log.v("comicsZip", "unZipCover()="+e);
			return false;
		} catch (NullPointerException e) {
			Log.v("comicsZip", "unZipCover()="+e);
			return false;
		}
	}
	
	/**
	 * Free bytes are blocks times block size, as double to avoid int overflow. An entry whose size
	 * is unknown reports -1 and so always passes.
	 */
	private boolean hasEnoughSpace(ZipEntry fe) {
		StatFs stat = new StatFs(myComics.sdRoot);
		double sdAvailSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
		return fe.getSize() < sdAvailSize;
	}
}
