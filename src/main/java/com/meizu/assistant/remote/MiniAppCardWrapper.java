/*
 * Inflates a RemoteViews card into a real View under a given parent, trying RemoteImageUtils.apply
 * first and the framework's RemoteViews.apply only when that returns null; the result is kept in
 * the view field and returned by getView.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.util.RemoteImageUtils;

public class MiniAppCardWrapper {

    private Context context;
    private View view;

    public MiniAppCardWrapper(Context context) {
        this.context = context;
    }

    public View getView(ViewGroup parent, RemoteViews remoteViews) {
        SystemClock.uptimeMillis();
        applyRemoteViews(parent, remoteViews);
        return view;
    }

    private void applyRemoteViews(ViewGroup parent, RemoteViews remoteViews) {
        try {
            view = RemoteImageUtils.apply(remoteViews, context, parent, null);
            if (view == null) {
                // Fall back to the framework's own inflation
                Log.e("MiniAppCardWrapper", "apply2 view = null");
                view = remoteViews.apply(context, parent);
            }
        } catch (Exception e) {
            // Failures are only logged: if RemoteImageUtils.apply throws, view keeps the previous
            // call's result (null on a first call), and if the fallback apply throws, getView
            // returns null.
            Log.w("MiniAppCardWrapper", "initView:" + e.getMessage());
        }
    }

}
