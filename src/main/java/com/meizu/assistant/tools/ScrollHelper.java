/*
 * Shows or hides a target view (always VISIBLE or INVISIBLE, never GONE) as a ListView, ScrollView
 * or RecyclerView scrolls. Typically the target appears once a chosen item's top passes an offset.
 * Each attach method installs a listener on the scrolling view: View.OnScrollChangeListener on API
 * 23+, and AbsListView.OnScrollListener for ListView below that. detachScrollListeners removes the
 * RecyclerView and container listeners. Visibility changes only on scroll events, never when the
 * listener is attached.
 */
package com.meizu.assistant.tools;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.OverScrollLayout;
import flyme.support.v7.widget.RecyclerView;

public class ScrollHelper {

    /**
     * The target is visible by default. Only when the list's own scrollY is at or below -offset
     * does the first item decide. If item 0 is first, the target shows once its top is at most
     * offset (with offset 20, top 30 hides and top 10 shows). If a later item is first it shows,
     * and with no children it hides.
     */
    public static void attachListViewScroll(final ListView listView, final View target, final int offset) {
        if (listView == null || target == null) {
            return;
        }

        // Each branch replaces any listener of that kind already set on the ListView, because
        // ListView keeps only one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    boolean visible = true;
                    if (scrollY <= -offset) {
                        int first = listView.getFirstVisiblePosition();
                        if (first == 0 && listView.getChildCount() > 0) {
                            View header = listView.getChildAt(0);
                            visible = header != null && header.getTop() <= offset;
                        } else {
                            visible = first > 0 && listView.getChildCount() > 0;
                        }
                    }

                    target.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // do nothing
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // This callback gets no scroll offset, so scrollY is read from the view
                    // itself.
                    int scrollY = listView.getScrollY();
                    boolean visible = true;
                    if (scrollY <= -offset) {
                        if (firstVisibleItem == 0 && listView.getChildCount() > 0) {
                            View header = listView.getChildAt(0);
                            visible = header != null && header.getTop() <= offset;
                        } else {
                            visible = firstVisibleItem > 0 && listView.getChildCount() > 0;
                        }
                    }

                    target.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    /**
     * The target is visible while scrollY is above -minScrollToShow: with 50, scrollY -40 shows
     * and -60 hides. Below API 23 nothing is attached and the target keeps its current visibility.
     */
    public static void attachScrollViewVisibility(final ScrollView scrollView, final View target, final int minScrollToShow) {
        if (scrollView == null || target == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    boolean visible = scrollY > -minScrollToShow;

                    target.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Works only with a LinearLayoutManager; otherwise it returns before attaching anything. It
     * installs the RecyclerView listener and, on API 23+, a container listener. The container
     * listener applies the attachListViewScroll rule to the container's scrollY, measured against
     * position instead of item 0.
     */
    public static void attachRecyclerPositionVisibility(View container, final RecyclerView recyclerView,
                                                        final View target, final int position, final int offset) {
        if (container == null || target == null || recyclerView == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager linearManager = (LinearLayoutManager)layoutManager;

        attachRecyclerScrollVisibility(recyclerView, target, position, offset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            container.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    boolean visible = true;
                    if (scrollY <= -offset) {
                        int first = linearManager.findFirstVisibleItemPosition();
                        // position counts as reached only if the adapter holds more than position
                        // items. If that item's view isn't laid out, the target hides.
                        if (first == position && linearManager.getItemCount() > position) {
                            View header = linearManager.findViewByPosition(position);
                            visible = header != null && header.getTop() <= offset;
                        } else {
                            visible = first > position && linearManager.getChildCount() > 0;
                        }
                    }

                    target.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    public static void attachRecyclerScrollVisibility(RecyclerView recyclerView,
                                                            final View target, final int position, final int offset) {
        if (recyclerView == null || target == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager linearManager = (LinearLayoutManager)layoutManager;

        // addOnScrollListener appends, so calling this twice on one RecyclerView installs two
        // listeners; detachScrollListeners clears them all.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = linearManager.findFirstVisibleItemPosition();

                // Unlike the container listeners, this one starts hidden and has no scroll
                // threshold. It shows once position's top is at most offset, or once position has
                // scrolled past the top.
                boolean visible = false;
                int count = linearManager.getItemCount();
                if (firstVisibleItem == position && count > position) {
                    View header = linearManager.findViewByPosition(position);
                    visible = header != null && header.getTop() <= offset;
                } else {
                    visible = firstVisibleItem > position && count > 0;
                }

                target.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * clearOnScrollListeners also removes listeners added by other code. A null recyclerView
     * returns early, before the container's listener is cleared.
     */
    public static void detachScrollListeners(OverScrollLayout container, RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        recyclerView.clearOnScrollListeners();

        if (container == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            container.setOnScrollChangeListener(null);
        }
    }
}
