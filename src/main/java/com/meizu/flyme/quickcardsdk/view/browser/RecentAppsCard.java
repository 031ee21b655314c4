/*
 * Lists the card's content items in a horizontal MzRecyclerView through RecentUsedAdapter, and
 * reports exposure for each laid-out item whenever the list scrolls or lays out again. findViews
 * builds the layout manager, spacing decoration and adapter once, tagging the card model with
 * CardType.MULTI_RECENT before the adapter receives it. bindItems detaches the card when content
 * is empty; otherwise it hands the items to the adapter and returns to the start. The scroll and
 * layout listeners both call exposeVisibleItems, and clearListeners releases the adapter, removes
 * both listeners and drops them.
 */
package com.meizu.flyme.quickcardsdk.view.browser;

import android.graphics.Rect;
import android.view.View;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.adapter.RecentUsedAdapter;
import com.meizu.flyme.quickcardsdk.expose.ExposeChecker;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.view.TemplateView;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

public class RecentAppsCard extends BaseCardView {
    private MzRecyclerView recentRecycler;
    private RecentUsedAdapter recentAdapter;

    private LinearLayoutManager layoutManager;

    /**
     * One Rect is reused for every ExposeChecker call instead of allocating a new one per check.
     */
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

        recentRecycler = (MzRecyclerView) view.findViewById(R.id.rec_recent_used);
        recentRecycler.setLayoutManager(layoutManager);
        recentRecycler.addItemDecoration(new SpaceDecoration(DisplayUtils.dip2px(context, 16.0F),
                DisplayUtils.dip2px(context, 16.0F)));
        // Keeps up to 10 off-screen item views cached.
        recentRecycler.setItemViewCacheSize(10);

        // Set before the adapter is constructed, because the adapter is given this same card
        // model.
        cardModel.setCardStyleUniqueId(CardType.MULTI_RECENT);

        recentAdapter = new RecentUsedAdapter(context, cardModel);
        recentRecycler.setAdapter(recentAdapter);
    }

    @Override
    protected void bindItems() {
        // On empty or null content the card detaches and the adapter keeps its old items.
        // refreshViews still goes on to call fillViews and bindClickListeners afterwards.
        if(cardModel.getContent() == null || cardModel.getContent().size() == 0){
            detach(templateView);
            return;
        }
        recentAdapter.updateCardItems(cardModel.getContent());
        // After new data the list returns to its first item.
        recentRecycler.scrollToPosition(0);
    }

    @Override
    protected void fillViews() {

    }

    @Override
    public void clearListeners() {
        if(recentAdapter != null){
            recentAdapter.release();
        }
        if(recentRecycler != null) {
            recentRecycler.removeOnLayoutChangeListener(layoutChangeListener);
            recentRecycler.removeOnScrollListener(scrollListener);
            recentRecycler.removeOnLayoutChangeListener(null);
        }

        // Nulling these fields after removal means this card instance cannot add the same listener
        // objects again.
        layoutChangeListener = null;
        scrollListener = null;
        super.clearListeners();
    }

    @Override
    protected void bindClickListeners() {
        this.recentRecycler.addOnScrollListener(scrollListener);
        this.recentRecycler.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Forwards to the base detach only when there is no content; with items present the call does
     * nothing.
     */
    @Override
    public void detach(TemplateView templateView) {
        //数据为空无需挂载
        if(cardModel == null || cardModel.getContent() == null
                || cardModel.getContent().size() == 0){
            super.detach(templateView);
        }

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
        // Items are examined only when the whole card passes the height check with a 0.0F
        // threshold.
        boolean heightExpose = ExposeChecker.isHeightExposed(templateView, visibleRect, 0.0F);
        if (heightExpose) {
            int count = recentRecycler.getCount();
            for (int i = 0; i < count; i++) {
                // findViewByPosition returns null for positions not currently laid out, and null
                // fails the instanceof test, so only laid-out children are checked.
                View child = layoutManager.findViewByPosition(i);
                if (child instanceof Exposable) {
                    Exposable exposable = ((Exposable) child);
                    // checkItemExposure decides per child whether reportExposure runs on this
                    // pass.
                    if (ExposeHelper.getInstance().checkItemExposure(exposable)) {
                        exposable.reportExposure();
                    }
                }
            }
        }
    }

    /**
     * Horizontal spacing: the first item gets edgeSpacing on its left, the last gets itemSpacing
     * on both sides, and every other item gets itemSpacing on its left. Vertical orientation sets
     * no offsets here.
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
            // The cast requires the recycler to use a LinearLayoutManager, which findViews
            // installs.
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                //水平
                if (parent.getChildAdapterPosition(view) == 0) {
                    //利用parent.getChildAdapterPosition来判断是否为首个view,并设置left,top,right,bottom的偏移量
                    outRect.left = edgeSpacing;
                } else if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    // For three items at 16dp each, the left offsets are 16, 16 and 16, and the
                    // last item also gets 16 on its right. A single item only reaches the first
                    // branch and gets no right offset.
                    outRect.left = itemSpacing;
                    outRect.right = itemSpacing;
                } else {
                    outRect.left = itemSpacing;
                }
            }
        }
    }


}
