// Stand-in for the device maker's LoadingView (com.meizu.common.widget): the framework's indeterminate ProgressBar
// in the given bar and background colours; stopAnimator() stops its animation.
package com.meizu.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    public void setBarColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setBarBackgroundColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /** Stops the animation. */
    public void stopAnimator() {
        setIndeterminate(false);
    }
}
