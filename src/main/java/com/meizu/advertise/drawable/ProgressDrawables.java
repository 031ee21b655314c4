/*
 * Builds a two-layer drawable for a progress bar: a solid track with a colored fill on top,
 * clipped horizontally from the start edge.
 */
package com.meizu.advertise.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

/**
 * The thin page-load progress bar of the ad web page: a light track and a blue bar.
 */
public class ProgressDrawables {
    public static Drawable getProgressDrawable(Context context) {
        Drawable track = new ColorDrawable(Color.parseColor("#1A000000"));
        Drawable progress = new ClipDrawable(new ColorDrawable(Color.parseColor("#FF1E88E5")), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, progress});
        // ProgressBar finds layers by these ids and sets the level of the progress layer, so the
        // ClipDrawable shows that share of its width. For example, level 5000 of 10000 shows the
        // start half.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }
}
