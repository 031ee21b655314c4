/*
 * List with a selection mode that claims every gesture from its children, and a dimmed state that
 * blocks all touches and fades the view to 30% opacity.
 */
package com.meizu.assistant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import flyme.support.v7.widget.MzRecyclerView;

public class TodoRecyclerView extends MzRecyclerView {
    private boolean selectionMode;
    private boolean touchBlocked;

    public TodoRecyclerView(Context context) {
        super(context);
    }

    public TodoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TodoRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (selectionMode) {
            // Super still sees the event so its own gesture tracking stays current, but the true
            // result keeps children from getting the touch.
            super.onInterceptTouchEvent(e);
            return true;
        }

        return super.onInterceptTouchEvent(e);
    }

    public void selectItem(int position) {
        setItemChecked(position, true);
        selectionMode = true;
    }

    public void clearSelection() {
        selectionMode = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While blocked, super is skipped and false is returned.
        return !touchBlocked && super.dispatchTouchEvent(ev);
    }

    public void setDimmed(boolean dimmed) {
        touchBlocked = dimmed;
        setAlpha(dimmed ? 0.3f : 1f);
    }
}
