package com.bratavik.mycomics;

class ScrollToPRunnable implements Runnable {

    final setupActivity activity;

    ScrollToPRunnable(setupActivity svt) {
        activity = svt;
    }

    /**
     * Scrolls vertically to the stored offset; the horizontal position is always 0.
     */
    public void run() {
        activity.scrollView.scrollTo(0, myComics.savedPositionOffset);
    }
}
