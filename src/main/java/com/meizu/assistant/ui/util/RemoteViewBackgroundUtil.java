/*
 * Sets a row's background in RemoteViews by naming setBackgroundResource, which the hosting
 * process then calls on the view with the given drawable id.
 */
package com.meizu.assistant.ui.util;

import android.widget.RemoteViews;

import com.meizu.assistant.R;

public class RemoteViewBackgroundUtil {

    public static void setItemBackground(RemoteViews rv, int viewId, boolean isBottomRoundCornerItem) {
        // Bottom rows get the rounded-corner ripple; all other rows get the standard list
        // selector.
        int bgResId = isBottomRoundCornerItem ? R.drawable.ripple_bg_bottom_round_corner : R.drawable.mz_recyclerview_selector;
        setBackgroundResource(rv, viewId, bgResId);
    }

    public static void setRoundBottomBackground(RemoteViews rv, int viewId) {
        rv.setInt(viewId, "setBackgroundResource", R.drawable.ripple_bg_bottom_round_corner);
    }

    public static void setBackgroundResource(RemoteViews rv, int viewId, int bgResId) {
        rv.setInt(viewId, "setBackgroundResource", bgResId);
    }

}
