/*
 * Makes the circular progress button usable in RemoteViews layouts: the RemoteView annotation lets
 * RemoteViews inflate it, and the constructors only pass through to the parent.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import com.meizu.common.widget.CircularProgressButton;

/**
 * The download progress button of the app and ad items, usable in RemoteViews layouts.
 */
@RemoteViews.RemoteView
public class RemoteCirProgressButton extends CircularProgressButton {

    public RemoteCirProgressButton(Context context) {
        super(context);
    }

    public RemoteCirProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteCirProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
