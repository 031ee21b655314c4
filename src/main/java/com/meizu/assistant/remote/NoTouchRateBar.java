/*
 * A RatingBar for RemoteViews that ignores touches and paints its own tinted stars over the base
 * drawing, clipped to the filled fraction of the bar. The star image and default colours come from
 * the host context's resources, and setStarColors can replace the colours.
 */
package com.meizu.assistant.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.widget.RatingBar;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.util.DensityUtils;

@SuppressLint("AppCompatCustomView")
@RemoteViews.RemoteView
public class NoTouchRateBar extends RatingBar {


    private Drawable starDrawable;
    private int[] starColors;

    public NoTouchRateBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoTouchRateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Resources come from the unwrapped host context, but the drawable is loaded at this
        // view's own screen density.
        Resources resources = CardInflateContext.unwrapHostContext(context).getResources();
        int starResourceId = DensityUtils.getIdentifier(resources, 11, "mz_btn_small_star_on", "com.meizu.assistant");
        int rateBarStarId = DensityUtils.getIdentifier(resources, 8, "mc_rating_bar_default_colors", "com.meizu.assistant");
        starColors = resources.getIntArray(rateBarStarId);
        starDrawable = resources.getDrawableForDensity(starResourceId, context.getResources().getConfiguration().densityDpi);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the rating cannot be changed by the
        // user.
        return false;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (starDrawable == null || starColors == null) {
            return;
        }

        canvas.save();
        // Clipping to the progress position draws only the filled part of the stars, including a
        // partial star.
        canvas.clipRect(0, 0, getProgressPos(), getHeight());
        int leftOffset = getPaddingLeft();
        int topOffset = getPaddingTop();
        for (int i = 0; i < getNumStars(); i++) {
            // When there are more stars than colours the last colour repeats: with 5 stars and 3
            // colours, stars 4 and 5 use the third.
            int starColor = i >= starColors.length ? starColors[starColors.length - 1] : starColors[i];
            starDrawable.setColorFilter(starColor, PorterDuff.Mode.SRC_IN);
            // Stars are placed side by side from the padding corner at their natural size, with no
            // spacing.
            starDrawable.setBounds(leftOffset, topOffset,
                    leftOffset + starDrawable.getIntrinsicWidth(),
                    topOffset + starDrawable.getIntrinsicHeight());
            leftOffset += starDrawable.getIntrinsicWidth();
            starDrawable.draw(canvas);
        }
        canvas.restore();
    }

    @RemotableViewMethod
    public void setRatingValue(float rating) {
        // Negative ratings are ignored.
        if (rating >= 0) {
            setRating(rating);
        }
    }

    @RemotableViewMethod
    public void setStarColors(int[] colors) {
        // A null array keeps the current colours; a new array is used on the next draw.
        if (colors != null) {
            starColors = colors;
        }
    }

    private int getProgressPos() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // With width 200 and padding 10 on each side the content is 180; progress 35 of max 50
        // gives 0.7, so 126 plus padding gives 136.
        int startOffset = (int) (width * getScale() + 0.5f);
        return startOffset + getPaddingLeft();
    }

    private float getScale() {
        int max = getMax();
        // A max of 0 or less gives scale 0, so nothing is drawn.
        return max > 0 ? (float) getProgress() / max : 0;
    }
}
