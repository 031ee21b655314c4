/*
 * A LinearLayout usable in RemoteViews whose height can be set outright or animated in two steps.
 * animatedSetHeight records the current params height and a target and pins the layout. A host
 * then finds the pinned layout with findPinnedLayout and calls animateToTargetHeight, which
 * returns an AnimatorInfo built around an unstarted ValueAnimator that writes each frame's height
 * into the layout params. restoreHeight unpins the layout and applies the target. Children are
 * measured with an unspecified height so they keep their full size while this layout's height
 * changes.
 */
package com.meizu.assistant.remote.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.AnimatorInfo;

@RemoteViews.RemoteView
public class AnimateHeightLinearLayout extends LinearLayout {
    @SuppressWarnings("WeakerAccess")
    public static int defaultHeight = 0;

    /**
     * Params height captured by animatedSetHeight; a negative value such as WRAP_CONTENT makes the
     * animation start from the measured height instead.
     */
    private int savedHeight;
    /**
     * Requested height, possibly negative; animateToTargetHeight resolves negatives by
     * remeasuring, while restoreHeight writes the raw value back.
     */
    private int targetHeight;
    private boolean heightPinned;
    private Animator heightAnimator;

    public AnimateHeightLinearLayout(Context context) {
        super(context);
    }

    public AnimateHeightLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateHeightLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static AnimateHeightLinearLayout findPinnedLayout(View v) {
        return findPinnedLayoutIn(v);
    }

    /**
     * Depth-first search; an unpinned AnimateHeightLinearLayout ends its branch without its own
     * children being searched, and null means nothing pinned was found.
     */
    private static AnimateHeightLinearLayout findPinnedLayoutIn(View v) {
        if (v instanceof AnimateHeightLinearLayout) {
            AnimateHeightLinearLayout ahl = (AnimateHeightLinearLayout) v;
            return ahl.isHeightPinned() ? ahl : null;
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                AnimateHeightLinearLayout result = findPinnedLayoutIn(vg.getChildAt(i));
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    private boolean isHeightPinned() {
        return heightPinned;
    }

    @RemotableViewMethod
    @SuppressWarnings("unused")
    public void animatedSetHeight(int height) {
        if (heightAnimator != null) {
            heightAnimator.cancel();
            heightAnimator = null;
        }

        heightPinned = true;
        savedHeight = getLayoutParams().height;
        // animate current measuredHeight to this height before first layout,
        // and will animate later
        targetHeight = height;
    }

    public AnimatorInfo animateToTargetHeight() {
        // Example: WRAP_CONTENT params with a measured height of 240 start the animation from 240;
        // a fixed saved height of 300 starts it from 300.
        int fromHeight = (savedHeight < 0) ? getMeasuredHeight() : savedHeight;
        int toHeight = targetHeight;

        int width = (getWidth() > 0) ? getWidth() : getMeasuredWidth();
        // A negative target is resolved by measuring at most the current width with an unspecified
        // height, which gives the content's natural height.
        if (toHeight < 0) {
            measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
            toHeight = getMeasuredHeight();
        }
        Log.d("AnimateHeight", "fromHeight:" + fromHeight + "-->toHeight:" + toHeight
                + ", width=" + width + ", parentWidth=" + ((getParent() instanceof View) ? ((View) getParent()).getWidth() : 0));
        // Nothing to animate: the raw target is applied, so a WRAP_CONTENT target stays
        // WRAP_CONTENT rather than a pixel value, and the caller gets null.
        if (toHeight == fromHeight) {
            setHeightInternal(targetHeight);
            return null;
        }

        ValueAnimator heightAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                setHeightInternal(height);
            }
        });

        // Fixes the params at the start height so no layout pass jumps to the target before the
        // caller starts the animator.
        setHeightInternal(fromHeight);
        Log.d("AnimateHeight", "end");
        return new AnimatorInfo(heightAnimator, this, fromHeight, toHeight);
    }

    public void restoreHeight() {
        heightPinned = false;
        setHeightInternal(targetHeight);
    }

    @RemotableViewMethod
    @SuppressWarnings("unused")
    public void setHeight(int height) {
        Log.d("AnimateHeight", "setHeight:" + height);
        // A value of -3 leaves the current height untouched.
        if (height == -3) {
            return;
        }
        setHeightInternal(height);
    }

    /**
     * Edits the existing LayoutParams in place, so the view must already have params when this
     * runs.
     */
    private void setHeightInternal(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        requestLayout();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
            int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Keeps the parent's height size but switches to UNSPECIFIED mode, so children measure to
        // their full height even while this layout is clipped to a smaller animated height.
        super.measureChildWithMargins(child, parentWidthMeasureSpec,
                widthUsed, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec),
                        MeasureSpec.UNSPECIFIED),
                heightUsed);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec),
                        MeasureSpec.UNSPECIFIED));
    }
}
