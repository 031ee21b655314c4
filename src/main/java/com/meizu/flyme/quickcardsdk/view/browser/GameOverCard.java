/*
 * Shows a horizontally scrolling row of game items under an optional top bar and reports the items
 * that come into view. findViews wires a horizontal layout manager, a spacing decoration and a
 * gallery snap helper to the recycler view; bindItems pushes the card content into the adapter and
 * scrolls back to the start. Exposure checks run on every scroll, on every layout change of the
 * list, and from unbindExposure. They report each visible normal item and, guarded by the
 * adapter's exposed flag, the more-games entry. clearListeners detaches the scroll and layout
 * listeners, then nulls them and the shared rectangle.
 */
package com.meizu.flyme.quickcardsdk.view.browser;

import android.graphics.Rect;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.adapter.GameOverAdapter;
import com.meizu.flyme.quickcardsdk.internal.AppUtil;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.expose.ExposeChecker;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposedRelativeLayout;

import flyme.support.v7.widget.GallerySnapHelper;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public class GameOverCard extends BaseCardView {
    private TextView titleView, descriptionView;
    private RelativeLayout topLayout;
    private ImageView closeButton;
    private MzRecyclerView recyclerView;
    private GameOverAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ListPopupWindow popupWindow;
    /**
     * Scratch rectangle passed to the card height check on each exposure run.
     */
    private Rect visibleRect;
    /**
     * Layout changes, such as items first being laid out or the list resizing, rerun the exposure
     * check even when nothing scrolls.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            checkExposure();
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            checkExposure();
        }
    };

    @Override
    public void setupViews(View view) {
        // The shared header is removed and hidden before base setup so it does not show with this
        // card.
        if(headerView!=null) {
            templateView.removeView(headerView);
            headerView.setVisibility(View.GONE);
        }
        super.setupViews(view);
    }

    @Override
    protected void refreshViews() {
        // Rebinding runs only while this card's root view is the entity layout's first child, in
        // the order bindItems, fillViews, bindClickListeners.
        if (entityLayout == null || entityLayout.getChildAt(0) != rootView) return;
        bindItems();
        fillViews();
        bindClickListeners();
    }

    @Override
    protected void findViews(View view) {
        visibleRect = new Rect();
        titleView = (TextView) view.findViewById(R.id.tv_top_game_over);
        recyclerView = (MzRecyclerView) view.findViewById(R.id.rec_game_over);
        descriptionView = (TextView) view.findViewById(R.id.tv_des_game_over);
        closeButton = (ImageView) view.findViewById(R.id.img_close_game_over);
        topLayout = (RelativeLayout) view.findViewById(R.id.rl_top_game_over);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        adapter = new GameOverAdapter(context, templateView.getQuickCardModel(), templateView.getCardConfig().getThemeColorRes());
        // The adapter's show-more option is turned off when the host package or the session id
        // equals one of two fixed identifiers.
        String packageName = AppUtil.getAppPackageName(context);
        if("com.meizu.media.reader".equals(packageName) || "com.meizu.flyme.media:news-sdk".equals(QuickCardManager.getInstance().getSessionId())){
            adapter.setShowMoreEnabled(false);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(DisplayUtils.dip2px(context, 8), DisplayUtils.dip2px(context, 3)));
        // Up to 9 off-screen item views are kept cached, so items swiped back into view can be
        // reused without going back to the adapter.
        recyclerView.setItemViewCacheSize(9);
        GallerySnapHelper snapHelper = new GallerySnapHelper();
        // The gallery snap helper settles the row on an item after a fling.
        snapHelper.attachToRecyclerView(recyclerView);
        if (!templateView.getCardConfig().isShowTopBar()) {
            topLayout.setVisibility(View.GONE);
        } else {
            initPopupMenu();
        }
    }

    @Override
    public void unbindExposure() {
        // Runs the same item exposure pass that scrolling and layout changes trigger.
        checkExposure();
    }

    @Override
    protected void fillViews() {
        if (cardModel != null) {
            titleView.setText(cardModel.getName());
            descriptionView.setText(cardModel.getRecommendWord());
            // The close button is shown only when showClose is exactly 1.
            if (cardModel.getShowClose() == 1) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });

        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(cardModel.getCenter())
                        .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                        .build();
                QuickAppLauncher.launch(context, request,
                        QuickAppUtils.isQuickGamePackage(cardModel.getCenter()));
                StatsReporter.getInstance().reportNoticeMoreGameClick(templateView.getQuickCardModel());
    }
        });
        // Both listeners feed checkExposure and are removed again in clearListeners.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void clearListeners() {
        if (adapter != null) {
            adapter.release();
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        if (topLayout != null) {
            topLayout.setOnClickListener(null);
        }
        if (recyclerView != null) {
            recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (popupWindow != null) {
            popupWindow.setOnItemClickListener(null);
        }
        // These fields are released only after the recycler view has dropped its references to the
        // listeners.
        visibleRect = null;
        layoutChangeListener = null;
        scrollListener = null;
        super.clearListeners();
    }

    @Override
    protected void bindItems() {
        adapter.setCardItems(cardModel.getContent());
        // Resets to the first item so a newly bound list starts at its left edge.
        recyclerView.scrollToPosition(0);
    }

    private void checkExposure() {
        // Items are checked only while the card itself passes the height check with a zero
        // threshold. For example, with five items of which only positions 0 to 2 are laid out,
        // findViewByPosition returns null for positions 3 and 4, so they are skipped. View type 0
        // is a normal game item checked through its own exposure; type -1 is the more-games entry,
        // reported only while the adapter's exposed flag is still false, which then sets it.
        if (ExposeChecker.isHeightExposed(templateView, visibleRect, 0f)) {
            int count = recyclerView.getCount();
            for (int i = 0; i < count; i++) {
                View itemView = layoutManager.findViewByPosition(i);
                if (itemView instanceof ExposedRelativeLayout) {
                    Exposable item = (Exposable) itemView;
                    if (recyclerView.getAdapter().getItemViewType(i) == 0) {
                        if (ExposeHelper.getInstance().checkItemExposure(item)) {
                            item.checkNormalExposure();
                        }
                    } else if (recyclerView.getAdapter().getItemViewType(i) == -1) {
                        if (!adapter.isExposed() && ExposeHelper.getInstance().checkItemExposure(item)) {
                            StatsReporter.getInstance().reportMoreGameShow(cardModel);
                            adapter.setExposed(true);
                        }
                    }
                }
            }
        }
    }

    private void initPopupMenu() {
        popupWindow = new ListPopupWindow(context);
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.close_item_pop));
        popupWindow.setAdapter(new ArrayAdapter<>(context, R.layout.pop_window_item_text, list));
        popupWindow.setWidth(DisplayUtils.dip2px(context, 120));
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        popupWindow.setVerticalOffset(DisplayUtils.dip2px(context, 10));//竖直方向偏移量
        popupWindow.setHorizontalOffset(-DisplayUtils.dip2px(context, 100));//水平方向偏移量
        // Same single-entry modal popup as the large-image card: 120dp wide, 10dp below and 100dp
        // left of the close button.
        popupWindow.setAnchorView(closeButton);
        popupWindow.setModal(true);
        popupWindow.setListSelector(context.getResources().getDrawable(R.drawable.container_white_radius_10_stroke_1_bg));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any click on the single entry notifies the card listener with templateView cast
                // to CombineTemplateView, reports the close and dismisses the popup.
                if (templateView.getICardListener() != null) {
                    templateView.getICardListener().onCardClose((CombineTemplateView) templateView);
                }
                StatsReporter.getInstance().reportCloseClick(cardModel);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Adds horizontal gaps between items. With a start offset of 8dp and an end offset of 3dp in a
     * five-item row, position 0 gets 8dp on its left, positions 1 to 3 get 3dp on their left, and
     * position 4 gets 3dp on both sides. Vertical layouts get no offsets.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int startOffset, endOffset;

        private SpaceItemDecoration(int sOffset, int eOffset) {
            this.startOffset = sOffset;
            this.endOffset = eOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // A single-item list matches this first branch, so its only item gets the start
                // offset and no right offset.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = startOffset;
                } else if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    outRect.left = endOffset;
                    outRect.right = endOffset;
                } else {
                    outRect.left = endOffset;
                }
            }
        }
    }
}
