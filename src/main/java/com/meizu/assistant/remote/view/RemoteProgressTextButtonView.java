/*
 * A TextView for RemoteViews whose enabled, selected and alpha states follow a download's state.
 */
package com.meizu.assistant.remote.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * The text beside an ad's download button: shown while a download is active, and styled as
 * "paused" when it stops.
 */
@SuppressLint("AppCompatCustomView")
@RemoteViews.RemoteView
public class RemoteProgressTextButtonView extends TextView {

    public RemoteProgressTextButtonView(Context context) {
        super(context);
    }

    public RemoteProgressTextButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteProgressTextButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * paused: the download stopped; active: a download exists for the item.
     */
    public void setDownloadState(boolean paused, boolean active) {
        // Enabled follows active, selected follows paused, and alpha drops to 0.5 while inactive:
        // paused true with active true gives enabled, selected and fully opaque text.
        setEnabled(active);
        setSelected(paused);
        setAlpha(active ? 1f : 0.5f);
    }
}
