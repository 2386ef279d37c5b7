/*
 * Moves the setup screen's scrollView to the vertical offset stored in myComics.displayScrollY,
 * with the horizontal offset set to 0.
 */
package com.bratavik.mycomics;

class ScrollDisplayTabRunnable implements Runnable {

    final setupActivity activity;

    ScrollDisplayTabRunnable(setupActivity svt) {
        activity = svt;
    }

    public void run() {
        activity.scrollView.scrollTo(0, myComics.displayScrollY);
    }
}
