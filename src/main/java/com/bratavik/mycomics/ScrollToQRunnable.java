package com.bratavik.mycomics;

class ScrollToQRunnable implements Runnable {

    final setupActivity activity;

    ScrollToQRunnable(setupActivity svt) {
        activity = svt;
    }

    public void run() {
        // Scrolls vertically to myComics.unusedCounterA; the horizontal position is always 0.
        activity.scrollView.scrollTo(0, myComics.unusedCounterA);
    }
}
