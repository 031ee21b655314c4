package com.meizu.assistant.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Install this wherever RemoteViews take a click handler to silence every click.
 */
public class OnClickHandler extends RemoteViews.OnClickHandler{
    // Reports every click as handled, so the pending intent is not sent.
    @Override
    public boolean onClickHandler(View view, PendingIntent pendingIntent, Intent fillInIntent) {
        return true;
    }
};
