/*
 * A MzRecyclerView that decides for itself when a move gesture should be intercepted, so that
 * small or cross-axis drags stay with nested children. It mirrors the touch slop chosen through
 * setScrollingTouchSlop and records the down point of the active pointer. On each move it hands
 * the event to the base class only once the drag passes the slop along an axis the layout manager
 * can scroll.
 */
package com.meizu.flyme.quickcardsdk.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import flyme.support.v7.widget.MzRecyclerView;

public class FixMzRecyclerView extends MzRecyclerView {

    /**
     * Kept in step with the base class slop; unknown slop constants leave the previous value in
     * place.
     */
    private int touchSlop;

    public FixMzRecyclerView(Context context) {
        this(context, null);
    }

    public FixMzRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixMzRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        // The base class keeps its own slop, and this copy mirrors it for the local interception
        // test.
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
                break;
        }
    }

    private int activePointerId = -1;
    private int downX, downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The masked action lets ACTION_POINTER_DOWN be recognised, with actionIndex naming the
        // new pointer.
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel, e.g. 10.6 becomes 11.
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                downX = (int) (e.getX() + 0.5f);
                downY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEventCompat.ACTION_POINTER_DOWN:
                // A new finger takes over tracking, and its position becomes the new down point.
                activePointerId = MotionEventCompat.getPointerId(e, actionIndex);
                downX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
                downY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_MOVE:
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                // The tracked pointer is not in this event, so the move is not intercepted.
                if (index < 0) {
                    return false;
                }
                final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
                // Once the base class is already dragging, it decides alone.
                if (getScrollState() == SCROLL_STATE_DRAGGING) {
                    return super.onInterceptTouchEvent(e);
                } else {
                    final int dx = x - downX;
                    final int dy = y - downY;
                    final boolean startScroll;
                    boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    // With slop 8 and a horizontal-only layout, dx 10 and dy 20 fails because |dx|
                    // < |dy| and vertical scrolling is impossible, so the child keeps the drag; dx
                    // 20 and dy 10 passes. When both axes can scroll, passing the slop on either
                    // axis is enough.
                    startScroll = (canScrollHorizontally && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically))
                            || (canScrollVertically && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally));
                    // The base class sees the move only when startScroll holds; otherwise it is
                    // never called and false is returned.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
            default:
                return super.onInterceptTouchEvent(e);
        }
    }
}
