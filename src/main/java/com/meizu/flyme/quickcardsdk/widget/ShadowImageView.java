/*
 * An ImageView that darkens its drawable while pressed by applying a colour-matrix filter and
 * removes the filter when released. It never consumes touches itself, so its pressed state arrives
 * only through dispatchSetPressed from a pressed parent.
 */
package com.meizu.flyme.quickcardsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.meizu.flyme.quickcardsdk.internal.Logger;

@SuppressLint("AppCompatCustomView")
@RemoteViews.RemoteView
public class ShadowImageView extends ImageView {
    public ShadowImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public ShadowImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each colour row keeps its own channel and adds -50, e.g. red 200 becomes 150 and values
     * under 50 clamp to 0; alpha is unchanged.
     */
    public final float[] colorMatrixValues = {
            1, 0, 0, 0, -50,//r
            0, 1, 0, 0, -50,//g
            0, 0, 1, 0, -50,//b
            0, 0, 0, 1, 0};//alpha
    final ColorMatrix colorMatrix = new ColorMatrix(colorMatrixValues);

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // A new filter is built on every press; passing null on release restores the drawable's
        // own colours.
        if (pressed) {
            Logger.debug("onTouchEvent","pressed");
            if (getDrawable() != null) {
                getDrawable().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        } else {
            Logger.debug("onTouchEvent","release");
            if (getDrawable() != null) {
                getDrawable().setColorFilter(null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to the parent, which then drives this view's pressed
        // state.
        return false;
    }

}
