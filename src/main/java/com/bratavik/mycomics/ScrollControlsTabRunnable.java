package com.bratavik.mycomics;

class ScrollControlsTabRunnable implements Runnable {

    final setupActivity activity;

    ScrollControlsTabRunnable(setupActivity svt) {
        activity = svt;
    }

    public void run() {
        // Scrolls vertically to myComics.controlsScrollY; the horizontal position is always 0.
        activity.scrollView.scrollTo(0, myComics.controlsScrollY);
    }
}
