// Stand-in for the device maker's PtrPullRefreshLayout (com.meizu.ptrpullrefreshlayout): a frame whose content can be
// pulled down from its top; a pull past the trigger distance, released, starts a refresh (PullGetDataListener), shown
// by the header view until finishRefresh() ends it. isRefreshing() tells whether it is refreshing.
package com.meizu.ptrpullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PtrPullRefreshLayout extends FrameLayout {

    private View headerView;
    private PullGetDataListener pullGetDataListener;
    private ScrollOffsetListener scrollOffsetListener;
    private int triggerDistance;
    private boolean refreshing;
    private float downY;
    private int offset;

    public PtrPullRefreshLayout(Context context) {
        this(context, null);
    }

    public PtrPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.setVisibility(INVISIBLE);
    }

    /** Adds a header handler; the plain header shows itself while pulled and needs no calls. */
    public void addRefreshHeaderHandler(RefreshHeaderHandler handler) {
    }

    /** The pull distance (dp) that triggers a refresh; the plain header shows no prompt. */
    public void setTriggerDistance(int triggerDistanceDp, CharSequence prompt) {
        triggerDistance = (int) (triggerDistanceDp * getResources().getDisplayMetrics().density);
    }

    /** The plain header shows no "last refreshed" time, so nothing is kept under the key. */
    public void setLastRefreshTimeKey(String key) {
    }

    public void setPullGetDataListener(PullGetDataListener listener) {
        pullGetDataListener = listener;
    }

    public void setScrollOffsetListener(ScrollOffsetListener listener) {
        scrollOffsetListener = listener;
    }

    /** Whether a refresh is running. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the running refresh. */
    public void finishRefresh() {
        refreshing = false;
        moveContent(0);
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveContent(int newOffset) {
        offset = Math.max(0, newOffset);
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (headerView != null) {
            headerView.setVisibility(offset > 0 || refreshing ? VISIBLE : INVISIBLE);
        }
        if (scrollOffsetListener != null) {
            scrollOffsetListener.onScrollOffset(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && content != null) {
            return event.getY() - downY > 0 && !content.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    moveContent((int) ((event.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing && offset >= triggerDistance && pullGetDataListener != null) {
                    refreshing = true;
                    moveContent(triggerDistance);
                    pullGetDataListener.onPullGetData();
                } else if (!refreshing) {
                    moveContent(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
