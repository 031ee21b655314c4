/*
 * Shows a pull-to-refresh list of combined quick cards, building card views from the model list in
 * batches as the user scrolls to the bottom. A model whose style id is MULTI_LIMITLESS_BOTTOM
 * instead starts an endless feed: a presenter fetches item pages of 10, and they return through
 * onLoaded, onNoData and onError. The scroll listener calls loadCards or getLimitlessData.
 * Pull-to-refresh resets the feed counters and updates every card. Layout and scroll events report
 * exposure. The theme binder switches the day and night backgrounds.
 */
package com.meizu.flyme.quickcardsdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.common.widget.LoadingTextView;
import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.adapter.MultiCardAdapter;
import com.meizu.flyme.quickcardsdk.callback.EmptyCallbacks;
import com.meizu.flyme.quickcardsdk.config.CardConfigManager;
import com.meizu.flyme.quickcardsdk.internal.AppUtil;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.internal.NetworkUtil;
import com.meizu.flyme.quickcardsdk.models.CardCustomType;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.presenter.CardPresenter;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.theme.ThemeBinder;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.view.listener.CombineStateListener;
import com.meizu.flyme.quickcardsdk.view.listener.CombineViewListener;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeChangeListener;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeLoadingTextView;
import com.meizu.ptrpullrefreshlayout.PtrPullRefreshLayout;
import com.meizu.ptrpullrefreshlayout.RefreshHeaderHandler;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiCardView extends FrameLayout implements EmptyCallbacks.EmptyCallback, CombineViewListener, ThemeChangeListener{
    private View rootView;
    private PtrPullRefreshLayout refreshLayout;
    private View refreshHeader,newsRefreshHeaderView,newsPtrBackView;
    private MzRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Index in quickCardModels of the next model that loadCards will build a view for.
     */
    private int loadedPosition = 0;
    private List<QuickCardModel> quickCardModels;
    private List<CombineTemplateView> cardViews;
    private MultiCardAdapter adapter;
    private View loadingFooter,bottomToTopView;
    /**
     * Set only once the limitless presenter exists and has fetched. From then on, reaching the
     * bottom fetches feed pages instead of building more cards.
     */
    private boolean isLimitless = false;
    private CardPresenter limitlessPresenter;
    private QuickCardModel limitlessModel;
    /**
     * Set only by onNoData, and cleared by onCardModelLoaded and onError. While it is true, the
     * scroll listener does not request another feed page.
     */
    private boolean isLoading = false;
    /**
     * Offset sent as the "index" of the next feed request. It grows by the number of items each
     * page returns.
     */
    private int limitlessIndex = 0;
    /**
     * Numbers the feed requests for the stats report. The first request after a refresh reports
     * "1".
     */
    private int requestCount = 0;
    private boolean noMoreData = false;
    private LoadingTextView bottomLoadingText;
    private CombineTemplateView recentTemplateView;
    private QuickCardModel recentCardModel;
    private int recentCardPosition;
    /**
     * All feed items loaded so far. Each new page is appended here, and the whole list is handed
     * to the adapter.
     */
    private List<CardItemModel> contentItems;
    private String searchKey;
    private View loadingView;
    private long loadingDelay = 1000;
    private int loadCountEachTime = 7;
    private CombineStateListener multiCardListener;
    /**
     * Style passed to each CombineTemplateView. It defaults to the type from the config manager.
     */
    private CardCustomType cardStyle = CardConfigManager.getInstance().getCardType();
    private boolean newsHeaderEnabled = false;
    /**
     * Background captured at init time, so that day mode can restore it after night mode has
     * replaced it.
     */
    private Drawable dayBackground;

    private ThemeBinder themeManager;

    private Rect visibleRect;

    public MultiCardView(@NonNull Context context) {
        super(context);
        initView();
    }

    public List<QuickCardModel> getQuickCardModels() {
        return quickCardModels;
    }

    public void setQuickCardModels(List<QuickCardModel> quickCardModels) {
        this.quickCardModels = quickCardModels;
    }

    public void setCardStyle(CardCustomType cardStyle) {
        this.cardStyle = cardStyle;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * The size applies only when the text view is a ThemeLoadingTextView. Any other
     * LoadingTextView leaves the size unchanged.
     */
    public void setBottomLoadingTextSize(float textSize){
        if (bottomLoadingText != null && bottomLoadingText instanceof ThemeLoadingTextView){
            ((ThemeLoadingTextView) bottomLoadingText).setPaintTextSize(textSize);
        }
    }

    public void setBottomLoadingTextColor(int color){
        if (bottomLoadingText != null) {
            bottomLoadingText.setLoadingTextColor(color);
        }
    }

    public View getLoadingView() {
        return loadingView;
    }

    /**
     * The header is installed in the refresh layout. It also receives pull callbacks when it
     * implements RefreshHeaderHandler.
     */
    public void setRefreshHeader(View refreshHeader) {
        this.refreshHeader = refreshHeader;
        if (this.refreshHeader != null) {
            refreshLayout.setHeaderView(refreshHeader);
            if (this.refreshHeader instanceof RefreshHeaderHandler){
                refreshLayout.addRefreshHeaderHandler((RefreshHeaderHandler)this.refreshHeader);
            }
        }
    }

    /**
     * Unlike setRefreshHeader, the handler registered here is the inner view
     * news_refresh_header_view, not the header itself. The back view starts hidden, and the scroll
     * offset listener toggles these two inner views.
     */
    public void setNewsRefreshHeader(View refreshHeader) {
        this.refreshHeader = refreshHeader;
        if (this.refreshHeader != null) {
            newsRefreshHeaderView = this.refreshHeader.findViewById(R.id.news_refresh_header_view);
            refreshLayout.setHeaderView(refreshHeader);
            if (newsRefreshHeaderView instanceof RefreshHeaderHandler){
                refreshLayout.addRefreshHeaderHandler((RefreshHeaderHandler)newsRefreshHeaderView);
            }
            newsPtrBackView = this.refreshHeader.findViewById(R.id.fr_news_ptr_back);
            if (newsPtrBackView != null){
                newsPtrBackView.setVisibility(GONE);
            }
        }
    }

    /**
     * Replaces the default return-to-top view. The previous one is removed from the adapter first,
     * so that both are never listed. The new view starts hidden until the list runs out of cards
     * or feed items.
     */
    public void setBottomToTopView(View bottomView) {
        if (bottomView == null){
            return;
        }
        if (this.bottomToTopView != null){
            adapter.removeHeaderView(bottomToTopView);
        }
        this.bottomToTopView = bottomView;
        adapter.addHeaderView(bottomToTopView);
        bottomToTopView.setVisibility(GONE);
        bottomToTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击流量上报
                StatsReporter.getInstance().reportBottomReturnTop();
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Order matters here. The adapter must exist before the footer and the return-to-top view are
     * added to it. Both views must be inflated before bindListeners attaches their click handlers.
     */
    public void initView(){
        themeManager = ThemeBinder.create(this);
        dayBackground = getBackground();

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.multi_card_view, this, true);

        refreshLayout = (PtrPullRefreshLayout) rootView.findViewById(R.id.ptr_refresh_layout);
        recyclerView = (MzRecyclerView) rootView.findViewById(R.id.rec_multi_card);

        refreshLayout.setLastRefreshTimeKey("ptrTimeKey");
        refreshLayout.setTriggerDistance(60, null);

        adapter = new MultiCardAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        loadingFooter = LayoutInflater.from(getContext()).inflate(R.layout.multi_list_loading_footer, recyclerView, false);
        bottomLoadingText = (LoadingTextView) loadingFooter.findViewById(R.id.tv_loading);
        bottomLoadingText.setLoadText(getContext().getString(R.string.loading));
        bottomLoadingText.setLoadingTextColor(getContext().getResources().getColor(R.color.black_40));
        ((ThemeLoadingTextView) (bottomLoadingText)).setPaintTextSize(getResources().getDimension(R.dimen.txt_14SP));
        // The loading footer is added through addHeaderView before the return-to-top view. Both
        // start hidden.
        adapter.addHeaderView(loadingFooter);

        bottomToTopView = LayoutInflater.from(getContext()).inflate(R.layout.multi_list_news_bottom_to_top, recyclerView, false);
        adapter.addHeaderView(bottomToTopView);
        bottomToTopView.setVisibility(GONE);

        loadingFooter.setVisibility(GONE);

        initLists();

        bindListeners();
    }

    private void initLists(){
        cardViews = new ArrayList<>();
        contentItems = new ArrayList<>();
    }

    /**
     * After every layout pass, exposure is reported for all combine views. In limitless mode, feed
     * rows are then checked too.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (cardViews != null){
                for (CombineTemplateView view:cardViews){
                    ExposeHelper.getInstance().reportCombineExposure(view);
                }

                if (isLimitless){
                    exposeCardsFrom(cardViews.size());
                }
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        /**
         * the last dy from onScrolled
         */
        private int lastDy;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Fires only when the list comes to rest with its last item visible. A nonzero lastDy
            // requires that a scroll happened since the last trigger.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.getChildCount() > 0
                    && layoutManager.getItemCount() - 1 == layoutManager.findLastVisibleItemPosition()
                    && layoutManager.canScrollVertically() && Math.abs(lastDy) > 0) {
                if (!isLimitless) {
                    // 到底时触发加载动画
                    if (loadedPosition < quickCardModels.size()) {
                        loadingFooter.setVisibility(View.VISIBLE);
                        loadCards();
                    } else {
                        loadingFooter.setVisibility(GONE);
                        bottomToTopView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!noMoreData && !isLoading) {
                        getLimitlessData();
                    }
                }
                // lastDy is reset so that further idle events without new scrolling do not trigger
                // another load.
                lastDy = 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastDy = dy;
            if (cardViews != null){
                for (CombineTemplateView view:cardViews){
                    ExposeHelper.getInstance().reportCombineExposure(view);
                }

                if (isLimitless){
                    exposeCardsFrom(cardViews.size());
                }
            }
        }
    };

    /**
     * Checks each adapter position from index up to recyclerView.getCount(), calling onExpose only
     * on laid-out item views that implement Exposable. Positions that are not laid out return null
     * from findViewByPosition and are skipped. Callers pass the number of combine views as the
     * start index.
     */
    private void exposeCardsFrom(int index){
        int count = recyclerView.getCount();
        for (int i=index;i<count;i++){
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView instanceof Exposable) {
                Exposable exposable = (Exposable) itemView;
                if (ExposeHelper.getInstance().reportBannerVisibility(exposable)){
                    exposable.onExpose();
                }
            }
        }
    }
    /**
     * bind click, refresh and scroll listeners
     */
    private void bindListeners(){
        // The manager is given a weak reference, so holding it does not keep this view from being
        // garbage collected.
        QuickCardManager.getInstance().setHostRef(new WeakReference<Object>(this));

        bottomToTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击流量上报
                StatsReporter.getInstance().reportBottomReturnTop();
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // On pull, the end-of-data flag is cleared. If a feed exists, its items and counters are
        // reset, so the next bottom hit fetches from index 0 again and repeats the first-show
        // stats. The refresh indicator is closed after 1000 ms, whatever the cards do.
        refreshLayout.setPullGetDataListener(new com.meizu.ptrpullrefreshlayout.PullGetDataListener() {
            @Override
            public void onPullGetData() {
                bottomToTopView.setVisibility(GONE);
                noMoreData = false;
                if (limitlessModel != null){
                    adapter.clearCardItems();
                    contentItems.clear();
                    limitlessIndex = 0;
                    requestCount = 0;
                }
                releaseCards();
                StatsReporter.getInstance().reportHeadMoreUpdate();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });

        // Applies only with newsHeaderEnabled. While refreshing, the news header view is swapped
        // for the back view. Once the offset returns to 0 or below, the header is shown again and
        // the back view hidden.
        refreshLayout.setScrollOffsetListener(new com.meizu.ptrpullrefreshlayout.ScrollOffsetListener() {
            @Override
            public void onScrollOffset(int i) {
                if (refreshLayout.isRefreshing() && newsHeaderEnabled){
                    if (newsRefreshHeaderView != null){
                        newsRefreshHeaderView.setVisibility(GONE);
                    }
                    if (newsPtrBackView != null){
                        newsPtrBackView.setVisibility(VISIBLE);
                    }
                }else {
                    if (i <= 0) {
                        if (newsRefreshHeaderView != null) {
                            newsRefreshHeaderView.setVisibility(VISIBLE);
                        }
                        if (newsPtrBackView != null) {
                            newsPtrBackView.setVisibility(GONE);
                        }
                    }
                }
            }
        });

        recyclerView.addOnLayoutChangeListener(layoutChangeListener);

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Does nothing until loadCards has created the limitless presenter. Each call requests 10
     * items from limitlessIndex. The first-show stats are sent only for index 0, and requestCount
     * is incremented before it is reported.
     */
    private void getLimitlessData(){
        if (limitlessPresenter != null){
            isLimitless = true;

            Map<String, Object> params = new HashMap<>();
            params.put("index", limitlessIndex);
            params.put("len", 10);

            limitlessPresenter.fetchCardData(params,false);

            if (limitlessIndex == 0){
                StatsReporter.getInstance().reportShowQuickCard(limitlessModel);
                StatsReporter.getInstance().reportShowQuickCardCore(limitlessModel);
            }
            StatsReporter.getInstance().reportBottomMoreUpdate(""+(++requestCount));
        }
    }

    /**
     * Marks loading as in progress, which stops the scroll listener from fetching again. The
     * footer is shown with its animation stopped.
     */
    @Override
    public void onNoData() {
        isLoading = true;
        bottomToTopView.setVisibility(GONE);
        ((ThemeLoadingTextView) (bottomLoadingText)).setPaintTextSize(getResources().getDimension(R.dimen.txt_14SP));
        bottomLoadingText.stopLoading();
        loadingFooter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaded(Object model) {
        onCardModelLoaded((QuickCardModel) model);
    }

    /**
     * Example: the first page returns 10 items, so limitlessIndex goes from 0 to 10, and the next
     * request starts at 10. An empty page marks the end of the data and shows the return-to-top
     * view. A null model or null content does the same, but only in limitless mode. isLoading is
     * cleared in every case.
     */
    public void onCardModelLoaded(QuickCardModel cardModel){
        if (cardModel != null && cardModel.getContent() != null){
            if (cardModel.getContent().size() == 0){
                noMoreData = true;
                bottomToTopView.setVisibility(View.VISIBLE);
                loadingFooter.setVisibility(GONE);
            }else {
                limitlessIndex += cardModel.getContent().size();
                contentItems.addAll(cardModel.getContent());
                adapter.setCardItems(contentItems);
                // The accumulated list is also written back into the limitless model.
                limitlessModel.setContent(contentItems);
            }
        }else if (isLimitless){
            noMoreData = true;
            bottomToTopView.setVisibility(View.VISIBLE);
            loadingFooter.setVisibility(GONE);
        }

        isLoading = false;
    }

    /**
     * The error text depends on whether the network is reachable at the time of the error. The
     * larger 16sp size is put back to 14sp by onNoData.
     */
    @Override
    public void onError(String error) {
        isLoading = false;
        bottomLoadingText.setErrorBitmapType(0);
        ((ThemeLoadingTextView) (bottomLoadingText)).setPaintTextSize(getResources().getDimension(R.dimen.txt_16SP));
        if (!NetworkUtil.isNetworkAvailable()) {
            bottomLoadingText.setErrorStatus(getContext().getString(R.string.no_net_tip));
        } else  {
            bottomLoadingText.setErrorStatus(getContext().getString(R.string.load_failure));
        }
    }

    /**
     * Shows the refresh layout, after loadingDelay when a loading view is set, then builds up to
     * loadCountEachTime views starting at loadedPosition. The full view list is then handed to the
     * adapter.
     */
    public void loadCards(){
        if (loadingView != null && loadingDelay > 0){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setVisibility(VISIBLE);
                    loadingView.setVisibility(GONE);
                }
            },loadingDelay);
        }else {
            refreshLayout.setVisibility(VISIBLE);
        }
        if (quickCardModels != null && quickCardModels.size() > 0){
            reportPlaceExposure();

            for (int i = 0; i< loadCountEachTime; i++){
                if (loadedPosition < quickCardModels.size()){
                    QuickCardModel cardModel = quickCardModels.get(loadedPosition);
                    // Only the first limitless model becomes the feed. It sets up the presenter,
                    // makes the first fetch and seeds the adapter with the card's configured
                    // items.
                    if (cardModel.getCardStyleUniqueId() != null && cardModel.getCardStyleUniqueId().equals(CardType.MULTI_LIMITLESS_BOTTOM)){
                        CombineTemplateView combineTemplateView = new CombineTemplateView(getContext(),cardModel,searchKey,cardStyle);
                        if (multiCardListener != null) multiCardListener.onCombineBind(combineTemplateView);

                        if (limitlessModel == null){
                            limitlessModel = cardModel;
                            limitlessPresenter = new CardPresenter(limitlessModel);

                            adapter.setQuickCardModel(limitlessModel);

                            limitlessPresenter.attachView(this);

                            getLimitlessData();

                            List<CardItemModel> items1 = combineTemplateView.getCardConfig().getCardItems();
                            adapter.setCardItems(items1);
                            cardViews.add(combineTemplateView);

                            if (multiCardListener != null) multiCardListener.onCombineUnbind(combineTemplateView);
                        }
                    }else {
                        CombineTemplateView combineTemplateView = new CombineTemplateView(getContext(),cardModel,searchKey,cardStyle);
                        // The recent card is forced to full width and a 40dp height. Its view,
                        // model and position are kept for later use.
                        if (cardModel.getCardStyleUniqueId() != null && cardModel.getCardStyleUniqueId().equals(CardType.MULTI_RECENT)){
                            ViewGroup.LayoutParams layoutParams = combineTemplateView.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = DisplayUtils.dip2px(getContext(),40.0F);
                            combineTemplateView.setLayoutParams(layoutParams);

                            recentTemplateView = combineTemplateView;
                            recentCardPosition = loadedPosition;
                            recentCardModel = cardModel;
                        }
                        cardViews.add(combineTemplateView);
                        // Regular cards get this view as their listener before onCreate, so their
                        // bind and destroy callbacks reach this class.
                        combineTemplateView.setICardListener(this);
                        combineTemplateView.onCreate();
                    }
                    // loadedPosition also advances for skipped limitless models, so each model is
                    // visited only once.
                    loadedPosition++;
                }else {
                    break;
                }
            }

            adapter.setCombineViews(cardViews);
        }
    }

    /**
     * Used on pull-to-refresh to call onUpdate on every built card view. The list itself is left
     * unchanged.
     */
    public void releaseCards(){
        if (cardViews != null && cardViews.size() > 0){
            for (CombineTemplateView combineTemplateView:cardViews){
                combineTemplateView.onUpdate();
            }
        }
    }

    @Override
    public void onCombineBind(CombineTemplateView combineTemplateView) {
        if (multiCardListener != null) multiCardListener.onCombineBind(combineTemplateView);
    }

    @Override
    public void onCombineUnbind(CombineTemplateView combineTemplateView) {
        if (multiCardListener != null) multiCardListener.onCombineUnbind(combineTemplateView);
    }

    @Override
    public void onCombineUpdated(CombineTemplateView combineTemplateView) {

    }

    /**
     * Removes the destroyed card from the list and from the adapter, clearing the recent-card
     * reference if it was that card. The card is then destroyed. The host listener's recycle
     * callback runs even when the view is null.
     */
    @Override
    public void onCombineDestroy(CombineTemplateView combineTemplateView) {
        if (cardViews != null && combineTemplateView != null){
            cardViews.remove(combineTemplateView);
            adapter.removeCombineViewFromParent(combineTemplateView);
            adapter.setCombineViews(cardViews);
            if (CardType.MULTI_RECENT.equals(combineTemplateView.getQuickCardModel().getCardStyleUniqueId())){
                this.recentTemplateView = null;
            }
            combineTemplateView.onDestroy();
        }
        if (multiCardListener != null) multiCardListener.onCombineRecycle(combineTemplateView);
    }

    @Override
    public void onCombineSizeChanged(int cards, int bigCards) {

    }

    @Override
    public void onCombineRemoved(CombineTemplateView combineTemplateView) {

    }

    /**
     * Day mode restores the background captured in initView, and night mode uses a color resource.
     * Any other mode leaves the background unchanged.
     */
    @Override
    public void onThemeChanged(ThemeMode mode) {
        if (ThemeMode.DAY_MODE.equals(mode)){
            setBackground(dayBackground);
        }else if (ThemeMode.NIGHT_MODE.equals(mode)){
            setBackgroundResource(R.color.night_background_0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme callbacks are bound only while the view is attached, and unbound on detach.
        if (themeManager != null) themeManager.bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (themeManager != null) themeManager.unbind();
    }

    /**
     * A value of 0 or less makes loadCards build no card views.
     */
    public void setLoadCountEachTime(int loadCountEachTime) {
        this.loadCountEachTime = loadCountEachTime;
    }

    public int getLoadCountEachTime() {
        return loadCountEachTime;
    }

    public void setOnMultiCardListener(CombineStateListener multiCardListener) {
        this.multiCardListener = multiCardListener;
    }

    /**
     * Reports a page show, with the first model's place id, only when part of this view is visible
     * on screen. The Rect is reused between calls.
     */
    private void reportPlaceExposure() {
        if (visibleRect == null){
            visibleRect = new Rect();
        }
        if (getLocalVisibleRect(visibleRect)) {
            if (quickCardModels != null && quickCardModels.size() > 0) {
                StatsReporter.getInstance().reportGamePageShow(AppUtil.getAppPackageName(getContext()), quickCardModels.get(0).getLongPlaceId() + "");
            }
        }
    }
}
