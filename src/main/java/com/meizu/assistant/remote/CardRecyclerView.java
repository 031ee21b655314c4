/*
 * A vertical card list that contains a nested news RecyclerView, found by the id given in
 * setHotNewsConfig. It decides when to intercept touches so that the nested list, the head area
 * and the mini-app layout can scroll. updateFullScreenState checks whether the news card has
 * scrolled past the top threshold and tells NewsCardListeners when that changes; it also forwards
 * title-divider visibility from the nested list. The layout manager catches exceptions during
 * layout, measure and prefetch, and blocks vertical scrolling while the head is shown or the
 * mini-app layout scrolls. setCardContainer must be called before status-bar taps arrive.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.meizu.assistant.remote.view.NewsFlowRecyclerView;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CardRecyclerView extends MzRecyclerView {

    private int touchDownY, touchDownX;
    private SafeLayoutManager layoutManager;
    private CardContainer cardContainer;
    private boolean miniAppLayoutScrolling;
    private boolean headShown;
    private boolean newsEnabled;
    private List<CardRecyclerView.NewsCardListener> stateListeners;
    private boolean fullScreen;
    private int newsFlowViewId;
    /**
     * Forwards the nested list's title-divider changes to every listener; it is attached again
     * each time findNewsFlowView finds the view.
     */
    private final NewsFlowRecyclerView.NewsFlowTitleDivShowListener titleDivListener =
            new NewsFlowRecyclerView.NewsFlowTitleDivShowListener() {
        @Override
        public void onTitleDivShowChanged(boolean show) {
            notifyNewsTitleDivShown(show);
        }
    };

    public CardRecyclerView(Context context) {
        this(context, null);
    }

    public CardRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        newsEnabled = true;
        // A copy-on-write list lets listeners be added during a notification loop without a
        // ConcurrentModificationException.
        stateListeners = new CopyOnWriteArrayList<>();
        fullScreen = false;
        layoutManager = new SafeLayoutManager(context);
        setLayoutManager(layoutManager);
    }

    public void setCardContainer(CardContainer container) {
        cardContainer = container;
    }

    @Override
    public boolean dispatchStatusBarTap() {
        logEvent("dispatchStatusBarTap");
        // Needs setCardContainer to have been called first; the result comes from the container's
        // back-to-top handling.
        return cardContainer.onBackTopButtonClick(false);
    }

    @Override
    public boolean onStatusBarTapScrollTop() {
        // Scrolls the nested news list to its top first, then lets the base class handle the outer
        // list.
        if (newsEnabled) {
            NewsFlowRecyclerView newsView = findNewsFlowView();
            if (newsView != null) {
                Log.d("CardRecyclerView", "onBackTo newsFlow top");
                newsView.scrollToTopIfScrolled();
            }
        }
        return super.onStatusBarTapScrollTop();
    }

    public void setMiniAppLayoutScrolling(boolean interceptNestedScroll) {
        miniAppLayoutScrolling = interceptNestedScroll;
    }

    public void setHeadShown(boolean headShown) {
        this.headShown = headShown;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While the head is shown or the mini-app layout scrolls, the outer list never intercepts,
        // and canScrollVertically is also false, so children get every touch.
        if (miniAppLayoutScrolling || headShown) {
            logEvent("mIsMiniAppLayoutScrolling return");
            return false;
        }

        int scrollState = getScrollState();
        // Only a settling fling counts as scrolling here; a drag in progress does not.
        boolean isScrolling = scrollState == SCROLL_STATE_SETTLING;
        // The base class runs first so it keeps tracking the gesture, even when its result is
        // overridden below.
        boolean intercept = super.onInterceptTouchEvent(e);
        int action = e.getActionMasked();
        // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel, so
        // 10.6 becomes 11.
        int curX = (int) (e.getX() + 0.5f);
        int curY = (int) (e.getY() + 0.5f);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = curX;
                touchDownY = curY;
                // A touch during a fling stops the fling and is not intercepted, so the tap only
                // halts scrolling and the parent may intercept again.
                if (isScrolling) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    logEvent("stopScroll");
                    stopScroll();
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = curX - touchDownX;
                int dy = curY - touchDownY;
                // The move counts as vertical only when strictly more vertical than horizontal: dx
                // 5 and dy 12 is vertical, while dx 8 and dy 8 is not, and then the parent may
                // still take the gesture.
                boolean mScrollVertical = Math.abs(dy) > Math.abs(dx);
                if (mScrollVertical) {
                    ViewParent parent1 = getParent();
                    if (parent1 != null) {
                        parent1.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // A downward drag while the nested news list sits at its top and still has items
                // is taken by the outer list; this return comes before the full-screen check, so
                // it applies even in full screen.
                if (dy > 0 && isNewsAtTop() && !isNewsScrollEnd()) {
                    logEvent("reach newsRv top");
                    return true;
                }
                break;
            default:
                break;
        }
        // In full screen the outer list gives up every other gesture so the nested news list
        // receives it.
        if (fullScreen) {
            logEvent("current is fullScreen, do not intercept");
            return false;
        } else {
            return intercept;
        }
    }

    private boolean isNewsAtTop() {
        NewsFlowRecyclerView newsFlowRv = findNewsFlowView();
        if (newsFlowRv == null) {
            Log.e("CardRecyclerView", "newsFlowRv is null");
            return false;
        } else {
            return newsFlowRv.isAtTop();
        }
    }

    public void setNewsFullScreen(boolean fullScreen) {
        NewsFlowRecyclerView newsFlowRv = findNewsFlowView();
        if (newsFlowRv == null) {
            Log.e("CardRecyclerView", "setNewsFullScreen , newsFlowRv is null");
        } else if (newsFlowRv != null) {
            newsFlowRv.setNewsFullScreen(fullScreen);
        }
    }

    private NewsFlowRecyclerView findNewsFlowView() {
        long before = SystemClock.uptimeMillis();
        // findViewById searches the subtree on every call, which the timing log below measures.
        NewsFlowRecyclerView newsFlowRv = (NewsFlowRecyclerView) findViewById(newsFlowViewId);
        if (newsFlowRv != null) {
            newsFlowRv.setNewsFlowTitleDivShowListener(titleDivListener);
        }
        long after = SystemClock.uptimeMillis();
        Log.d("CardRecyclerView", "cost:" + (after - before));
        return newsFlowRv;
    }

    public static void logEvent(String text) {
    }

    public void updateFullScreenState() {
        boolean shouldBeFullScreen = shouldEnterFullScreen();
        // Notifies only when the state changes, passing the new value before the field is updated;
        // with fullScreen false and a computed true, the test becomes false == false, so listeners
        // get true.
        if (!shouldBeFullScreen == fullScreen) {
            notifyNewsCardStateChange(shouldBeFullScreen);
            fullScreen = shouldBeFullScreen;
        }
    }

    private boolean shouldEnterFullScreen() {
        long start = System.currentTimeMillis();
        // Returns false whenever the news view is disabled, missing from the adapter, not laid
        // out, or not yet scrolled far enough.
        if (!newsEnabled) {
            return false;
        }

        Adapter adapter = getAdapter();
        if (adapter == null) {
            logEvent("getAdapter is null");
            return false;
        }

        if (adapter.getItemCount() < 2) {
            logEvent("itemCount less 2");
            return false;
        }

        int newsFlowViewPosition = ((CardAdapter) getAdapter()).findHotNewsIndex();
        if (newsFlowViewPosition == -1) {
            logEvent("newsFlowView pos -1");
            return false;
        }

        // findViewByPosition returns null when that item is not currently laid out, so an
        // off-screen news card never counts as full screen.
        View childAt = layoutManager.findViewByPosition(newsFlowViewPosition);
        if (childAt == null) {
            logEvent("newsFlowView null");
            return false;
        }

        int decoratedTop = layoutManager.getDecoratedTop(childAt);
        long end = System.currentTimeMillis();
        logEvent("time spend:" + (end - start));
        // Full screen means the news card's decorated top has moved at least CardState.reserved1
        // pixels above the list's top; with a threshold of 20, a top of -25 qualifies and -10 does
        // not.
        return decoratedTop <= -CardState.reserved1;
    }

    public void setHotNewsConfig(CardState config) {
        logEvent("setHotNewsConfig");
        // Without this id the news view cannot be found, so the nested-list checks return their
        // defaults.
        newsFlowViewId = config.newsFlowRvId;
        newsEnabled = config.newsCardOpened;
    }

    public void addStateListener(CardRecyclerView.NewsCardListener listener) {
        // Duplicates are ignored so a listener is not notified twice.
        if (stateListeners.contains(listener)) return;
        stateListeners.add(listener);
    }

    private void notifyNewsCardStateChange(boolean fullScreen) {
        logEvent("notifyNewsCardStateChange fullScreen:" + fullScreen);
        for (CardRecyclerView.NewsCardListener listener : stateListeners) {
            listener.onFullScreenChanged(fullScreen);
        }
    }

    private void notifyNewsTitleDivShown(boolean show) {
        logEvent("notifyNewsCardTitleDivShown show:" + show);
        for (CardRecyclerView.NewsCardListener listener : stateListeners) {
            listener.onTitleDivShown(show);
        }
    }

    /**
     * True only when the nested view is found and its adapter is empty; a missing view gives
     * false.
     */
    public boolean isNewsScrollEnd() {
        NewsFlowRecyclerView newsFlowRv = findNewsFlowView();
        if (newsFlowRv != null) {
            return newsFlowRv.isAdapterEmpty();
        }

        return false;
    }

    @Override
    protected void setScrollState(int state) {
        super.setScrollState(state);
    }

    public interface NewsCardListener {
        void onFullScreenChanged(boolean fullScreen);

        void onTitleDivShown(boolean show);
    }

    /**
     * A LinearLayoutManager whose layout, measure and prefetch passes log an exception and end
     * early instead of throwing.
     */
    private class SafeLayoutManager extends LinearLayoutManager {

        SafeLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CardRecyclerView", "onLayoutChildren exception:" + e.getMessage());
            }
        }

        @Override
        public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
            try {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            } catch (Exception e) {
                Log.e("CardRecyclerView", "onMeasure exception:" + e.getMessage());
            }
        }

        @Override
        public void collectAdjacentPrefetchPositions(int i, int i1, State state, LayoutPrefetchRegistry registry) {
            try {
                super.collectAdjacentPrefetchPositions(i, i1, state, registry);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CardRecyclerView", "collectAdjacentPrefetchPositions exception:" + e.getMessage());
            }
        }

        @Override
        public boolean canScrollVertically() {
            // Reads the outer view's flags, so setHeadShown and setMiniAppLayoutScrolling also
            // freeze scrolling started outside touch interception.
            return !headShown && !miniAppLayoutScrolling && super.canScrollVertically();
        }
    }
}
