/*
 * Changes the height of a widget's animate_height_layout through RemoteViews method calls: each
 * method first calls the view's setHeight with -3, then animatedSetHeight with the target. The two
 * toggle methods collapse to -2 and expand to 0 or to the height from
 * StockCard.computeAddedHeight; animateHeight passes the caller's value through.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.card.StockCard;

public class RemoteViewsHeightUtil {

    public static void animateHeightToggle(RemoteViews rv, boolean expand) {
        rv.setInt(R.id.animate_height_layout, "setHeight", -3);
        rv.setInt(R.id.animate_height_layout, "animatedSetHeight", expand ? 0 : -2);
    }

    public static void animateHeightToggleWithCardHeight(RemoteViews rv, Context context, boolean expand) {
        rv.setInt(R.id.animate_height_layout, "setHeight", -3);
        rv.setInt(R.id.animate_height_layout, "animatedSetHeight", expand ? StockCard.computeAddedHeight(context) : -2);
    }

    public static void animateHeight(RemoteViews rv, int height) {
        rv.setInt(R.id.animate_height_layout, "setHeight", -3);
        rv.setInt(R.id.animate_height_layout, "animatedSetHeight", height);
    }


}
