/*
 * Decides, from the children currently laid out, whether the card list's bottom overscroll is
 * still blocked.
 */
package com.meizu.assistant.remote.util;

import android.view.View;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * Scroll-state checks on the card list.
 */
public final class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /**
     * The bottom overscroll stays blocked until the last item is laid out with its bottom edge
     * inside the list.
     */
    public static boolean isBottomOverScrollBlocked(MzRecyclerView recyclerView) {
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        // An empty adapter or a list with no laid-out children never blocks.
        if (count == 0 || recyclerView.getChildCount() == 0) {
            return false;
        }
        View last = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        // Example: with 10 items and the last child at position 7 it blocks; at position 9 it
        // blocks only while that child's bottom lies below the height minus the bottom padding.
        return recyclerView.getChildAdapterPosition(last) != count - 1
                || last.getBottom() > recyclerView.getHeight() - recyclerView.getPaddingBottom();
    }
}
