package com.bratavik.mycomics;

class ScrollToRRunnable implements Runnable {

    final setupActivity activity;

    ScrollToRRunnable(setupActivity svt) {
        activity = svt;
    }

    public void run() {
        // Scrolls vertically to myComics.unusedCounterB; the horizontal position is always 0.
        activity.scrollView.scrollTo(0, myComics.unusedCounterB);
    }
}
