/*
 * Hosts one vertical RecyclerView and turns drags past its ends into an offset of this layout's
 * own scrollY, negative when content is pulled down and positive when pulled up. At offset 0,
 * dispatchTouchEvent takes over when the list cannot scroll further in the drag direction. While
 * offset, it damps each finger step with computeScrollDelta, applies it via overScrollBy and
 * onOverScrolled, and hands the gesture back to the list once the offset hits 0. On release, a
 * FlingRunnable springs back to 0; if the list has faded to the configured threshold, it slides
 * out and the listener is called instead.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.meizu.assistant.remote.util.RecyclerViewUtils;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

public class VerticalOverScrollLayout extends LinearLayout {
    private static final String TAG = "OverScrollLayout";
    /**
     * Share of the height used as the hard clamp for the offset. A 2000 px tall layout allows up
     * to 600 px either way.
     */
    private static final float DEFAULT_OVER_SCROLL_RANGE = 0.3F;
    /**
     * Control-point x values of the PathInterpolator below: a cubic curve through (0.22, 0) and
     * (0.3, 1) that shapes both damping and fading.
     */
    private static final float PI = 0.22F;
    private static final float PF = 0.3F;

    private MzRecyclerView recyclerView;// 仅支持容纳一个RecyclerView
    private FlingRunnable flingRunnable;
    private int lastTouchY;//记录上一次Touch的Y
    /**
     * Stays -1 until onSizeChanged reads a LinearLayoutManager's orientation. Any non-vertical
     * value makes touch handling and onOverScrolled pass straight through.
     */
    private int orientation = -1;

    /**
     * Hard clamp given to overScrollBy and derived from the height; overScrollMax is the separate
     * damping scale set by setConfig.
     */
    private int overScrollRange;

    private int downTouchY = 0;
    /**
     * When positive, upward finger moves within this many pixels of the down point do not start an
     * over-scroll at offset 0.
     */
    private int bottomAntiShakeValue = 0;
    private boolean dragging = false;
    private PathInterpolator interpolator = new PathInterpolator(PI, 0, PF, 1f);
    private int overScrollMax = 0;
    private float alphaThreshold;
    private int fadeStartOffset = 0;
    private OverScrollListener overScrollListener;
    /**
     * Captured at ACTION_DOWN. If the gesture began more than 100 px from an end, drags toward
     * that end do not become an over-scroll for the rest of that gesture, even after the list
     * reaches it.
     */
    private boolean canScrollDown = true;
    private boolean canScrollUp = true;

    private boolean needUpdateAlpha = false;
    /**
     * Set by computeScrollDelta when the last step moved the offset back toward 0. A release while
     * this is set skips the fade-out and springs back instead.
     */
    private boolean isReturning = false;


    public VerticalOverScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalOverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // moveOverScroll passes a zero scroll range, and overScrollBy zeroes the allowed
        // over-scroll unless the mode permits it; ALWAYS keeps the offset path working.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 1) {
            throw new IllegalStateException("OverScrollLayout only can host 1 elements");
        }
        View child = getChildAt(0);
        if (!(child instanceof RecyclerView)) {
            throw new IllegalStateException("OverScrollLayout only contain recyclerview");
        }
        recyclerView = (MzRecyclerView) child;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            orientation = layoutManager.getOrientation();
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Takes 30% of the new height, e.g. 1800 px gives 540.
            overScrollRange = (int) (h * DEFAULT_OVER_SCROLL_RANGE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        if (orientation == LinearLayoutManager.VERTICAL) {
            int action = event.getAction();
            int currTouchY = (int) event.getY();
            final boolean mcanScrollDown = recyclerView.canScrollVertically(1);
            final boolean mcanScrollUp = recyclerView.canScrollVertically(-1);
            switch (action) {
                // A press on a layout that is still offset is consumed so the list never sees it.
                // The running spring-back is stopped first, so the offset stays where the finger
                // caught it.
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = currTouchY;
                    downTouchY = currTouchY;
                    canScrollDown = canScrollInDirection(1);
                    canScrollUp = canScrollInDirection(-1);
                    endFling();
                    int scrollY = getScrollY();
                    if (scrollY != 0) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Released with the list faded to the threshold or below, and not on the way
                    // back: the list slides 100 px down while fading out over 150 ms. It then
                    // stays invisible at translation 0 with the offset reset, and the listener is
                    // called when the animation starts.
                    if (isBelowAlphaThreshold() && !isReturning) {
                        final ViewPropertyAnimatorCompat animator = ViewCompat.animate(recyclerView);
                        CardItemAnimator.EmptyAnimatorListener animatorListener = new CardItemAnimator.EmptyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {
                                notifyOverScrollStart();
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                                animator.setListener(null);
                                view.setTranslationY(0);
                                view.setAlpha(0);
                                setScrollY(0);
                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                animator.setListener(null);
                                view.setTranslationY(0);
                                view.setAlpha(0);
                                setScrollY(0);
                            }
                        };
                        animator.setDuration(150L).translationY(100f).alpha(0f).setInterpolator(interpolator).setListener(animatorListener).start();
                    } else {
                        // Otherwise the offset springs back. If the offset is already 0 nothing
                        // starts and the list is made fully opaque again.
                        if (startFling()) {
                            return true;
                        }
                        if (recyclerView != null) {
                            recyclerView.setAlpha(1f);
                        }
                    }

                    isReturning = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean isScrollPageUp = (currTouchY - lastTouchY) > 0;
                    if (getScrollY() == 0) {
                        boolean fakeZeroMotion = !isScrollPageUp && (bottomAntiShakeValue > 0) &&
                                (Math.abs(currTouchY - downTouchY) < bottomAntiShakeValue);
                        // Skip the take-over while the list can still scroll in the drag
                        // direction, judged by either the live check or the one saved at
                        // ACTION_DOWN. A move with no Y change is always skipped.
                        boolean abandonMotion = fakeZeroMotion || ((currTouchY <= lastTouchY || mcanScrollUp || canScrollUp) && (currTouchY >= lastTouchY || mcanScrollDown || canScrollDown));
                        boolean canOverScroll = isScrollPageUp || !RecyclerViewUtils.isBottomOverScrollBlocked(recyclerView);
                        if (!abandonMotion && canOverScroll) {
                            // At offset 0 computeScrollDelta returns the raw delta. It is negated
                            // because a downward finger move must make scrollY negative.
                            int out1 = computeScrollDelta(currTouchY - lastTouchY, 0);
                            recyclerView.releaseEdgeEffect();
                            moveOverScroll(-out1, getScrollY(), overScrollRange, true);
                            // The list receives a synthetic ACTION_CANCEL so it drops the gesture,
                            // and this event is consumed here.
                            MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState());
                            super.dispatchTouchEvent(motionEvent);
                            motionEvent.recycle();
                            lastTouchY = currTouchY;
                            return true;
                        }
                    } else {
                        if (currTouchY != lastTouchY) {
                            int out2 = 0;
                            int y = getScrollY();
                            int delta = computeScrollDelta(currTouchY - lastTouchY, y);
                            int y1 = getScrollY();
                            // Reaching or crossing 0 is clamped to land exactly there. For
                            // example, y = -5 with a damped delta of -8 gives newY = 3, so
                            // moveDelta becomes 5.
                            int newY = y1 - delta;
                            int moveDelta = -delta;
                            if ((newY <= 0 && y > 0) || (newY >= 0 && y < 0)) {
                                out2 = 1;
                                moveDelta = -y;
                            }
                            if (moveDelta != 0) {
                                moveOverScroll(moveDelta, getScrollY(), overScrollRange, true);
                            }
                            // Once back at 0, the list gets a synthetic ACTION_DOWN at the current
                            // point so it can pick up the same finger as a fresh scroll.
                            if (out2 != 0) {
                                if (getScrollY() != 0) {
                                    setScrollY(0);
                                    invalidateParent();
                                }
                                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), event.getEventTime(), MotionEvent.ACTION_DOWN, event.getX(), event.getY(), event.getMetaState());
                                super.dispatchTouchEvent(motionEvent);
                                motionEvent.recycle();
                            }

                            lastTouchY = currTouchY;
                            return true;
                        }
                    }
                    lastTouchY = currTouchY;
                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    private boolean isBelowAlphaThreshold() {
        return recyclerView != null && recyclerView.getAlpha() <= alphaThreshold;
    }

    public boolean startFling() {
        int y = getScrollY();
        if (y != 0) {
            if (flingRunnable == null) {
                flingRunnable = new FlingRunnable();
            }
            flingRunnable.continueFling();
            return true;
        }
        return false;
    }

    /**
     * Applies a step through overScrollBy with a zero scroll range, so the whole offset counts as
     * over-scroll clamped to plus or minus max. The result is true when that clamp was hit. Alpha
     * is updated from the offset before the step is applied.
     */
    private boolean moveOverScroll(int delta, int scrollY, int max, boolean isTouch) {
        int maxRange = max;
        int newScrollY = maxRange;
        boolean isScrollingUp;
        isScrollingUp = scrollY < 0;
        boolean isZeroScroll = scrollY == 0;
        if (isZeroScroll) {
            if (recyclerView != null) {
                recyclerView.setAlpha(1f);
            }
        } else if (needUpdateAlpha) {
            int alphaDelta = -delta;
            int absScrollY = Math.abs(scrollY);
            if (isScrollingUp && absScrollY >= fadeStartOffset) {
                float targetAlpha = computeAlpha(alphaDelta, scrollY + fadeStartOffset);
                if (recyclerView != null) {
                    recyclerView.setAlpha(targetAlpha);
                }
            }
        }
        return overScrollBy(0, delta, 0, scrollY, 0, 0, 0, newScrollY, isTouch);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // overScrollBy delivers the clamped position here. It is applied only for a vertical
            // list and only when it differs from the current scrollY.
            if (getScrollY() != scrollY) {
                onScrollChanged(scrollX, scrollY, getScrollX(), getScrollY());
                setScrollY(scrollY);
                invalidateParent();
                awakenScrollBars();
            }
        }
    }

    protected void invalidateParent() {
        if (isHardwareAccelerated() && getParent() instanceof View) {
            ((View) getParent()).invalidate();
        }
    }


    /**
     * Damps a finger delta by the current offset. current = 0 or overScrollMax = 0 returns the raw
     * delta. Pulling further scales by 1 - curve(|current|/max), and moving back scales by
     * curve(...). A nonzero delta never rounds to 0. At or beyond max, pulling gives 0 and
     * returning gives a single step in the direction of delta.
     */
    private int computeScrollDelta(int delta, int current) {
        int max = overScrollMax;
        // A top or bottom offset moving back toward 0 counts as returning.
        isReturning = (current < 0 && delta < 0) || (current > 0 && delta > 0);
        if (current == 0 || max == 0) {
            return delta;
        }

        int absCur = Math.abs(current);
        float progress = absCur * 1f / max;
        float interpolation = interpolator.getInterpolation(progress);
        if (!isReturning) {
            interpolation = 1f - interpolation;
        }

        if (interpolation <= 0) {
            interpolation = 0;
        }

        int out = (int) (delta * interpolation);

        out = delta > 0 ? (out == 0 ? 1 : out) : (out == 0 ? -1 : out);

        if (absCur >= max) {
            out = isReturning ? (delta > 0 ? 1 : -1) : 0;
        }

        return out;
    }

    /**
     * Maps an offset to list alpha: 1 minus the curve of |scrollY| / overScrollMax, floored at 0
     * and forced to 0 at or beyond the max. A zero step, zero offset or zero max returns this
     * layout's own current alpha instead.
     */
    private float computeAlpha(int delta, int scrollY) {
        final int max = overScrollMax;
        float beforeAlpha = getAlpha();
        if (scrollY == 0 || max == 0) {
            return beforeAlpha;
        }
        float alpha = Math.abs(scrollY) * 1f / max;
        float interpolation = interpolator.getInterpolation(alpha);
        float out = 1f - interpolation;
        if (delta != 0) {
            out = out < 0 ? 0 : out;
            out = 1f * out;
        } else {
            out = beforeAlpha;
        }

        if (Math.abs(scrollY) >= max) {
            out = 0f;
        }

        return out;
    }

    /**
     * Keeps a 100 px margin at each end. With a range of 1000, an offset of 950 counts as unable
     * to scroll down and 50 as unable to scroll up. A list that fits (range 0) can scroll neither
     * way.
     */
    private boolean canScrollInDirection(int direction) {
        int scrollOffset = recyclerView.computeVerticalScrollOffset();
        int scrollRange = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (scrollRange == 0) {
            return false;
        } else if (direction < 0) {
            return scrollOffset > 100;
        } else {
            return scrollOffset < scrollRange - 100;
        }
    }

    public void setBottomAntiShakeValue(int bottomAntiShakeValue) {
        this.bottomAntiShakeValue = bottomAntiShakeValue;
    }

    public void setOverScrollListener(OverScrollListener ovListener) {
        this.overScrollListener = ovListener;
    }

    public void setNeedUpdateAlpha(boolean need) {
        this.needUpdateAlpha = need;
    }

    /**
     * scrollMaxPx sets the damping and fading scale, and scrollMaxAlpha the release threshold for
     * fading out. scrollFixedDistance sets how far content must be pulled down before fading
     * begins.
     */
    public void setConfig(CardState config) {
        overScrollMax = config.scrollMaxPx;
        alphaThreshold = config.scrollMaxAlpha;
        fadeStartOffset = config.scrollFixedDistance;
    }

    private void notifyOverScrollStart() {
        if (overScrollListener != null) {
            overScrollListener.onOverScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        endFling();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            endFling();
        }
    }

    /**
     * Called on ACTION_DOWN, on detach and on any change away from VISIBLE. It removes posted
     * callbacks, aborts the scroller and drops the runnable, so the next release builds a new one.
     */
    private void endFling() {
        if (flingRunnable != null) {
            Log.d(TAG, "endFling");
            flingRunnable.stopFling();
            flingRunnable = null;
        }
    }

    private class FlingRunnable implements Runnable {
        private final OverScroller scroller;

        FlingRunnable() {
            scroller = new OverScroller(getContext());
        }

        /**
         * springBack aims at 0 from the current offset. When it starts an animation the runnable
         * is posted for the next frame; at offset 0 nothing is posted.
         */
        void continueFling() {
            if (scroller.springBack(0, getScrollY(), 0, 0, 0, 0)) {
                invalidate();
                postOnAnimation(this);
            }
        }

        void stopFling() {
            removeCallbacks(this);
            scroller.abortAnimation();
        }

        @Override
        public void run() {
            OverScroller s = scroller;
            // Each frame moves the offset to the scroller's position through moveOverScroll. A
            // clamped step aborts if it crossed 0, or otherwise restarts springBack from where the
            // offset ended up. An unclamped step just schedules the next frame, and the runnable
            // stops once the scroller finishes.
            if (s.computeScrollOffset()) {
                int oldY = getScrollY();
                int newY = s.getCurrY();
                int delta = newY - oldY;
                if (moveOverScroll(delta, oldY, overScrollRange, false)) {
                    if ((oldY <= 0 && newY > 0) || (oldY >= 0 && newY < 0)) {
                        s.abortAnimation();
                        return;
                    }
                    continueFling();
                } else {
                    invalidate();
                    postOnAnimation(this);
                }
            } else {
                stopFling();
            }
        }
    }


    /**
     * 接口
     */
    public interface OverScrollListener {
        void onOverScroll();
    }
}
