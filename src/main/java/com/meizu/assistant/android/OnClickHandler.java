package com.meizu.assistant.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

/**
 * Install this wherever RemoteViews take a click handler to silence every click. Below API 29
 * this is the framework's RemoteViews.OnClickHandler, which the platform this builds against no
 * longer has, so it stands alone here; from API 29 RemoteClickListener takes the clicks.
 */
public class OnClickHandler {
    // Reports every click as handled, so the pending intent is not sent.
    public boolean onClickHandler(View view, PendingIntent pendingIntent, Intent fillInIntent) {
        return true;
    }
};
