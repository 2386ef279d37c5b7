package com.bratavik.mycomics;

class ScrollLibraryTabRunnable implements Runnable {

    final setupActivity activity;

    ScrollLibraryTabRunnable(setupActivity svt) {
        activity = svt;
    }

    public void run() {
        // Scrolls vertically to myComics.libraryScrollY; the horizontal position is always 0.
        activity.scrollView.scrollTo(0, myComics.libraryScrollY);
    }
}
