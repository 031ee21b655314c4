/*
 * Clips a LinearLayout to a rounded rectangle. The corner setters fill radii, and setRound and
 * setClipBackground choose the mode; each call invalidates the view so the next frame uses the
 * change. At draw time the path is rebuilt from the current size. With clipBackground the whole of
 * draw() is clipped; otherwise only dispatchDraw(), which draws the children, is clipped.
 */
package com.meizu.flyme.quickcardsdk.widget.rclayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout with rounded corners: when round, its children (and, with clipBackground, its
 * background too) are clipped to a rectangle with the four given corner radii (pixels).
 */
public class RCLinearLayout extends LinearLayout {
    /**
     * Four x/y pairs in the order top-left, top-right, bottom-right, bottom-left, as
     * Path.addRoundRect expects. All are 0 until set, so round alone gives square corners.
     */
    private final float[] radii = new float[8];
    private final Path clipPath = new Path();
    private boolean round;
    private boolean clipBackground;

    public RCLinearLayout(Context context) {
        this(context, null);
    }

    public RCLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRound(boolean round) {
        this.round = round;
        invalidate();
    }

    public void setClipBackground(boolean clipBackground) {
        this.clipBackground = clipBackground;
        invalidate();
    }

    public void setTopLeftRadius(int radius) {
        setCorner(0, radius);
    }

    public void setTopRightRadius(int radius) {
        setCorner(1, radius);
    }

    public void setBottomRightRadius(int radius) {
        setCorner(2, radius);
    }

    public void setBottomLeftRadius(int radius) {
        setCorner(3, radius);
    }

    private void setCorner(int corner, int radius) {
        // Both radii of a corner get the same value. For example, setCorner(2, 12) sets radii[4]
        // and radii[5] to 12 for the bottom-right corner.
        radii[corner * 2] = radius;
        radii[corner * 2 + 1] = radius;
        invalidate();
    }

    private void updatePath() {
        clipPath.reset();
        // Rebuilt on every draw from getWidth and getHeight, so size changes need no extra step.
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        if (round && clipBackground) {
            updatePath();
            // save/restore keeps the clip from reaching whatever the parent draws after this view.
            canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The conditions in draw and dispatchDraw exclude each other, so a frame is clipped only
        // once.
        if (round && !clipBackground) {
            updatePath();
            canvas.save();
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
