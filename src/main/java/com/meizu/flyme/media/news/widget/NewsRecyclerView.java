/*
 * Extends MzRecyclerView so that one optional listener can watch every touch event passing through
 * onInterceptTouchEvent. The listener only observes: the superclass alone decides whether to
 * intercept, and setting null stops the calls.
 */
package com.meizu.flyme.media.news.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import flyme.support.v7.widget.MzRecyclerView;

public class NewsRecyclerView extends MzRecyclerView {
    private TouchInterceptListener interceptTouchListener;

    public NewsRecyclerView(Context context) {
        this(context, null);
    }

    public NewsRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setInterceptTouchListener(TouchInterceptListener listener) {
        this.interceptTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The listener is called before the superclass decides, and nothing it does changes the
        // returned value.
        if (interceptTouchListener != null) {
            interceptTouchListener.onTouchIntercept(e);
        }
        return super.onInterceptTouchEvent(e);
    }

    public interface TouchInterceptListener {
        void onTouchIntercept(MotionEvent e);
    }
}
