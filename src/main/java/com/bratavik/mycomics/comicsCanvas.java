/*
 * Shows one comic page bitmap in a custom View, cropped to margins that are either detected or
 * taken from settings, cut into horizontal strips, with a magnified inset placed around a touch. A
 * page is decoded into pageBitmap, or into preloadBitmap and swapped in later. computeCropBounds
 * then sets the bound rectangle, computePageEdges splits its height into strips, and layoutPage
 * maps one strip to sourceRect in the bitmap and destRect on screen. onDraw paints sourceRect into
 * destRect and steps the Scroller through scrollByDelta; when zoomed, it also paints zoomSource
 * into zoomRect, scaled about an anchor it chooses. The inset's area comes from a colour fill over
 * the pixels array that capturePixels copies from sourceRect, so that copy goes stale whenever
 * sourceRect moves, which needsUpdate records.
 */
package com.bratavik.mycomics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class comicsCanvas extends View {
	
	/**
	 * Bitmap being shown; the crop detectors, the loupe and onDraw all read it.
	 */
	public Bitmap pageBitmap ;
	/**
	 * Next page decoded ahead by loadNextPage; swapPreloadedPage moves it into pageBitmap.
	 */
	public Bitmap preloadBitmap ;
	/**
	 * Crop rectangle in bitmap pixels, with right and bottom used as exclusive limits (they can
	 * equal the bitmap size); scrollByDelta keeps sourceRect's top and bottom inside it.
	 */
	public int boundTop, boundLeft, boundRight, boundBottom ;
	/**
	 * Target size for layout and for the decode width used by the page loaders; set by setOrient.
	 */
	public int viewWidth, viewHeight ;
	/**
	 * Set true by scrollByDelta and layoutPage when sourceRect changes, and false by
	 * capturePixels, so true means pixels no longer matches sourceRect.
	 */
	public boolean needsUpdate ;
	/**
	 * Reference colour shared by setTargetColor, isTargetColor and floodFillRegion; each border
	 * scan and each fill overwrites it.
	 */
	private int targetRed, targetGreen, targetBlue ;
	private float scale ;
	/**
	 * Row-major copy of the sourceRect region with row stride regionWidth, so bitmap point (x, y)
	 * sits at (y - sourceRect.top) * regionWidth + (x - sourceRect.left).
	 */
	private int[] pixels ;
	private int pageCount ;
	/**
	 * Static, so loadPages and release act on one list shared by every instance of this view.
	 */
	private static File[] pageFiles ;
	/**
	 * pageCount - 1 y positions; strip n runs from pageEdges[n - 1] (boundTop for n = 0) to
	 * pageEdges[n] (boundBottom for the last strip).
	 */
	private int[] pageEdges ;
	private boolean landscape ;
	private int regionWidth, regionHeight ; 
	/**
	 * Limit on the sum of the absolute red, green and blue differences, whose largest possible
	 * value is 765.
	 */
	private final double colorTolerance = 100 ;
	/**
	 * A border is found after this many increments of runLength, which takes 11 consecutive
	 * off-colour pixels, since the first one only starts the run.
	 */
	private final int runThreshold = 10 ;
	/**
	 * Fill state per pixel of the region: 0 unseen, 2 queued, 1 processed.
	 */
	private int[] fillMarks ;
	/**
	 * While true, onDraw paints the magnified inset; any scroll clears it.
	 */
	public boolean zoomed = false ;
	/**
	 * Cleared by onZoomTouch; while set, onDraw keeps the pivot at the box centre instead of
	 * choosing edge anchors.
	 */
	public boolean anchorLocked = false ;
	/**
	 * Anchor codes written by onDraw and read by onZoomTouch: X 0 fixes the left edge, 1 the right
	 * and 2 the centre; Y 0 fixes the top and 1 the bottom.
	 */
	private int zoomAnchorX, zoomAnchorY ;
	private Rect lastClip = new Rect();
	
	/**
	 * Region of pageBitmap on show, in bitmap pixels.
	 */
	public Rect sourceRect = new Rect();
	/**
	 * Where sourceRect lands in the view, in view pixels.
	 */
	public Rect destRect = new Rect();
	private Paint bitmapPaint ;
	private Paint borderPaint ;
	public Scroller scroller ; 
	
	/**
	 * left and top hold the touch that opened the inset; onDraw compares left with the box centre
	 * when the enlarged box would spill past both sides.
	 */
	private Rect touchRect ;
	/**
	 * Inset box in view coordinates before the canvas scaling in onDraw.
	 */
	public Rect zoomRect;
	/**
	 * Same area as zoomRect, in bitmap coordinates, used as the draw source.
	 */
	private Rect zoomSource ;
	/**
	 * Single Point returned by both coordinate converters, so each result must be read before the
	 * next call.
	 */
	private Point tempPoint ;
	private float zoomFactor ;


	public comicsCanvas(Context context, AttributeSet attrs ) {
		super(context, attrs);
		
		bitmapPaint = new Paint();
		bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		
		borderPaint = new Paint();
		borderPaint.setARGB(255, 0, 0, 0);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);
		borderPaint.setStrokeCap(Paint.Cap.ROUND);
		
		Interpolator speedInt =  AnimationUtils.loadInterpolator(
				context, android.R.anim.accelerate_decelerate_interpolator) ;
		scroller = new Scroller( context, speedInt);
		
		touchRect = new Rect();
		zoomRect = new Rect();
		zoomSource = new Rect();
		tempPoint = new Point();
		
		// Read once here; for example, a viewZoom of 150 gives 1.5, and later settings changes
		// do not reach this view.
		zoomFactor = myComics.prefs.viewZoom / 100f ;
		
		
	}
	
	/**
	 * The preallocated array is replaced by listFiles(), which returns null when pageDir is not a
	 * readable directory; then no page is listed and the page loaders return false. The pages are
	 * sorted by name, since listFiles() has no order.
	 */
	public void loadPages(String pageDir, int count) {
		pageFiles = new File[count] ;
		PageFileFilter ff = new PageFileFilter(this);

		 try {	
			pageFiles = new File( pageDir ).listFiles(ff) ;
			if ( pageFiles == null ) {
				pageFiles = new File[0] ;
			}
			Arrays.sort(pageFiles) ;
			} catch ( SecurityException e1 ) {
				// When listing is refused, pageFiles keeps the count-sized array allocated above,
				// all of whose slots are null.
				Log.v("comicsCanvas", "initFiles()=" + e1);
		}

	}
	
	/**
	 * viewWidth and viewHeight feed the decode width in the loaders and the scale in layoutPage,
	 * so they must be set before those run; in landscape the screen's two dimensions trade places.
	 */
	public void setOrient(boolean landscape) {
		
		this.landscape = landscape ;
		
		if (this.landscape) {

			viewWidth = myComics.screenHeight ;
			viewHeight = myComics.screenWidth ;
		}
		else {
			viewWidth = myComics.screenWidth ;
			viewHeight = myComics.screenHeight ;
		}
		
	}

	/**
	 * screenDisplay must be at least 1, since the array holds the pageCount - 1 interior edges
	 * between strips.
	 */
	public int computePageEdges() {
		
		int tempEdge = boundTop ;
		// Reads boundTop and boundBottom, so this must follow computeCropBounds; layoutPage and
		// the find methods rely on pageCount matching the length of pageEdges.
		pageCount = myComics.prefs.screenDisplay ;
		pageEdges = new int[pageCount-1] ;
		
		
		for( int i = 0 ; i < pageCount - 1 ; i++) {
			
			// Each edge is one strip height below the previous edge, starting from boundTop.
			pageEdges[i] = pageEdgeOffset(tempEdge) ;
			tempEdge = pageEdges[i] ;
		} 
		
		return pageCount ;
	}
	
	/**
	 * Steps are measured from boundTop; with boundTop 100, boundBottom 1000 and three strips, the
	 * edges fall at 400 and 700, each step truncated to an int.
	 */
	public int pageEdgeOffset(int tempEdge ) {
		
		return (int)((float)(boundBottom - boundTop) / pageCount + tempEdge) ;
	}

	/**
	 * With sourceRect.bottom inside strip k, the result is k - 1; e.g. edges {300, 600, 900},
	 * iPage 0 and bottom 650 reach i = 2 (900 > 650) and return 1. The scan starts at iPage + 1,
	 * so it assumes the bottom is not above edge iPage.
	 */
	public int findPageBelow(int iPage) {

		int pageNbr ;
		
		// At the bound bottom, or on the last strip, the last strip index is returned without
		// scanning.
		if (  sourceRect.bottom == boundBottom || iPage == pageCount - 1 ) {
			pageNbr = pageCount - 1 ;
			return pageNbr ;
		}
		
		for (int i = iPage + 1; i < pageCount - 1 ; i++) {

			if( pageEdges[i] > sourceRect.bottom ) {
				pageNbr = i - 1 ;
				return pageNbr ;
			}
		}
		pageNbr = pageCount - 2 ;
		return pageNbr ;
	}

	/**
	 * With sourceRect.top inside strip k, the result is k + 1; e.g. edges {300, 600, 900}, iPage 3
	 * and top 650 stop at i = 1 (600 < 650) and return 3, and a top above every edge gives 1.
	 */
	public int findPageAbove(int iPage){
		
		int pageNbr ;
		
		if (  sourceRect.top == boundTop || iPage == 0 ) {
			pageNbr = 0 ;		// use current b/c page = 0 or at top of current page
			return pageNbr ;
		}
		
		for (int i = iPage - 1; i >= 0 ; i--) {

			if( pageEdges[i] < sourceRect.top ) {
				pageNbr = i + 2 ;
				return pageNbr ;
			}
		}
		pageNbr = 1 ;
		return pageNbr ;
	}
	
	/**
	 * Exact comparison works because scrollByDelta clamps each move so the edge lands on the
	 * bound.
	 */
	public boolean isAtTop() {
		
		return ( sourceRect.top == boundTop ) ;
	}
	
	public boolean isAtBottom() {
		
		return( sourceRect.bottom == boundBottom );
	}


	/**
	 * ignoreMargin 1 detects borders from pixels, 2 uses fixed margins from prefs, and anything
	 * else shows the whole bitmap.
	 */
	public void computeCropBounds() {
		
		if ( myComics.prefs.ignoreMargin == 1 ) {
			detectTopBorder() ;
			detectLeftBorder() ;
			detectRightBorder() ;
			detectBottomBorder() ;
		}
		else if (myComics.prefs.ignoreMargin == 2) {
			boundTop = myComics.prefs.topMargin ;
			boundLeft = myComics.prefs.leftMargin ;
			boundRight = pageBitmap.getWidth() - myComics.prefs.rightMargin ;
			boundBottom = pageBitmap.getHeight() - myComics.prefs.bottomMargin ;
			
		}
		else {
			boundTop = 0 ;
			boundLeft = 0 ;
			boundRight = pageBitmap.getWidth() ;
			boundBottom = pageBitmap.getHeight() ;
		}
		
		// Margins that meet or cross reset that axis to the full bitmap; e.g. top and bottom
		// margins of 600 on a 1000-pixel-high page give boundTop 600 and boundBottom 400, so both
		// axes of height fall back to 0 and 1000.
		if( boundTop >= boundBottom ) {
			boundTop = 0 ;
			boundBottom = pageBitmap.getHeight() ;
		}
		
		if( boundLeft >= boundRight ) {
			boundLeft = 0 ;
			boundRight = pageBitmap.getWidth() ;
		}
	}

	/**
	 * Scans down two columns, at one third and two thirds of the width, from the colour found at
	 * row 2; the first run of off-colour pixels marks where the content starts.
	 */
	private void detectTopBorder() {

		int xEdge ;
		int j ;
		int runLength ;
		boolean notFound ;
		boolean isRun ;
		int leftTopBound = 0 ;
		int rightTopBound = 0 ;
		Point ptLastClip ;

		for ( int i = 0 ; i < 2 ; i ++) {

			if( i == 0 ) {		// check for monotone cover bgd
				xEdge = pageBitmap.getWidth() / 3 ;
			} 
			else {          
				xEdge = (pageBitmap.getWidth() * 2 ) / 3 ;
			}
			
			ptLastClip = new Point( xEdge, 2 );
			setTargetColor(ptLastClip) ;
			
			isRun = false ;
			runLength = 0 ;

			j = 0 ;
			notFound = true ;
			
			// A matching pixel resets the run, so text specks shorter than 11 pixels do not end
			// the scan; the scan goes no deeper than maxTopMargin rows.
			while( j < myComics.prefs.maxTopMargin  && notFound) {

				ptLastClip = new Point( xEdge, j);

				if ( ! isTargetColor(ptLastClip) ) {
					
					if (isRun) {	// run continues
						runLength++ ;
					}
					isRun = true ;
				
				}
				else {
					runLength = 0 ;
					isRun = false ;
				}

				j++ ;
				
				if ( runLength == runThreshold) {
					notFound = false ;
				}
			}

			// A run starting at row 40 covers rows 40 to 50, leaving j at 51 and a bound of 51 -
			// 10 - 1 = 40. When a run is found, j is at least 11, so the zero branch is taken only
			// when maxTopMargin is 6 or less.
			if ( j > 6) {
				if( i == 0 ) {
					leftTopBound = j - runThreshold - 1;  //-1 b/c index within bounds
				}
				else {
					rightTopBound = j - runThreshold - 1;  //-1 b/c index within bounds
				}
			}
			else {
				if( i == 0 ) {
					leftTopBound = 0 ;
				}
				else {
					rightTopBound = 0 ;
				}
			}
		}
		// The smaller of the two results keeps content seen in either column, and up to 5 pixels
		// of margin are left above it, within the bitmap.
		boundTop = Math.min(leftTopBound, rightTopBound) ;
		boundTop = Math.max(boundTop - 5, 0) ;
		// The result is never deeper than the configured scan limit.
		if( boundTop > myComics.prefs.maxTopMargin) {
			boundTop = myComics.prefs.maxTopMargin ;
		}

	}

	/**
	 * Mirror of detectTopBorder: scans up from the last row in the same two columns, with the
	 * reference colour taken 2 rows above the bottom edge.
	 */
	private void detectBottomBorder( ) {

		int xEdge ;
		Point ptLastClip ;
		int runLength ;
		boolean notFound ;
		boolean isRun ;
		int leftBottomBound = pageBitmap.getHeight() ;
		int rightBottomBound = pageBitmap.getHeight() ;
		int currentRow ;
		
		for ( int i = 0 ; i < 2 ; i ++) {

			if( i == 0 ) {		// check for monotone cover bgd
				xEdge = pageBitmap.getWidth() / 3 ;
			} 
			else {          
				xEdge = (pageBitmap.getWidth() * 2 ) / 3 ;
			}
			
			runLength = 0 ;
			isRun = false ;

			currentRow = pageBitmap.getHeight() - 1 ;
			ptLastClip = new Point( xEdge, currentRow - 2);
			setTargetColor(ptLastClip) ;
			notFound = true ;
			
			while(  ( pageBitmap.getHeight() - currentRow ) < myComics.prefs.maxBottomMargin  && notFound) {

				ptLastClip = new Point( xEdge, currentRow);

				if ( ! isTargetColor(ptLastClip) ) {
					
					if (isRun) {	// run continues
						runLength++ ;
					}
					isRun = true ;
				
				}
				else {
					runLength = 0 ;
					isRun = false ;
				}

				currentRow-- ;
				
				if ( runLength == runThreshold) {
					notFound = false ;
				}
			}

			if ( currentRow == 0) {
					if( i == 0 ) {
						leftBottomBound = pageBitmap.getHeight() ;
					}
					else {
						rightBottomBound = pageBitmap.getHeight() ;
					}
			}
			else {
				if( i == 0 ) {
					// A run first met at row 950 covers rows 950 down to 940, leaving currentRow
					// at 939 and a bound of 939 + 11 = 950.
					leftBottomBound = currentRow + runThreshold + 1 ;  //+1 b/c index within bounds
				}
				else {
					rightBottomBound = currentRow + runThreshold + 1 ;
				}
			}
		}
		// The larger of the two results keeps content seen in either column, then up to 5 pixels
		// of margin are added below it, within the bitmap.
		boundBottom = Math.max(leftBottomBound, rightBottomBound) ;
		boundBottom = Math.min(boundBottom + 5, pageBitmap.getHeight()) ;
		// Keeps the cropped bottom margin no larger than maxBottomMargin.
		if( (pageBitmap.getHeight() - boundBottom) > myComics.prefs.maxBottomMargin) {
			boundBottom = pageBitmap.getHeight() - myComics.prefs.maxBottomMargin ;
		}

	}

	/**
	 * Scans right along the rows at one third and two thirds of the height, from the colour found
	 * at column 2, in the same way as detectTopBorder.
	 */
	private void detectLeftBorder() {

		int yEdge ;
		int j ;
		int runLength ;
		boolean notFound ;
		boolean isRun ;
		int leftLeftBound = 0 ;
		int rightLeftBound = 0 ;
		Point ptLastClip ;


		for ( int i = 0 ; i < 2 ; i ++) {

			if( i == 0 ) {		// check for monotone cover bgd
				yEdge = pageBitmap.getHeight() / 3 ;
			} 
			else {          
				yEdge = (pageBitmap.getHeight() * 2 ) / 3 ;
			}
			
			ptLastClip = new Point( 2, yEdge );
			setTargetColor(ptLastClip) ;
			
			isRun = false ;
			runLength = 0 ;

			j = 0 ;
			notFound = true ;
			
			while( j < myComics.prefs.maxLeftMargin && notFound) {

				ptLastClip = new Point(  j, yEdge );

				if ( ! isTargetColor(ptLastClip) ) {
					
					if (isRun) {	// run continues
						runLength++ ;
					}
					isRun = true ;
				
				}
				else {
					runLength = 0 ;
					isRun = false ;
				}

				j++ ;
				
				if ( runLength == runThreshold) {
					notFound = false ;
				}
			}

			// The loop stops at maxLeftMargin, so this branch is taken only when that limit is at
			// least the bitmap width.
			if ( j == pageBitmap.getWidth() ) {
				if( i == 0 ) {
					leftLeftBound = 0 ;
				}
				else {
					rightLeftBound = 0 ;
				}
			}
			else {
				if( i == 0 ) {
					leftLeftBound = j - runThreshold - 1;  //-1 b/c index within bounds
				}
				else {
					rightLeftBound = j - runThreshold - 1;  
				}
			}
		}
		// The smaller result keeps content seen on either row, and up to 5 pixels of margin are
		// left inside the bitmap.
		boundLeft = Math.min(leftLeftBound, rightLeftBound) ;
		boundLeft = Math.max(boundLeft - 5, 0) ;
		if( boundLeft == myComics.prefs.maxLeftMargin ) {
			boundLeft = myComics.prefs.maxLeftMargin ;
		}

	}
	
	/**
	 * Mirror of detectLeftBorder: scans left from the last column along the same two rows and
	 * keeps the larger result, plus 5 pixels, within the bitmap width.
	 */
	private void detectRightBorder( ) {

		int yEdge ;
		Point ptLastClip ;
		int runLength ;
		boolean notFound ;
		boolean isRun ;
		int leftBottomBound = pageBitmap.getWidth() ;
		int rightBottomBound = pageBitmap.getWidth() ;
		int currentCol ;
		
		for ( int i = 0 ; i < 2 ; i ++) {
			if( i == 0 ) {		// check for monotone cover bgd
				yEdge = pageBitmap.getHeight() / 3 ;
			} 
			else {          
				yEdge = (pageBitmap.getHeight() * 2 ) / 3 ;
			}
			
			currentCol = pageBitmap.getWidth() - 1 ;
			ptLastClip = new Point( currentCol - 2, yEdge);
			setTargetColor(ptLastClip) ;
			
			isRun = false ;
			runLength = 0 ;

			notFound = true ;
			
			while(  ( pageBitmap.getWidth() - currentCol ) < myComics.prefs.maxRightMargin && notFound) {

				ptLastClip = new Point( currentCol, yEdge );

				if ( ! isTargetColor(ptLastClip) ) {
					
					if (isRun) {	// run continues
						runLength++ ;
					}
					isRun = true ;
				
				}
				else {
					runLength = 0 ;
					isRun = false ;
				}

				currentCol-- ;
				
				if ( runLength == runThreshold) {
					notFound = false ;
				}
			}

			if ( currentCol == 0) {
					if( i == 0 ) {
						leftBottomBound = pageBitmap.getWidth() ;
					}
					else {
						rightBottomBound = pageBitmap.getWidth() ;
					}
			}
			else {
				if( i == 0 ) {
					// A run first met at column 700 leaves currentCol at 689, giving 689 + 11 =
					// 700.
					leftBottomBound = currentCol + runThreshold + 1 ;  //+1 b/c index within bounds
				}
				else {
					rightBottomBound = currentCol + runThreshold + 1 ;
				}
			}
		}
		boundRight = Math.max(leftBottomBound, rightBottomBound) ;
		boundRight = Math.min(boundRight + 5, pageBitmap.getWidth()) ;
		if( (pageBitmap.getWidth() - boundRight) > myComics.prefs.maxRightMargin) {
			boundRight = pageBitmap.getWidth() - myComics.prefs.maxRightMargin ;
		}

	}
	
	/**
	 * Must follow any change to sourceRect before floodFillRegion runs, since the fill indexes
	 * pixels relative to sourceRect; allocates regionWidth * regionHeight ints on each call.
	 */
	public void capturePixels() {
		
		regionWidth = sourceRect.width() ;
		regionHeight = sourceRect.height() ;
		
		pixels = new int[regionWidth * regionHeight] ;

		// With no bitmap, the array stays all zeros, but the sizes and needsUpdate are still
		// updated.
		if(pageBitmap != null) {
			pageBitmap.getPixels(pixels, 0, regionWidth, sourceRect.left , sourceRect.top, regionWidth, regionHeight);
		}	
		
		needsUpdate = false  ;
		
	}
	
	/**
	 * Takes a point in bitmap coordinates and grows a rectangle over the nearby area whose colour
	 * matches the brightest pixel near the touch, by span filling over pixels. The result is also
	 * in bitmap coordinates; onZoomTouch converts it to view space.
	 */
	private Rect floodFillRegion (Point p) {
		
		Rect rc = new Rect() ;
		rc.set(p.x, p.y, p.x, p.y);
		
		int pixel, xPoint, yPoint ;
		xPoint = p.x - sourceRect.left ;
		yPoint = p.y - sourceRect.top ;
		int dR ;
		int dG ;
		int dB ;
		
		
		fillMarks = new int [ regionHeight * regionWidth ] ;

		Point nextPoint ;
		ArrayList nextPoints = new ArrayList();
		
		// start the seed fill
		nextPoints.add(new Point(p.x , p.y));
		
		double lastMax = 0 ;
		
		// pick the brightest pixel near the touch point as the fill color
		for (int i = -5; i < 5; i++) {
			for (int j = -5; j < 5; j++) {

				// The strict comparisons keep the probe off the region's outer rows and columns;
				// the 10 by 10 window spans offsets -5 to 4.
				if (p.x + i > sourceRect.left && p.x + i < sourceRect.right
						&& p.y + j > sourceRect.top
						&& p.y + j < sourceRect.bottom) {

					pixel = pixels[(xPoint + i) + (yPoint + j) * regionWidth];
					dR = Color.red(pixel);
					dG = Color.green(pixel);
					dB = Color.blue(pixel);
					double sumcol = dR + dG + dB ;
					
					// Each pixel brighter than every one before it is queued and becomes the
					// target, so the last one queued sets the final fill colour.
					if (sumcol > lastMax ) {	
						targetRed = dR ;
						targetGreen = dG ;
						targetBlue = dB ;
						lastMax = sumcol ;
						nextPoints.add(new Point(p.x + i, p.y + j));
						fillMarks[(xPoint + i) + (yPoint + j) * regionWidth] = 2;  // mark as in queue

					}
				}
			}

		}

		// remove(0) takes points in the order they were queued, so the fill spreads outward row by
		// row.
		while(!nextPoints.isEmpty()) {
			
			nextPoint = (Point) nextPoints.remove(0) ;
			
			// A fill wider and taller than a third of the region gives up, using a fixed 40 by 40
			// box around the touch.
			if ( rc.width() > regionWidth / 3 && rc.height() > regionHeight / 3 )  {
				rc.set(p.x - 20, p.y - 20, p.x + 20, p.y + 20);
				break ;
			}

			// Points must lie at least 2 pixels inside sourceRect, so the neighbour rows read
			// below stay inside the pixels array.
			if ( nextPoint.x > sourceRect.left + 1 && nextPoint.x < sourceRect.right -1
					&& nextPoint.y > sourceRect.top + 1 && nextPoint.y  < sourceRect.bottom - 1  ) {
						
				int index = (nextPoint.y - sourceRect.top ) * regionWidth + (nextPoint.x - sourceRect.left);
				// Queued points (mark 2) are allowed through; processed ones (mark 1) are skipped.
				if ( fillMarks[index] != 0 && fillMarks[index] != 2) {
					continue ;
				}

				fillMarks[index] = 1 ;
				int newColor = pixels[ index ] ;

				int colorDiff = Math.abs(targetRed - Color.red(newColor)) ;
				colorDiff += Math.abs(targetGreen - Color.green(newColor)) ;
				colorDiff += Math.abs(targetBlue - Color.blue(newColor)) ;
								
				if( colorDiff <= colorTolerance ) {	// run bounded by colorTolerance
					
					// A run that meets no other colour reaches the edge of the region.
					int west = sourceRect.left + 1, east = sourceRect.right - 1 ;
					
					// Walks east until a colour falls outside the tolerance; east becomes the last
					// matching column.
					for (int i = nextPoint.x ; i < sourceRect.right; i++) {
						int index1 = (nextPoint.y - sourceRect.top) * regionWidth + (i - sourceRect.left);
						fillMarks[index1] = 1 ;
						colorDiff = Math.abs(targetRed - Color.red(pixels[index1])) ;
						colorDiff += Math.abs(targetGreen - Color.green(pixels[index1])) ;
						colorDiff += Math.abs(targetBlue - Color.blue(pixels[index1])) ;

						if(colorDiff > colorTolerance) {
							east = i - 1 ;
							break ;
						}
					}

					for (int i = nextPoint.x - 1 ; i > sourceRect.left; i--) {
						int index1 = (nextPoint.y - sourceRect.top) * regionWidth + (i - sourceRect.left);
						fillMarks[index1] = 1 ;
						colorDiff = Math.abs(targetRed - Color.red(pixels[index1])) ;
						colorDiff += Math.abs(targetGreen - Color.green(pixels[index1])) ;
						colorDiff += Math.abs(targetBlue - Color.blue(pixels[index1])) ;

						if(colorDiff > colorTolerance) {
							west = i + 1 ;
							break ;
						}
					}
					// Only spans more than 25 pixels wide grow the rectangle; e.g. west 100 and
					// east 130 count, while a 20-pixel span still spreads the fill but does not
					// set the box.
					if ( (east - west) > 25 ) {
						rc.right = Math.max(rc.right, east) ;
						rc.left = Math.min(rc.left, west) ;
						rc.top = Math.min(rc.top, nextPoint.y ) ;
						rc.bottom = Math.max(rc.bottom, nextPoint.y) ;
					}
					
					// Each column of the span queues its unseen, matching neighbours in the rows
					// above and below, marking them 2 so they are queued once.
					for (int i = west ; i < east ; i++) {
						if( nextPoint.y > sourceRect.top ) {
							int index1 = (nextPoint.y - 1 - sourceRect.top) * regionWidth + (i - sourceRect.left );
							if (fillMarks[index1] == 0  ) {
								int newButton = pixels[ index1 ] ;
								int colDiff = Math.abs(targetRed - Color.red(newButton)) ;
								colDiff += Math.abs(targetGreen - Color.green(newButton)) ;
								colDiff += Math.abs(targetBlue - Color.blue(newButton)) ;
												
								// Neighbours use a strict comparison, while the span test uses
								// less-than-or-equal, so a pixel exactly at the tolerance can
								// extend a span but is not queued.
								if( colDiff < colorTolerance) {
									fillMarks[index1] = 2  ;
									nextPoints.add(new Point(i , nextPoint.y - 1 )) ;
								}
							}
						}

						if( nextPoint.y < sourceRect.bottom ) {
							int index1 = (nextPoint.y + 1 - sourceRect.top) * regionWidth + (i - sourceRect.left);
							if (fillMarks[index1] == 0  ) {
								int newButton = pixels[ index1 ] ;
								int colDiff = Math.abs(targetRed - Color.red(newButton)) ;
								colDiff += Math.abs(targetGreen - Color.green(newButton)) ;
								colDiff += Math.abs(targetBlue - Color.blue(newButton)) ;
												
								if( colDiff < colorTolerance ) {
									fillMarks[index1] = 2  ;
									nextPoints.add(new Point(i , nextPoint.y + 1 )) ;
								}
							}
						}
					}
				}
			}
		}
		// Drops the mark array, which is as large as the pixel copy, once the fill ends.
		fillMarks = null ;
		
		// A fill that stayed tiny falls back to a viewBox square centred on the touch.
		if ( rc.width() < 5 && rc.height() < 5) {
			// With viewBox 200, a touch at (500, 300) gives the box (400, 200) to (600, 400).
			rc.set(p.x - myComics.prefs.viewBox / 2, p.y - myComics.prefs.viewBox / 2, p.x + myComics.prefs.viewBox / 2, p.y + myComics.prefs.viewBox / 2);

		}

		return rc ;
		
	}

	/**
	 * Uses the width ratio for both axes, which matches layoutPage's uniform scaling; e.g. source
	 * width 800 drawn 400 wide gives factor 2, so view x 50 with destRect.left 0 and
	 * sourceRect.left 100 maps to bitmap x 200.
	 */
	private Point viewToBitmap(int x, int y) {
				
		float scaleFactor = (float) sourceRect.width() / destRect.width() ;
		x = x - destRect.left ;
		y = y - destRect.top ;
		x = (int) ((x * scaleFactor) + sourceRect.left );
		y = (int) ((y * scaleFactor) + sourceRect.top );
		
		tempPoint.set(x, y);
		
		return tempPoint ;
			
	}
	
	/**
	 * Inverse of viewToBitmap; bitmap x 200 under the same rectangles maps back to view x 50.
	 */
	private Point bitmapToView(int x, int y) {
		
		float scaleFactor = (float) destRect.width() / sourceRect.width() ;
		x = (int) ((x * scaleFactor) - (sourceRect.left * scaleFactor));
		y = (int) ((y * scaleFactor) - (scaleFactor * sourceRect.top ));
		x = x + destRect.left ;
		y = y + destRect.top ;
		
		tempPoint.set(x, y);
		
		return tempPoint ;
			
	}
	
	/**
	 * Reads pageBitmap directly rather than the pixels copy, so the border scans work before any
	 * capture.
	 */
	private boolean isTargetColor(Point p) {
		
		boolean isEqual = false  ;
		int pixel = pageBitmap.getPixel(p.x, p.y) ;
		int red = Color.red(pixel) ;
		int green = Color.green(pixel) ;
		int blue = Color.blue(pixel) ;
		
		int colorDiff = Math.abs(targetRed - red) ;
		colorDiff += Math.abs(targetGreen - green) ;
		colorDiff += Math.abs(targetBlue - blue) ;
		
		if (colorDiff <= colorTolerance) {
			isEqual = true ;
		}
				
		return isEqual ;
	}
	
	private void setTargetColor(Point p) {
				
		int pixel = pageBitmap.getPixel(p.x, p.y) ;
		
		targetRed = Color.red(pixel) ;
		targetGreen = Color.green(pixel) ;
		targetBlue = Color.blue(pixel) ;
		
	}
	
	/**
	 * Moves sourceRect vertically, clamped to the bounds; e.g. boundBottom 1000, bottom 980 and
	 * distY 50 move it by 20, after which isAtBottom holds.
	 */
	public void scrollByDelta(int distY) {
		
		needsUpdate = true  ;
		int amount ;
				
		if (distY > 0) {
			amount = Math.min(distY, boundBottom - sourceRect.bottom);
		}
		else {
			amount = -Math.min(Math.abs(distY), sourceRect.top - boundTop );	        		
		}	        		

		sourceRect.top += amount ;
		sourceRect.bottom += amount ;

		// Any scroll closes the inset, since zoomRect and zoomSource no longer match the page
		// beneath.
		if( zoomed ) {
			touchRect.setEmpty() ;
			zoomRect.setEmpty() ;
			zoomed = false ;
		}

		// needsUpdate is set even when nothing moved, but a redraw is requested only after a real
		// move.
		if (amount != 0 ) {
			invalidate();
		}

	}

	/**
	 * A touch inside the inset as drawn closes it; a touch elsewhere fills around the touched
	 * point and opens a new inset over that area.
	 */
	public void onZoomTouch(int x, int y) {
		
		anchorLocked = false ;
		
		// Grows zoomRect to the extent onDraw paints it at, away from the anchored edge; e.g.
		// width 100 with zoomFactor 1.5 and anchor 0 moves right out by 50.
		if( zoomAnchorX == 0) {
			zoomRect.right += (zoomRect.width() * zoomFactor) - zoomRect.width() ;
		}
		if( zoomAnchorX == 1) {
			zoomRect.left -= (zoomRect.width() * zoomFactor) - zoomRect.width() ;
		}
		if( zoomAnchorX == 2) {
			zoomRect.left -= ((zoomRect.width() * zoomFactor) - zoomRect.width()) / 2 ;
			zoomRect.right += ((zoomRect.width() * zoomFactor) - zoomRect.width()) / 2 ;
		}
		if( zoomAnchorY == 0) {
			zoomRect.bottom += (zoomRect.height() * zoomFactor) - zoomRect.height() ;
		}
		if( zoomAnchorY == 1) {
			zoomRect.top -= (zoomRect.height() * zoomFactor) - zoomRect.height() ;
		}
		
		invalidate() ;

		if( zoomRect.contains(x, y)) {		//zoom off 
			touchRect.setEmpty() ;
			zoomRect.setEmpty() ;
			zoomed = false ;
		}
		else {		// new zoom area
			// The touch arrives in view coordinates, while the fill works in bitmap coordinates
			// over the captured pixels.
			tempPoint = viewToBitmap(x, y);
			
			zoomRect = floodFillRegion(tempPoint)  ;
			// The bitmap-space fill result is kept as the draw source before zoomRect is converted
			// to view coordinates.
			zoomSource.set(zoomRect);
			
			tempPoint = bitmapToView( zoomRect.left, zoomRect.top );
			zoomRect.left = tempPoint.x ;
			zoomRect.top = tempPoint.y ;

			tempPoint = bitmapToView( zoomRect.right, zoomRect.bottom );
			zoomRect.right = tempPoint.x ;
			zoomRect.bottom = tempPoint.y ;			

			
			zoomed = true ;
			// Only left and top are read afterwards, by onDraw's anchor choice.
			touchRect.set(x, y, (int) (x / zoomFactor), (int) (y / zoomFactor) ) ;
			invalidate(zoomRect);
		}

	}
	
	/**
	 * Positions the inset around a finger and recomputes zoomSource through the current sourceRect
	 * and destRect; it leaves zoomed unchanged, which setZoom sets.
	 */
	public void setZoomCenter(float x, float y) {
				
		// Places the box viewBox wide with three quarters above the finger; viewBox 200 gives
		// 150 above and 50 below.
		float left = x - myComics.prefs.viewBox / 2 ;
		float right = x + (myComics.prefs.viewBox / 2) ;
		float top = y - (myComics.prefs.viewBox / 4 * 3) ;
		float bottom = y + (myComics.prefs.viewBox / 4) ;
		
		zoomRect.left = (int) left  ;
		zoomRect.right = (int) right ;
		zoomRect.top = (int) top  ;
		zoomRect.bottom = (int) bottom  ;
		
		Point newP = new Point() ;
		
		newP = viewToBitmap(zoomRect.left, zoomRect.top);
		zoomSource.left = newP.x ;
		zoomSource.top = newP.y ;
		newP = viewToBitmap(zoomRect.right, zoomRect.bottom);
		zoomSource.right = newP.x ;
		zoomSource.bottom = newP.y ;		

		invalidate();

	}
	
	public void setZoom( boolean zoom ) {
		
		this.zoomed = zoom ;
		
	}

	public boolean loadCurrentPage(int pageNumber) {
							  
		boolean success = false ;
		// Bitmaps are decoded at viewWidth / lowMemory; an out-of-range page index returns
		// false instead of throwing.
		int viewScale = (int) (viewWidth / myComics.prefs.lowMemory);
		
		// In archive mode, pages are read from files named from tmpPath, comicId and the page
		// number, so pageFiles is not consulted.
		if( myComics.archiveMode ) {
			pageBitmap = myComics.bitmapLoader.decodeScaled(myComics.tmpPath + myComics.prefs.comicId + "_" + pageNumber + ".jpg", viewScale) ;
		}
		else {
			try {
			pageBitmap = myComics.bitmapLoader.decodeScaled(pageFiles[pageNumber].getAbsolutePath(), viewScale) ;
			}
			catch (ArrayIndexOutOfBoundsException e) {
				return success ;
			}
		}
		
		if ( pageBitmap != null ) {
			success = true ;
		}
		
		return( success )  ;
		
	}
	
	/**
	 * Same decoding as loadCurrentPage, but into preloadBitmap, so the page on show is untouched.
	 */
	public boolean loadNextPage(int pageNumber) {
		
		boolean success = false ;
		int viewScale = (int) (viewWidth / myComics.prefs.lowMemory);		
	
		// Cleared first so a failed decode leaves null, and swapPreloadedPage then reports that no
		// page was ready.
		preloadBitmap = null ;

		if( myComics.archiveMode ) {
			preloadBitmap = myComics.bitmapLoader.decodeScaled(myComics.tmpPath + myComics.prefs.comicId + "_" + pageNumber + ".jpg", viewScale) ;
		}
		else {
			try {
				preloadBitmap = myComics.bitmapLoader.decodeScaled(pageFiles[pageNumber].getAbsolutePath(), viewScale) ;
			}
			catch (ArrayIndexOutOfBoundsException e) {
				return success ;
			}
		}
		
		if (preloadBitmap != null) {
			success = true ;
		}
		return success ;
		
	}
	
	/**
	 * Returns false and keeps pageBitmap when nothing was preloaded; either way the preload slot
	 * ends empty.
	 */
	public boolean swapPreloadedPage() {
	
		boolean present = false ;
		
		if ( preloadBitmap != null ) {
			pageBitmap = preloadBitmap ;
			present = true ;
		}	
	
		preloadBitmap = null ;

		return present ;
	}

	/**
	 * Requires computeCropBounds and computePageEdges for the current bitmap; pageNumber picks a
	 * strip index, from 0 to pageCount - 1.
	 */
	public void layoutPage(int pageNumber)  {
		
		sourceRect.left = boundLeft ;
		sourceRect.right = boundRight ;
			
		if( pageCount <= 1) {
			sourceRect.top	 = boundTop ;
			sourceRect.bottom = boundBottom ;
		}
		else {
			if(pageNumber == 0 ) {
				sourceRect.top = boundTop ;
			}
			else {
				sourceRect.top	= pageEdges[pageNumber-1 ] ;
			}
			if( pageNumber == pageCount-1 ) {
				sourceRect.bottom = boundBottom ;
			}
			else {
				sourceRect.bottom	= pageEdges[pageNumber] ;
			}	

			// Unless scaleActual is set, the strip is widened vertically into the neighbouring
			// rows so that, at full view width, it fills the view height.
			if( ! myComics.prefs.scaleActual ) {
				
				int topMax = sourceRect.top - boundTop ;
				int bottomMax = boundBottom - sourceRect.bottom ;
				scale = (float) viewWidth / ( sourceRect.right - sourceRect.left ) ;
				int delta = (int) ( viewHeight / scale) - (sourceRect.bottom - sourceRect.top) ;

				if (delta < 0 ) {
					delta = 0 ;
				}
				int nTopAdd ;
				
				if (myComics.prefs.scaleCenter) {	// center
					delta = Math.round(delta / 2) ;
					nTopAdd = delta ;
				}
				else {
					nTopAdd = 0 ;
				}
				
				// Without centring, delta 300, bottomMax 100 and topMax 500 give bottomAdd 100 and
				// a shortfall of 200 moved to the top, so topAdd is 200.
				int bottomAdd = Math.min(bottomMax, delta) ;
				
				if( bottomAdd < delta ) {
					nTopAdd += delta - bottomMax ;
				}
				int topAdd = Math.min( topMax, nTopAdd ) ;
				if( topAdd < nTopAdd ) {
					bottomAdd = Math.min(bottomMax, delta + (nTopAdd - topMax))  ;
				}
				
				sourceRect.top -= topAdd ;
				sourceRect.bottom += bottomAdd ;
			}			
		}	
	
		// Trims the bottom so the scaled height fits; source width 800, viewWidth 400 and height
		// 1000 scale to 500, and with viewHeight 400 the excess of 100 view pixels removes 200
		// bitmap rows.
		if( myComics.prefs.scaleFit) {	// no scroll
			int nnn = sourceRect.bottom - sourceRect.top ;
			int mmm = sourceRect.right - sourceRect.left ;
			if ( mmm <= 0) {
				mmm = 1 ;
			}
			nnn =  ( nnn * viewWidth ) / mmm ;
						
			if ( nnn > viewHeight ) {
				float mm = ((float) mmm / viewWidth) * (nnn - viewHeight) ;
				sourceRect.bottom -= (int) mm ;
			}
		}
		
		int vW = ( sourceRect.right - sourceRect.left) ;
		int vH =(sourceRect.bottom - sourceRect.top) ;
		scale = (float) viewWidth / vW ;

		destRect.left = 0 ;
		destRect.top = 0 ;
		destRect.right = viewWidth ;
		destRect.bottom = (int) (vH * scale) ;
	
		// Without scaleFit, a too-tall strip is drawn narrower so all of it shows, keeping its
		// aspect ratio.
		if( ! myComics.prefs.scaleFit ) {
			int ww = (destRect.right - destRect.left);
			int hh = (destRect.bottom - destRect.top);
			
			if ( hh > viewHeight) {
				int nw = ww * viewHeight / hh ;
				hh = viewHeight ;
				ww = nw ;
				destRect.right = destRect.left + ww ;
				destRect.bottom = destRect.top + hh ;		
			}
		}
		
		// Centring offsets whichever dimensions are smaller than the view by half the leftover
		// space.
		if(myComics.prefs.scaleCenter ) {
			int ww = (destRect.right - destRect.left);
			int hh = (destRect.bottom - destRect.top);
			int deltaX = viewWidth - ww ;
			int deltaY = viewHeight - hh ;
			if (deltaX  > 0 ) {
				destRect.left = Math.round(deltaX / 2f) ;
				destRect.right += destRect.left ;
			}
			if ( deltaY > 0 ) {
				destRect.top = Math.round(deltaY / 2f) ;
				destRect.bottom += destRect.top ;
			}
		}
		
		needsUpdate = true ;
		this.invalidate() ;

	}

	/**
	 * Draws the strip, then the inset if zoomed; it also advances any fling held by the Scroller.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);	
				
		// scrollByDelta calls invalidate when the rect moves, which schedules another draw and
		// keeps the animation stepping.
		if( ! scroller.isFinished() ) {
			
			scroller.computeScrollOffset() ;
			scrollByDelta(scroller.getCurrY() - scroller.getFinalY()) ;
		}
	
 		if (pageBitmap != null ) {
 			
			canvas.drawBitmap(pageBitmap, sourceRect, destRect, bitmapPaint);
			
			if( zoomed ) {
				canvas.save() ;
				
				// Half the box size after scaling, used to test whether the enlarged box would
				// cross a view edge.
				int delX = (int) ((zoomRect.width() / 2 ) * zoomFactor) ;
				int delY = (int) ((zoomRect.height() / 2) * zoomFactor) ;
		
				int touchX = 2 ;	// center
				int touchY ;
				// zoomAnchorX becomes 2 before the lock check, so with anchorLocked set, the X
				// anchor reads as centre while zoomAnchorY keeps its last value.
				zoomAnchorX = touchX ;	// default zoom anchor to center
				int pX = zoomRect.centerX() ;
				int pY = zoomRect.centerY() ;

				// An anchor fixes the edge near a view border, so the magnified box grows away
				// from it; the vertical anchor is the top edge only when growing upward would
				// cross the top.
				if( ! anchorLocked ) {
					//left
					if( zoomRect.left - delX < 0 && (zoomRect.right + delX) < viewWidth) {
						touchX = 0 ;
						pX = zoomRect.left ;
					}
					if( (zoomRect.right + delX) > viewWidth && (zoomRect.left - delX) > 0 ) {
						touchX = 1 ;
						pX = zoomRect.right ;
					}					
					if( (zoomRect.left - delX) < 0 && (zoomRect.right + delX) > viewWidth  ) {
						if (touchRect.left < zoomRect.centerX() ) { 
							touchX = 0 ;
							pX = zoomRect.left ;
						}
						else {
							touchX = 1 ;
							pX = zoomRect.right ;
						}
					}
					if( zoomRect.top - delY < 0 ) {
						touchY = 0 ;
						pY = zoomRect.top ;
					}
					else {
						touchY = 1 ;
						pY = zoomRect.bottom ;
					}
					
					zoomAnchorX = touchX ;
					zoomAnchorY = touchY ;
				}
				
				// Scaling about the anchor enlarges zoomRect on screen; the clip and the border
				// use the same rectangle, so both scale with it.
				canvas.scale(zoomFactor, zoomFactor , pX, pY);
				canvas.clipRect(zoomRect);
				canvas.drawBitmap(pageBitmap, zoomSource, zoomRect, bitmapPaint);
				canvas.drawRect(zoomRect, borderPaint);
				canvas.restore() ;
				
				lastClip.set(zoomRect) ;
			}
		}
		
 		
	}
	
	/**
	 * Recycles the displayed bitmap, so pageBitmap must be reloaded before the next draw; clearing
	 * the static list affects every instance.
	 */
	public void release() {
		
		if (pageBitmap != null) {   
			pageBitmap.recycle() ; 	
		} 	
		
		pageFiles = null ;
		pageEdges = null ;
		pixels = null ;
		
	}
	
	/**
	 * Frees the pixel copy; capturePixels must run again before the next fill.
	 */
	public void clearPixels() {
		
		pixels = null ;
		
	}
	
}
