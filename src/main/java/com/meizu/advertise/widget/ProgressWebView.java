/*
 * WebView that overlays a thin progress bar on its page and keeps every link inside itself.
 * initProgressBar, run by every constructor, adds the bar only when ProgressDrawables supplies a
 * drawable, and always installs both clients. The chrome client then drives the bar from page
 * progress, and onScrollChanged moves the bar to the scroll offset so it stays at the top of the
 * visible area. Every bar update checks for null because the bar may never have been created.
 */
package com.meizu.advertise.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meizu.advertise.drawable.ProgressDrawables;

public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    private class ProgressWebViewClient extends WebViewClient {
        private ProgressWebViewClient() {
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this view instead of
            // handing the link elsewhere.
            view.loadUrl(url);
            return true;
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                // At 100 the load is finished and the bar is hidden; any lower value shows it
                // again if it was hidden, so the next page load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(8);
                } else {
                    if (progressBar.getVisibility() == 8) {
                        progressBar.setVisibility(0);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public ProgressWebView(Context context) {
        super(context);
        initProgressBar(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBar(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProgressBar(context);
    }

    private void initProgressBar(Context context) {
        Drawable srcDrawable = ProgressDrawables.getProgressDrawable(context);
        if (srcDrawable != null) {
            progressBar = new ProgressBar(context, null, 16842872);
            // Width -1 fills the parent, height is 10 pixels, and the bar starts at 0,0;
            // onScrollChanged later shifts these absolute x and y values.
            progressBar.setLayoutParams(new LayoutParams(-1, 10, 0, 0));
            progressBar.setProgressDrawable(srcDrawable);
            addView(progressBar);
        }
        setWebChromeClient(new ProgressChromeClient());
        setWebViewClient(new ProgressWebViewClient());
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (progressBar != null) {
            LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
            // Child views scroll with the page content, so the bar is moved to the scroll offset;
            // after scrolling down 500 pixels it sits at y = 500, the top of what is on screen.
            lp.x = l;
            lp.y = t;
            progressBar.setLayoutParams(lp);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
