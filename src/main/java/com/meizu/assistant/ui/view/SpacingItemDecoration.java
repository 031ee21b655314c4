/*
 * Adds vertical gaps around list items: the first gets full spacing above, later ones half spacing
 * minus offset. With spacing 20 and offset 4, neighbours sit 10 + 6 = 16 apart.
 */
package com.meizu.assistant.ui.view;

import android.graphics.Rect;
import android.view.View;

import flyme.support.v7.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int offset;

    public SpacingItemDecoration(int spacing, int offset) {
        this.spacing = spacing;
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing;
            outRect.bottom = spacing/2;
        } else {
            outRect.top = spacing/2 - offset;
            outRect.bottom = spacing/2;
        }
    }
}
