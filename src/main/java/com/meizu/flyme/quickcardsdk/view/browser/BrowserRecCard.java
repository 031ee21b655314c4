/*
 * Builds a recommendation card with a titled header, a "more" button and four item slots. Slots
 * one to three show the first three entries of the card model's content. Slot four is filled
 * through a CardUpdateChecker: bindItems records the first three package names and starts the
 * check. Its callback takes the first returned item whose package is not among those names, and
 * otherwise falls back to the model's fourth entry. Each click launches a quick app, reports
 * statistics and notifies the template's card listener. Per-slot exposure listeners report
 * visibility. If the content has fewer than three items, the card detaches itself.
 */
package com.meizu.flyme.quickcardsdk.view.browser;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.update.CardUpdateCallback;
import com.meizu.flyme.quickcardsdk.update.CardUpdateChecker;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeScrollListener;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeExposedRelativeLayout;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BrowserRecCard extends BaseCardView {

    private ThemeGlideImageView recImage1, recImage2, recImage3, recImage4;
    private TextView recTitle1, recTitle2, recTitle3, recTitle4;

    private ThemeExposedRelativeLayout itemLayout1, itemLayout2, itemLayout3, itemLayout4;
    /**
     * Per-slot flags, indexed 0 to 3 as passed to bindExposeListener. True means that slot's first
     * VISIBLE event has not yet been handled. Only false is ever written back, so the posted
     * (deferred) exposure check happens at most once per slot for each card instance.
     */
    private boolean[] clickedFlags = { true, true, true, true };
    private ThemeTextView browserTitle;
    private TextView moreButton;
    private LinearLayout titleContainer;
    private View topIcon;
    private CardUpdateChecker contentLoader;
    List<CardItemModel> cardItems;
    /**
     * Holds the package names of the items in slots one to three, so that findUnusedItem can avoid
     * repeating one of them in slot four.
     */
    private List<String> packageNames = new ArrayList<>(5);

    @Override
    protected void refreshViews() {
        // The refresh steps run only when this card's rootView is the first child of the entity
        // layout. findViews is not re-run, because the widgets still belong to the same rootView.
        if (entityLayout != null && entityLayout.getChildAt(0) == rootView) {
            // entityLayout中View已经全部加载完成，可刷新
            bindItems();
            fillViews();
            bindClickListeners();
        }
    }

    @Override
    protected void findViews(View view) {
        recImage1 = (ThemeGlideImageView) view.findViewById(R.id.img_browser_rec_1);
        recImage2 = (ThemeGlideImageView) view.findViewById(R.id.img_browser_rec_2);
        recImage3 = (ThemeGlideImageView) view.findViewById(R.id.img_browser_rec_3);
        recImage4 = (ThemeGlideImageView) view.findViewById(R.id.img_browser_rec_4);
        recTitle1 = (TextView) view.findViewById(R.id.tv_browser_rec_1);
        recTitle2 = (TextView) view.findViewById(R.id.tv_browser_rec_2);
        recTitle3 = (TextView) view.findViewById(R.id.tv_browser_rec_3);
        recTitle4 = (TextView) view.findViewById(R.id.tv_browser_rec_4);

        browserTitle = (ThemeTextView) view.findViewById(R.id.tv_top_browser_title);
        moreButton = (TextView) view.findViewById(R.id.tv_top_browser_more);
        titleContainer = (LinearLayout) view.findViewById(R.id.rl_top_title_container);
        topIcon = view.findViewById(R.id.view_browser_top_icon);

        itemLayout1 = (ThemeExposedRelativeLayout) view.findViewById(R.id.rel_browser_rec_1);
        itemLayout2 = (ThemeExposedRelativeLayout) view.findViewById(R.id.rel_browser_rec_2);
        itemLayout3 = (ThemeExposedRelativeLayout) view.findViewById(R.id.rel_browser_rec_3);
        itemLayout4 = (ThemeExposedRelativeLayout) view.findViewById(R.id.rel_browser_rec_4);

        // A single space is shown when there is no model yet.
        browserTitle.setText(cardModel == null ? " " : cardModel.getName());

        final boolean showName = cardModel != null && cardModel.isShowName();

        titleContainer.setVisibility(showName ? View.VISIBLE : View.GONE);

        // The checker must exist before bindItems runs next in setupViews, because bindItems calls
        // checkUpdates. refreshViews reuses this instance rather than building a new one for a new
        // model.
        contentLoader = new CardUpdateChecker(cardModel, new RecommendLoadCallback(BrowserRecCard.this));

        if (showName) {
            // align the title icon and the "more" button with the item columns once measured
            titleContainer.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs after a later layout pass, so the fields are checked again
                    // before they are used.
                    if (context == null || titleContainer == null || topIcon == null)
                        return;
                    int tabWidth = titleContainer.getMeasuredWidth();
                    // Centres a 60dp box inside each quarter-width column. For example, with a
                    // width of 1080 px and 60dp equal to 180 px, the result is (270 - 180) / 2 =
                    // 45 px. That value becomes the icon's left margin and the more button's right
                    // padding.
                    int marginStart = (tabWidth / 4 - DisplayUtils.dip2px(context, 60.0F)) / 2;

                    LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) topIcon.getLayoutParams();
                    iconParams.setMargins(marginStart, 0, 0, 0);
                    topIcon.setLayoutParams(iconParams);

                    moreButton.setPadding(0, 0, marginStart, 0);
                }
            });
        }
    }


    @Override
    protected void bindItems() {
        final List<CardItemModel> cardItems = cardModel.getContent();
        // Returning here skips checkUpdates, so slot four is not loaded for content with fewer
        // than three items.
        if (cardItems == null || cardItems.size() < 3) {
            detach(templateView);
            return;
        }
        BrowserRecCard.this.cardItems = cardItems;
        packageNames.clear();
        // Only the first three packages are recorded, because the fourth entry is kept as slot
        // four's fallback.
        packageNames.add(cardItems.get(0).getRpkPackageName());
        packageNames.add(cardItems.get(1).getRpkPackageName());
        packageNames.add(cardItems.get(2).getRpkPackageName());
        // Results come back through RecommendLoadCallback, which fills slot four.
        contentLoader.checkUpdates();
    }

    @Override
    protected void fillViews() {

        if (cardItems != null && cardItems.size() >= 3) {
            recImage1.load(cardItems.get(0).getImage());
            recImage2.load(cardItems.get(1).getImage());
            recImage3.load(cardItems.get(2).getImage());

            recTitle1.setText(cardItems.get(0).getTitle());
            recTitle2.setText(cardItems.get(1).getTitle());
            recTitle3.setText(cardItems.get(2).getTitle());

            itemLayout1.setQuickCardModel(cardModel);
            itemLayout1.setCardItemModel(cardItems.get(0));
            // Exposed positions are 1-based, matching the position that the click handlers pass to
            // reportGameIconClick.
            itemLayout1.setExposedPosition(1);
            itemLayout1.reset();

            itemLayout2.setQuickCardModel(cardModel);
            itemLayout2.setCardItemModel(cardItems.get(1));
            itemLayout2.setExposedPosition(2);
            itemLayout2.reset();

            itemLayout3.setQuickCardModel(cardModel);
            itemLayout3.setCardItemModel(cardItems.get(2));
            itemLayout3.setExposedPosition(3);
            itemLayout3.reset();
        }
    }

    @Override
    protected void bindClickListeners() {

        if (cardItems == null || cardItems.size() < 3)
            return;
        itemLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches by the item's action URL as a deep link. The source channel is built
                // from the context and the card's long place id, and the item's minimum platform
                // version is passed to the launcher.
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(cardItems.get(0).getActionUrl())
                        .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                        .build();
                QuickAppLauncher.launch(context, cardItems.get(0).getMinPlatformVersion(), request);

                StatsReporter.getInstance().reportGameIconClick(cardModel, cardItems.get(0), 1);
                if (templateView!= null) {
                    if (templateView.getICardListener() != null) {
                        // The first argument is 0 for item slots and 1 for the more button; the
                        // second is the 1-based slot.
                        templateView.getICardListener().onItemClick(0, 1);
                    }
                }
            }
        });

        itemLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(cardItems.get(1).getActionUrl())
                        .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                        .build();

                QuickAppLauncher.launch(context, cardItems.get(1).getMinPlatformVersion(), request);

                StatsReporter.getInstance().reportGameIconClick(cardModel, cardItems.get(1), 2);
                if (templateView!= null) {
                    if (templateView.getICardListener() != null) {
                        templateView.getICardListener().onItemClick(0, 2);
                    }
                }
            }
        });

        itemLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(cardItems.get(2).getActionUrl())
                        .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                        .build();
                QuickAppLauncher.launch(context, cardItems.get(2).getMinPlatformVersion(), request);

                StatsReporter.getInstance().reportGameIconClick(cardModel, cardItems.get(2), 3);
                if (templateView!= null) {
                    if (templateView.getICardListener() != null) {
                        templateView.getICardListener().onItemClick(0, 3);
                    }
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The more button deep-links to the model's center value. The launcher is also
                // told whether that value is a quick-game package.
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(cardModel.getCenter())
                        .sourceChannel(QuickAppUtils.buildCacheKey(context, cardModel.getLongPlaceId()))
                        .build();

                QuickAppLauncher.launch(context, request, QuickAppUtils.isQuickGamePackage(cardModel.getCenter()));

                StatsReporter.getInstance().reportIconMoreGameClick(cardModel);

                if (templateView!= null) {
                    if (templateView.getICardListener() != null) {
                        templateView.getICardListener().onItemClick(1, 1);
                    }
                }
            }
        });

        // These positions are 0-based because they index clickedFlags. Slot four is bound here as
        // well, even before its content arrives.
        bindExposeListener(itemLayout1, 0);
        bindExposeListener(itemLayout2, 1);
        bindExposeListener(itemLayout3, 2);
        bindExposeListener(itemLayout4,3);

        // The card is held through a WeakReference, so the manager's page reference does not keep
        // it alive; clearListeners sets it back to null.
        QuickCardManager.getInstance().setPageRef(new WeakReference<Object>(this));
    }

    private void bindExposeListener(final Exposable exposable, final int position) {
        if (exposable == null)
            return;

        exposable.setRecyclerScrollListener(new ExposeScrollListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The first VISIBLE event for a slot is posted to the view's queue before
                // checking. All later events, and any non-VISIBLE event, check immediately.
                if (visibility == View.VISIBLE && clickedFlags[position]) {
                    clickedFlags[position] = false;
                    ((ThemeExposedRelativeLayout) exposable).post(new Runnable() {
                        @Override
                        public void run() {
                            // checkNormalExposure runs only when the helper reports the view as
                            // visible.
                            if (ExposeHelper.getInstance().reportBannerVisibility(exposable)) {
                                exposable.checkNormalExposure();
                            }
                        }
                    });

                } else {
                    if (ExposeHelper.getInstance().reportBannerVisibility(exposable)) {
                        exposable.checkNormalExposure();
                    }

                }
            }
        });
    }
    /**
     * 解绑曝光RecyclerView
     */
    @Override
    public void unbindExposure() {
        // Unlike the base version, which checks rootView, this reports each of the four slot
        // layouts that were found.
        if (itemLayout1!= null)
            ExposeHelper.getInstance().reportBannerVisibility(itemLayout1);
        if (itemLayout2!= null)
            ExposeHelper.getInstance().reportBannerVisibility(itemLayout2);
        if (itemLayout3!= null)
            ExposeHelper.getInstance().reportBannerVisibility(itemLayout3);
        if (itemLayout4!= null)
            ExposeHelper.getInstance().reportBannerVisibility(itemLayout4);
    }


    @Override
    public void clearListeners() {
        super.clearListeners();
        // Drops the page reference that bindClickListeners set.
        QuickCardManager.getInstance().setPageRef(null);
    }

    /**
     * Static, and holding the card only weakly, so a pending load does not keep the card alive.
     */
    private static class RecommendLoadCallback implements CardUpdateCallback<QuickCardModel> {

        private WeakReference<BrowserRecCard> ownerRef;

        private RecommendLoadCallback(BrowserRecCard ownerRef) {
            this.ownerRef = new WeakReference<>(ownerRef);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onContentLoaded(QuickCardModel newData) {

            if (ownerRef != null) {
                // If the card has been collected, view is null: findUnusedItem then returns null
                // and showFallbackItem does nothing.
                final BrowserRecCard view = ownerRef.get();

                if (newData != null && newData.getContent() != null && newData.getContent().size() > 0) {

                    final CardItemModel item = findUnusedItem(view, newData);
                    if (item == null) {
                        showFallbackItem();
                        return;
                    }

                    // Slot four uses newData as its quick card model for exposure. Its click
                    // handler still builds the source channel from the card's own model.
                    view.recImage4.load(item.getImage());

                    view.recTitle4.setText(item.getTitle());

                    view.itemLayout4.setQuickCardModel(newData);
                    view.itemLayout4.setCardItemModel(item);
                    view.itemLayout4.setExposedPosition(4);
                    view.itemLayout4.checkNormalExposure();
                    view.itemLayout4.reset();

                    view.itemLayout4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An item type of 1 marks a game. This slot launches by package name
                            // rather than by deep link, unlike the other slots.
                            boolean isGame = item.getType() == 1;
                            QuickAppRequest request = new QuickAppRequest.Builder()
                                    .packageName(item.getRpkPackageName())
                                    .sourceChannel(QuickAppUtils.buildCacheKey(view.context, view.cardModel.getLongPlaceId()))
                                    .game(isGame)
                                    .build();

                            QuickAppLauncher.launch(view.context, item.getMinPlatformVersion(),
                                    request);

                            StatsReporter.getInstance().reportGameIconClick(view.cardModel, item, 4);

                            if (view.templateView != null) {
                                if (view.templateView.getICardListener() != null) {
                                    view.templateView.getICardListener().onItemClick(0, 4);
                                }
                            }
                        }
                    });
                } else {
                    showFallbackItem();
                }
            }

        }

        @Override
        public void onError(String error) {

        }

        @Override
        public void onFailure(String error, int errorCode) {
            // A failed load falls back to the content's fourth entry.
            if (ownerRef != null) {
               showFallbackItem();
            }
        }

        private void showFallbackItem() {
            BrowserRecCard view = ownerRef.get();
            // The fallback needs at least four content items; otherwise slot four is left as it
            // is.
            if (view != null && view.cardItems != null && view.cardItems.size() >= 4) {
                view.recImage4.load(view.cardItems.get(3).getImage());

                view.recTitle4.setText(view.cardItems.get(3).getTitle());

                view.itemLayout4.setQuickCardModel(view.cardModel);
                view.itemLayout4.setCardItemModel(view.cardItems.get(3));
                view.itemLayout4.setExposedPosition(4);
                view.itemLayout4.checkNormalExposure();
                view.itemLayout4.reset();
                view.itemLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuickAppRequest request = new QuickAppRequest.Builder()
                                .deepLink(view.cardItems.get(3).getActionUrl())
                                .sourceChannel(QuickAppUtils.buildCacheKey(view.context, view.cardModel.getLongPlaceId()))
                                .build();

                        QuickAppLauncher.launch(view.context, view.cardItems.get(3).getMinPlatformVersion(), request);

                        StatsReporter.getInstance().reportGameIconClick(view.cardModel, view.cardItems.get(3), 4);

                        if (view.templateView != null) {
                            if (view.templateView.getICardListener() != null) {
                                view.templateView.getICardListener().onItemClick(0, 4);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Linear scan that returns the first item whose package is not already shown. For example,
         * with a, b and c shown and a response of a, d, e, it returns d. If every returned package
         * is already shown, it returns null, which leads to the fallback.
         */
        private CardItemModel findUnusedItem(BrowserRecCard view, QuickCardModel response) {
            if (view == null || response == null || response.getContent().size() == 0)
                return null;

            for (CardItemModel item : response.getContent()) {
                if (!view.packageNames.contains(item.getRpkPackageName())) {
                    return item;
                }
            }

            return null;
        }


    }
}
