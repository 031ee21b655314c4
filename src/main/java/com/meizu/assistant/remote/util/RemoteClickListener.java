/*
 * A click callback for applied RemoteViews, with Wrapper adapting it to the platform's
 * RemoteViews.InteractionHandler.
 */
package com.meizu.assistant.remote.util;

import android.app.PendingIntent;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Receives the clicks of applied RemoteViews (API 29 and later).
 */
public interface RemoteClickListener {

    boolean onRemoteClick(View view, PendingIntent pendingIntent, RemoteViews.RemoteResponse response);

    final class Wrapper {
        private Wrapper() {
        }

        /**
         * Returns the RemoteViews.InteractionHandler that hands each click to the listener.
         */
        public static Object wrap(final RemoteClickListener listener) {
            // Returned as Object so callers need not name the API 29 type; RemoteImageUtils casts
            // it back. The anonymous class extends that type, so wrap may only be called on API 29
            // or later.
            return new RemoteViews.InteractionHandler() {
                @Override
                public boolean onInteraction(View view, PendingIntent pendingIntent, RemoteViews.RemoteResponse response) {
                    // The listener's return value becomes the handler's, telling RemoteViews
                    // whether the click was handled.
                    return listener.onRemoteClick(view, pendingIntent, response);
                }
            };
        }
    }
}
