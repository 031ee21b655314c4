/*
 * A plain ProgressBar subclass marked for RemoteViews, so the list's loading indicator can be
 * inflated inside remote layouts; the constructors just pass through.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

/**
 * The spinning indicator at the bottom of the news list while more items load.
 */
@RemoteViews.RemoteView
public class RemoteLoadingView extends ProgressBar {

    public RemoteLoadingView(Context context) {
        super(context);
    }

    public RemoteLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
