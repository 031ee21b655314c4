/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks for subclasses. Each
 * intercepted event is fed to a gesture detector, whose inner listener finds the child under the
 * touch point and hands its view holder to onItemClick or onItemLongClick.
 */
package com.meizu.assistant.ui.view;

import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import flyme.support.v7.widget.RecyclerView;

public abstract class GestureRecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;

    private RecyclerView recyclerView;
    private boolean longPressEnabled;

    public GestureRecyclerTouchListener(RecyclerView recyclerView, boolean longPressEnabled) {
        this.recyclerView = recyclerView;
        this.longPressEnabled = longPressEnabled;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new TouchGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps over empty space find no child and fire nothing, yet still return true.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onItemClick(vh);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // When disabled at construction, long presses are dropped; otherwise haptic feedback
            // runs before the subclass callback.
            if (longPressEnabled) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                    recyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    onItemLongClick(vh);
                }
            }
        }
    }
}
