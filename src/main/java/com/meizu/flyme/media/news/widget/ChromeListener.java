package com.meizu.flyme.media.news.widget;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Page chrome callbacks with empty defaults; subclasses override only what they need.
 * NewsWebFrameLayout shows its web view once progress passes 80, whether or not onProgressChanged
 * is overridden.
 */
public class ChromeListener {

    /**
     * Tell the client to update the progress of the current page.
     *
     * @param view        The WebView that initiated the callback.
     * @param newProgress Current page loading progress, represented by
     *                    an integer between 0 and 100.
     */
    public void onProgressChanged(View view, int newProgress) {
    }

    /**
     * Notify the host application of a change in the document title.
     *
     * @param view  The WebView that initiated the callback.
     * @param title A String containing the new title of the document.
     */
    public void onReceivedTitle(View view, String title) {
    }

    /**
     * Notify the host application of a new favicon for the current page.
     *
     * @param view The WebView that initiated the callback.
     * @param icon A Bitmap containing the favicon for the current page.
     */
    public void onReceivedIcon(View view, Bitmap icon) {
    }
}
