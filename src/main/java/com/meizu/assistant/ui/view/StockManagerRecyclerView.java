/*
 * A list that declines to intercept downward drags while its first item is fully shown, so the
 * list does not take over the gesture there.
 */
package com.meizu.assistant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

public class StockManagerRecyclerView extends MzRecyclerView {
    private float mLastTouchY;

    public StockManagerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean dispatch = true;
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only on ACTION_DOWN, so deltaY measures from the
                // press, not the previous move: down at 100 and a move at 130 give 30.
                mLastTouchY = y;
                dispatch = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = y - mLastTouchY;
                // Requires a LinearLayoutManager; any other manager fails the cast.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
                boolean isFirstItemVisibleCompletely = false;
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    isFirstItemVisibleCompletely = true;
                }
                // Leave downward drags at the top of the list to the parent
                if (deltaY > 0 && isFirstItemVisibleCompletely) {
                    // In this case super is not called for the event at all.
                    dispatch = false;
                } else {
                    dispatch = super.onInterceptTouchEvent(ev);
                }
                break;
            default:
                dispatch = super.onInterceptTouchEvent(ev);
                break;
        }

        return dispatch;
    }
}
