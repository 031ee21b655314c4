/*
 * Pull-to-reveal container that stacks an optional header above a list and moves between them by
 * scrolling itself vertically. A negative top padding equal to the header's measured height hides
 * the header, and a negative scrollY brings it into view. onInterceptTouchEvent decides from the
 * drag direction and the list's scroll position whether to take over a gesture; onTouchEvent then
 * applies damped deltas through computeScrollDelta. On release, resetHeaderLayout snaps to 0
 * (header hidden) or -headerHeight (header fully open) via AutoScrollRunnable, which also feeds
 * the header its pull distance and state. Fields set during interception, such as downY and
 * canScrollUp, are read later by onTouchEvent in the same gesture.
 */
package com.meizu.assistant.remote.view;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import com.meizu.assistant.remote.CardRecyclerView;
import com.meizu.assistant.remote.callback.BooleanCallback;

public class MiniAppPullLayout extends LinearLayout {
    protected final Context context;
    private float touchSlop;
    // 滑动插值器
    private TimeInterpolator overScrollInterpolator = PathInterpolatorCompat.create(0.12f, 0.0f, 0.33f, 1.0f);
    // 是否下拉中
    private boolean pullingDown = false;
    // 最后一次滑动y
    private int lastTouchY = -1;
    private int downX = -1;
    /**
     * lastTouchY gives the per-event step used for scrolling, while downY gives the total
     * displacement since ACTION_DOWN used for the direction tests.
     */
    private int downY = -1;
    /**
     * Measured header height, or 0 when there is no header, it is not yet measured, or the card
     * was removed; many paths treat 0 as no header behaviour.
     */
    private int headerHeight;
    //header，head包含一个卡片布局
    private MiniAppHeadLayout headLayout;
    //卡片下方需要滑动的区域
    private CardRecyclerView recyclerView;
    // 回弹动画
    private AutoScrollRunnable scrollAnimator;
    // 是否打开事件拦截
    private boolean interceptTouchEventEnabled = true;
    // 事件是否在拦截中
    protected boolean intercepting = false;
    // 是否有卡片显示
    private boolean miniAppCardShown = false;

    // 没有卡片时的最大越界滑动距离
    private int overScrollNoCard;
    // 有卡片显示时的最大越界滑动距离
    private int overScrollWithCard;
    // 是否在自动滚动
    private boolean autoScrolling = false;
    // 列表内容是否还可以向上滑动
    private boolean canScrollUp;
    // 列表内容是否还可以向下滑动
    private boolean canScrollDown;
    // 底部是否可以越界上拉
    private boolean bottomScrollEnable;
    // 滑动临界值
    private float pullThreshold = 0.1f;

    /**
     * True while the header state is 3 or 4 (see setHeadLayoutState); it gates the upward fold
     * gesture in onInterceptTouchEvent.
     */
    private boolean headShown;
    /**
     * Told false when a pull opens the header, and only while a card is shown.
     */
    private BooleanCallback pullListener;

    public MiniAppPullLayout(Context context) {
        this(context, null);
    }

    public MiniAppPullLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniAppPullLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        logDebug("QuickAppPullLayout construct");
        this.setOrientation(VERTICAL);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        // Accepts exactly one CardRecyclerView, or a MiniAppHeadLayout followed by a
        // CardRecyclerView; any other child layout throws, so headLayout is null only in the
        // single-child case.
        if (childCount == 1) {
            if (getChildAt(0) instanceof CardRecyclerView) {
                recyclerView = (CardRecyclerView) getChildAt(0);
            } else {
                throw new IllegalStateException("布局异常，一个子控件必须是recyclerView");
            }
        } else if (childCount == 2) {
            if (!(getChildAt(0) instanceof MiniAppHeadLayout)) {
                throw new IllegalStateException("布局异常，2个子控件，第一个必须是QuickAppHeadLayout");
            }
            headLayout = (MiniAppHeadLayout) getChildAt(0);
            if (!(getChildAt(1) instanceof CardRecyclerView)) {
                throw new IllegalStateException("布局异常，2个子控件，第一个必须是QuickAppHeadLayout");
            }
            recyclerView = (CardRecyclerView) getChildAt(1);
        } else {
            throw new IllegalStateException("布局异常，最多2个，最少1个");
        }
        // The header height is only known after measuring, so the padding is applied from a layout
        // callback.
        updateViewPadding();
    }


    /**
     * Does nothing without a header; otherwise the header content changes, so its height is
     * re-read after the next layout.
     */
    public void addCardView(View view) {
        logDebug("addCardView");
        if (headLayout != null) {
            miniAppCardShown = true;
            headLayout.addCardView(view);
            updateViewPadding();
        }
    }

    public void removeMiniAppCardView() {
        logDebug("removeMiniAppCardView");
        // Unlike addCardView, this resets padding and scroll at once instead of waiting for a
        // layout, returning straight to the resting position.
        if (headLayout != null) {
            miniAppCardShown = false;
            headLayout.removeCardView();
            headerHeight = 0;
            setPadding(0, 0, 0, 0);
            scrollTo(0, 0);
        }
    }

    private void updateViewPadding() {
        logDebug("updateViewPadding");
        ViewTreeObserver vto = getViewTreeObserver();
        // One-shot listener: it removes itself after the first layout pass, so padding is not
        // recomputed on every layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                logDebug("onGlobalLayout");
                updateHeaderPadding();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void updateHeaderPadding() {
        if (headLayout != null) {
            headerHeight = headLayout.getMeasuredHeight();
            logDebug("mHeaderHeight:" + headerHeight);
            // Negative top padding lifts the header above the visible top, e.g. a 240 px header
            // gives padding -240, and scrollY -240 then shows it fully; the equality check avoids
            // a redundant setPadding and the layout it would request.
            int pad = -headerHeight;
            if (pad != getPaddingTop()) {
                setPadding(0, pad, 0, 0);
            }
        }
    }


    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        logDebug("onSizeChanged:" + w + "," + h + "," + oldw + "," + oldh);
        // Over-scroll limits scale with the height, e.g. h = 2000 gives 600 px without a card and
        // 3000 px with one.
        overScrollNoCard = (int) (h * 0.3f);
        overScrollWithCard = (int) (h * 1.5f);
        logDebug("mOverScrollWhenNoMiniAppCard:," + overScrollNoCard + ",mOverScrollWhenMiniAppShown" + overScrollWithCard);
        updateHeaderPadding();
        // The list is made as tall as this layout, so with the header hidden by padding it fills
        // the whole view.
        refreshRecyclerHeight(w, h);
        // The layout request is posted so it runs after the current layout pass rather than inside
        // onSizeChanged.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    protected void refreshRecyclerHeight(int w, int height) {
        logDebug("refreshRefreshableViewSize:" + height);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            recyclerView.requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        // UP and CANCEL end the gesture: interception is cleared and the event passes to the
        // children.
        if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
            // Once intercepting, later events are claimed at once; only DOWN or a not-yet-claimed
            // MOVE is evaluated.
            if (action == MotionEvent.ACTION_DOWN || !intercepting) {
                int touchX = (int) (e.getX() + 0.5f);
                int touchY = (int) (e.getY() + 0.5f);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = touchX;
                        lastTouchY = touchY;
                        downY = touchY;
                        logDebug("---> down action downX:" + downX + ",downY:" + downY);
                        intercepting = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        logDebug("---> move action scrollY:" + getScrollY());
                        // dx and dy are measured from the DOWN point, not the previous event, so
                        // direction reflects the whole drag so far.
                        int dx = touchX - downX;
                        int dy = touchY - downY;
                        logDebug("---> move action dX:" + dx + ",dY:" + dy);
                        boolean isVert = Math.abs(dy) > Math.abs(dx);
                        boolean isHorz = Math.abs(dx) > Math.abs(dy);
                        // True when the header is at least fully revealed; a horizontal drag in
                        // that position is left to the children.
                        boolean isHalfHead = headerHeight != 0 && Math.abs(getScrollY()) >= headerHeight;
                        if (isHalfHead && isHorz) {
                            logDebug("not handled 1");
                            intercepting = false;
                            return false;
                        }
                        // Two tests of the list's top: canRecyclerScroll allows a 50 px margin,
                        // canScrollVertically is exact, and both must report the top before a
                        // pull-down is taken; canScrollUp is kept for onTouchEvent.
                        canScrollUp = canRecyclerScroll(-1);
                        boolean canRecyclerScrollUp = recyclerView.canScrollVertically(-1);
                        // pullThreshold is 0.1 while the difference is an int, so any downward
                        // move of 1 px qualifies.
                        boolean canPullDown = isVert && (getScrollY() == 0 || isHalfHead) && touchY - downY >= pullThreshold && !canRecyclerScrollUp && !canScrollUp;
                        // An upward drag while the header is shown folds it back, again only when
                        // the list is at its top.
                        boolean canFoldTop = headShown && downY - touchY > pullThreshold && isVert && !canRecyclerScrollUp && !canScrollUp;
                        if (canPullDown) {
                            logDebug("canPullDown");
                            intercepting = true;
                        } else if (canFoldTop) {
                            logDebug("canFoldTop");
                            intercepting = true;
                        } else {
                            // Bottom over-scroll needs bottomScrollEnable, no downward offset, an
                            // upward drag and a list that cannot scroll further down by either
                            // test; canScrollDown is kept for onTouchEvent.
                            boolean currentCanScrollDown = recyclerView.canScrollVertically(1);
                            canScrollDown = canRecyclerScroll(1);
                            logDebug("currentCanScrollDown:" + currentCanScrollDown + ",canScrollDownAtActionDown:" + canScrollDown);
                            boolean canBottomPullUp = bottomScrollEnable && getScrollY() <= 0 && downY - touchY >= pullThreshold && isVert && !currentCanScrollDown && !canScrollDown;
                            if (canBottomPullUp) {
                                logDebug("canBottomPullUp");
                                intercepting = true;
                            }
                        }
                        if (intercepting) {
                            // Keeps ancestors from taking the rest of the drag; released in
                            // onTouchEvent on UP or CANCEL.
                            requestParentDisallowIntercept(true);
                            return intercepting;
                        }
                        logDebug("not handled");
                        break;
                }
                return super.onInterceptTouchEvent(e);
            } else {
                return true;
            }
        } else {
            intercepting = false;
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int touchY = (int) (ev.getY() + 0.5f);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Compared with the DOWN point, so it tells resetHeaderLayout whether the gesture
                // ended below where it started.
                pullingDown = touchY - downY > 0;
                // Step since the previous event, e.g. lastTouchY 400 and touchY 412 give dy 12,
                // which scrollByMove then damps and applies.
                int dy = touchY - lastTouchY;
                lastTouchY = touchY;
                // The top branch applies while scrollY is negative or at 0 with a downward step;
                // the bottom branch while scrollY is positive or at 0 with an upward step.
                if (canPullDown(dy) && !canScrollUp) {
                    scrollByMove(dy);
                    return true;
                } else if (canPullUp(dy) && !canScrollDown) {
                    scrollOverBottom(dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                requestParentDisallowIntercept(false);
                // Only a gesture this view took over is settled: with dy 0, canPullDown means
                // scrollY < 0 and goes to resetHeaderLayout, canPullUp means scrollY > 0 and
                // springs back to 0.
                if (intercepting) {
                    intercepting = false;
                    if (canPullDown(0)) {
                        resetHeaderLayout();
                    } else if (canPullUp(0)) {
                        scrollToTop();
                    }
                }
                break;
        }
        return false;
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    protected boolean canPullDown(float dy) {
        return getScrollY() < 0 || (getScrollY() == 0 && dy > 0);
    }

    protected boolean canPullUp(float dy) {
        return getScrollY() > 0 || (getScrollY() == 0 && dy < 0);
    }

    protected long getSmoothScrollDuration() {
        // Shorter snap when the header reports its subtitle visible; 400 ms otherwise, including
        // when there is no header.
        if (headLayout != null ? headLayout.isSubTitleVisible() : false) {
            return 200;
        } else {
            return 400;
        }
    }

    /**
     * 手指滑动
     *
     * @param dy
     */
    protected void scrollByMove(float dy) {
        // Finger moves are ignored while a snap runs and the finger is below its start, so the
        // drag does not fight the animation.
        if(isScrollLocked()) {
            return;
        }
        int scrollDy = computeScrollDelta((int) dy, getScrollY(), false);
        int absScrollY = getScrollY();
        // A negative delta moves content up; if it would carry scrollY to 0 or beyond, scrolling
        // stops at 0 and the header returns to state 2, e.g. scrollY -10 with delta -15 would give
        // +5, so it stops at 0.
        if (scrollDy < 0 && absScrollY - scrollDy >= 0) {
            scrollToCoordinates(0, 0);
            if (headLayout != null && headerHeight != 0) {
                headLayout.setState(2);
                headLayout.onPull(0);
            }
        } else {
            // scrollBy takes the opposite sign: a downward finger delta makes scrollY more
            // negative, revealing more of the header.
            scrollByDelta(0, -scrollDy);
            absScrollY = Math.abs(getScrollY());
            logDebug("delta:" + scrollDy + ",scrollY:" + absScrollY + ",moveDelta:" + dy);
            if (headLayout != null && headerHeight != 0) {
                headLayout.onPull(absScrollY);
            }
        }
    }

    /**
     * 是否防抖动，回弹动画起作用时，向下滑动时，不改变顶部位置
     */
    private boolean isScrollLocked() {
        // autoScrolling is set on each animation frame and cleared when the animation finishes.
        return autoScrolling && pullingDown && Math.abs(getScrollY()) > 0;
    }

    /**
     * 底部越界滑动
     *
     * @param dy
     */
    protected void scrollOverBottom(float dy) {
        // Bottom over-scroll has no clamp at 0 and no header updates; positive scrollY exposes
        // space below the list.
        int scrollDy = computeScrollDelta((int) dy, getScrollY(), true);
        scrollByDelta(0, -scrollDy);
    }


    private int computeScrollDelta(int dy, int currentScrollY, boolean isBottom) {
        // The bottom always uses the 30% limit; the top uses the 150% limit only with a measured,
        // enabled header whose content is shown.
        int overScrollDistance;
        if (isBottom) {
            overScrollDistance = overScrollNoCard;
        } else {
            if (headLayout == null || headerHeight == 0 || !headLayout.isConfigEnabled()) {
                overScrollDistance = overScrollNoCard;
            } else {
                if (headLayout != null && headLayout.isContentShown() && headLayout.isConfigEnabled()) {
                    overScrollDistance = overScrollWithCard;
                } else {
                    overScrollDistance = overScrollNoCard;
                }
            }
        }
        logDebug("isBottom" + isBottom + ",overScrollDistance:" + overScrollDistance + "," + (headLayout != null && headLayout.isContentShown()));
        // At rest (scrollY 0), or before onSizeChanged has set a limit, the raw delta is returned
        // unchanged.
        if (currentScrollY != 0 && overScrollDistance != 0) {
            // Opposite signs mean the drag pushes further out, e.g. scrollY -150 with dy +20; the
            // delta is scaled by 1 minus the eased fraction of the limit already used, so
            // resistance grows with distance, and becomes 0 once |scrollY| reaches the limit, e.g.
            // limit 300 and scrollY -300.
            if (currentScrollY * dy < 0) {
                float f = 1.0f * Math.abs(currentScrollY) / overScrollDistance;
                if ((f = 1.0f - overScrollInterpolator.getInterpolation(f)) < 0) f = 0;
                // 阻尼后至少移动1像素，方向与原始位移一致
                int dampedDy = (int) (f * dy);
                if (dy > 0) {
                    if (dampedDy == 0) {
                        dampedDy = 1;
                    }
                } else if (dampedDy == 0) {
                    dampedDy = -1;
                }
                if (Math.abs(currentScrollY) >= overScrollDistance) {
                    dy = 0;
                } else {
                    dy = dampedDy;
                }
            } else {
                // Moving back toward rest is halved, e.g. dy -20 becomes -10.
                dy = dy / 2;
            }
        }

        return dy;
    }

    public void resetHeaderLayout() {
        logDebug("--->resetHeaderLayout:" + pullingDown + ",scrollY:" + getScrollY() + ",mHeaderHeight:" + headerHeight);
        if (headLayout != null) {
            int absScrollY = Math.abs(getScrollY());
            // A gesture that ended below its start is a pull: it opens the header only if enabled
            // and pulled at least pullLoadingDistance, otherwise it springs back to 0 with state
            // 2.
            if (pullingDown) {
                if (headLayout.isConfigEnabled()) {
                    if (absScrollY >= MiniAppHeadLayout.pullLoadingDistance) {
                        triggerRefresh();
                        // -headerHeight is the fully open position.
                        smoothScrollTo(-headerHeight);
                        notifyPullListener(false);
                    } else {
                        smoothScrollTo(0);
                        headLayout.setState(2);
                    }
                } else {
                    smoothScrollTo(0);
                    headLayout.setState(2);
                }
            } else {
                // An upward gesture is a fold: it closes when less than headerHeight minus
                // pullStartOffset is exposed and otherwise stays open, e.g. with a 400 px header
                // and an offset of 100, 250 px exposed closes.
                int autoScrollThresholdHeight = headerHeight - MiniAppHeadLayout.pullStartOffset;
                logDebug("autoScrollThresholdHeight:" + autoScrollThresholdHeight);
                if (absScrollY < autoScrollThresholdHeight) {
                    // 回弹到起始位置
                    smoothScrollTo(0);
                } else {
                    // 回弹到顶
                    smoothScrollTo(-headerHeight);
                }
            }
        }
        logDebug("--------resetHeaderLayout end-------");
    }

    private void scrollToTop() {
        smoothScrollTo(0);
    }

    /**
     * 下拉刷新进入
     */
    private void triggerRefresh() {
        if (headLayout != null) {
            headLayout.showCardWithAnimation();
        }
    }

    /**
     * 滑回起点
     */
    public void resetToTop() {
        smoothScrollTo(0);
    }

    public void scrollToOffset(int y) {
        scrollToCoordinates(0, y);
    }

    private void scrollToCoordinates(int x, int y) {
        scrollTo(x, y);
    }

    private void scrollByDelta(int x, int y) {
        scrollBy(x, y);
    }

    public void smoothScrollTo(int destination) {
        animateScrollTo(destination, getSmoothScrollDuration(), 0L);
    }

    /**
     * 滑动动画
     *
     * @param destination 滑动目标位置
     * @param duration    动画时长
     * @param delayMillis 动画启动延迟
     */
    private void animateScrollTo(int destination, long duration, long delayMillis) {
        // Only one snap runs at a time: the previous one stops and its pending frame is removed
        // before a new one starts.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        int oldScrollValue = getScrollY();
        // Nothing is created or posted when already at the destination.
        boolean animationRun = oldScrollValue != destination;
        if (animationRun) {
            scrollAnimator = new AutoScrollRunnable(oldScrollValue, destination, duration);
        }

        if (animationRun) {
            if (delayMillis > 0) {
                postDelayed(scrollAnimator, delayMillis);
            } else {
                post(scrollAnimator);
            }
        }
    }

    private void setInterceptTouchEventEnabled(boolean enabled) {
        this.interceptTouchEventEnabled = enabled;
    }

    private void setHeadLayoutState(int state) {
        if (headLayout != null) {
            headLayout.setState(state);
        }
        // States 3 and 4 count as shown; the flag is passed on to the list through setHeadShown.
        headShown = state == 4 || state == 3;
        if (recyclerView != null) {
            recyclerView.setHeadShown(headShown);
        }
    }

    private void setAutoScrollState(boolean scrolling) {
        // The list is told while this layout animates its own scroll.
        recyclerView.setMiniAppLayoutScrolling(scrolling);
        autoScrolling = scrolling;
    }

    public void setPullListener(BooleanCallback pullListener) {
        this.pullListener = pullListener;
    }

    public void notifyPullListener(boolean up) {
        if (pullListener != null && isMiniAppCardShown()) {
            pullListener.onStateChanged(up);
        }
    }

    public boolean isMiniAppCardShown() {
        return miniAppCardShown;
    }

    private boolean canRecyclerScroll(int direction) {
        // Scrollability with a 50 px margin: with range 1000 and offset 30, up gives false because
        // the content is within 50 px of the top, and down gives true because 30 < 950; a range of
        // 0 (content fits) gives false both ways.
        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 50;
        } else {
            return offset < range - 50;
        }
    }

    public void setBottomScrollEnable(boolean bottomScrollEnable) {
        this.bottomScrollEnable = bottomScrollEnable;
    }

    /**
     * Drives one snap from fromOffset to toOffset, one frame per postOnAnimation call, timed from
     * its first run.
     */
    private final class AutoScrollRunnable implements Runnable {
        private final long duration;
        private final int toOffset;
        private final int fromOffset;
        private final Interpolator interpolator;
        private boolean running = true;
        /**
         * -1 marks the first run, which only records the start time and draws no frame.
         */
        private long startTime = -1;
        private int lastOffset = -1;

        public AutoScrollRunnable(int fromOffset, int toOffset, long duration) {
            this.fromOffset = fromOffset;
            this.toOffset = toOffset;
            this.duration = duration;
            this.interpolator = new PathInterpolator(0.2f, 0.38f, 0.2f, 1f);
        }

        @Override
        public void run() {
            if (duration <= 0) {
                scrollToCoordinates(0, toOffset);
                return;
            } else {
                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                } else {
                    // Elapsed time as a per-mille value clamped to 0..1000, e.g. 200 ms of 400
                    // gives 500, passed on as 0.5.
                    long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
                    normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                    // Eased share of the distance; at 1000 the interpolator returns 1, so
                    // lastOffset equals toOffset and the loop stops.
                    final int deltaY = Math.round((fromOffset - toOffset) * interpolator.getInterpolation(normalizedTime / 1000f));
                    lastOffset = fromOffset - deltaY;
                    scrollToCoordinates(0, lastOffset);
                    //动画进行时，改变header高度和状态
                    if (headLayout != null && headerHeight != 0) {
                        int absScrollY = Math.abs(lastOffset);
                        headLayout.onPull(absScrollY);
                        // State 2 at rest, otherwise 3, which also sets headShown and so enables
                        // folding.
                        if (lastOffset == 0) {
                            setHeadLayoutState(2);
                        } else {
                            setHeadLayoutState(3);
                        }
                    }
                }
            }

            // Reschedules for the next frame until cancelled or at the target; the final pass
            // clears autoScrolling.
            if (running && toOffset != lastOffset) {
                setAutoScrollState(true);
                invalidate();
                postOnAnimation(this);
            } else {
                setAutoScrollState(false);
            }
        }

        public void cancel() {
            // Stops rescheduling and drops any pending frame.
            running = false;
            removeCallbacks(this);
        }
    }

    private void logDebug(String msg) {
    }
}
