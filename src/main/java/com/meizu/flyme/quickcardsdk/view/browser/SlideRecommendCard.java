/*
 * Shows recommended items in a horizontal MzRecyclerView through RecommendAdapter, with a
 * GallerySnapHelper attached, and reports exposure for laid-out items on scroll and layout
 * changes. findViews sets up the layout manager, 16dp/8dp spacing, the snap helper and the adapter
 * once. bindItems passes the content straight to the adapter and scrolls back to the first item,
 * with no empty check and no detach. Unlike MultiImageCard, unbindExposure runs a full exposure
 * pass that can call reportExposure. clearListeners releases the adapter and removes and drops
 * both listeners.
 */
package com.meizu.flyme.quickcardsdk.view.browser;

import android.graphics.Rect;
import android.view.View;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.adapter.RecommendAdapter;
import com.meizu.flyme.quickcardsdk.expose.ExposeChecker;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;

import flyme.support.v7.widget.GallerySnapHelper;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

public class SlideRecommendCard extends BaseCardView {
    private MzRecyclerView slideRecycler;
    private RecommendAdapter adapter;
    private LinearLayoutManager layoutManager;

    private Rect visibleRect;

    @Override
    protected void refreshViews() {
        if(entityLayout ==null||entityLayout.getChildAt(0)!=rootView)return;
        bindItems();
        fillViews();
        bindClickListeners();
    }

    @Override
    protected void findViews(View view) {
        visibleRect = new Rect();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        slideRecycler = (MzRecyclerView) view.findViewById(R.id.rec_slide_recommend);
        slideRecycler.setLayoutManager(layoutManager);
        slideRecycler.addItemDecoration(new SpaceDecoration(DisplayUtils.dip2px(context, 16.0F),
                DisplayUtils.dip2px(context, 8.0F)));
        // Keeps up to 3 off-screen item views cached.
        slideRecycler.setItemViewCacheSize(3);
        // The snap helper is attached before the adapter is set and is not kept in a field.
        GallerySnapHelper gallerySnapHelper = new GallerySnapHelper();
        gallerySnapHelper.attachToRecyclerView(slideRecycler);

        adapter = new RecommendAdapter(context, cardModel);
        slideRecycler.setAdapter(adapter);
    }

    @Override
    protected void bindItems() {
        // Content is passed as is, null or empty included, and the card stays attached either way.
        adapter.setItems(cardModel.getContent());
        slideRecycler.scrollToPosition(0);
    }

    @Override
    protected void fillViews() {

    }

    @Override
    public void unbindExposure() {
        // Runs the same pass the listeners use, so items still laid out at unbind time can be
        // reported once more.
        exposeVisibleItems();
    }

    @Override
    public void clearListeners() {
        if(adapter != null){
            adapter.release();
        }

        if(slideRecycler != null) {
            slideRecycler.removeOnLayoutChangeListener(layoutChangeListener);
            slideRecycler.removeOnScrollListener(scrollListener);
            slideRecycler.removeOnLayoutChangeListener(null);
        }

        // After removal both fields are nulled, so the listener objects cannot be added again by
        // this instance.
        layoutChangeListener = null;
        scrollListener = null;
        super.clearListeners();
    }

    @Override
    protected void bindClickListeners() {
        this.slideRecycler.addOnScrollListener(scrollListener);
        this.slideRecycler.addOnLayoutChangeListener(layoutChangeListener);

    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            exposeVisibleItems();
        }
    };

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            exposeVisibleItems();
        }
    };

    private void exposeVisibleItems(){
        // The whole card must pass the height check with a 0.0F threshold before any item is
        // examined.
        boolean heightExpose = ExposeChecker.isHeightExposed(templateView, visibleRect, 0.0F);
        if (heightExpose) {
            int count = slideRecycler.getCount();
            for (int i = 0; i < count; i++) {
                // Only positions currently laid out return a child; the rest come back null and
                // are skipped by the instanceof test.
                View child = layoutManager.findViewByPosition(i);
                if (child instanceof Exposable) {
                    Exposable exposable = ((Exposable) child);
                    if(ExposeHelper.getInstance().checkItemExposure(exposable)) {
                        exposable.reportExposure();
                    }
                }
            }
        }
    }

    /**
     * Same offset rule as the recent-apps list, but with an 8dp inner spacing. For four items the
     * left offsets are 16, 8, 8 and 8dp, and the last item also gets 8dp on its right.
     */
    private class SpaceDecoration extends RecyclerView.ItemDecoration {
        private int edgeSpacing;
        private int itemSpacing;

        private SpaceDecoration(int edge, int innerSpacing) {
            this.edgeSpacing = edge;
            this.itemSpacing = innerSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The cast relies on the LinearLayoutManager installed in findViews.
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                //水平
                if (parent.getChildAdapterPosition(view) == 0) {
                    //利用parent.getChildAdapterPosition来判断是否为首个view,并设置left,top,right,bottom的偏移量
                    outRect.left = edgeSpacing;
                } else if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    outRect.left = itemSpacing;
                    outRect.right = itemSpacing;
                } else {
                    outRect.left = itemSpacing;
                }
            }
        }
    }
}
