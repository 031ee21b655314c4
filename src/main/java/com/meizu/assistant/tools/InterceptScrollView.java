/*
 * Overrides only the vertical scroll check. The direction is ignored, so the view reports that it
 * can scroll even at its top or bottom edge or when its content fits.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 始终声明可以垂直滚动，使外层控件不拦截其touch事件。
 */
public class InterceptScrollView extends ScrollView {

    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return true;
    }
}
