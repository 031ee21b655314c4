/*
 * Shows a vertical news feed whose contents come from remote view calls. Those calls parse bundles
 * into NewsFlowBean lists and hand them to NewsFlowAdapter to set, append, prepend, insert
 * mini-game cards or update an ad button. A scroll listener asks NativeBridgeConnection for more
 * news when scrolling stops on the last item. The same listener tells an optional title-divider
 * listener when the first item stops or starts being fully visible. Height is capped at fullHeight
 * in onMeasure, and setHeight recomputes that cap. In full-screen mode, a touch down during a
 * fling stops the fling instead of being intercepted.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewParent;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.CardState;
import com.meizu.assistant.remote.MiniAppCardWrapper;
import com.meizu.assistant.remote.NativeBridgeConnection;
import com.meizu.assistant.remote.adapter.NewsFlowAdapter;
import com.meizu.assistant.remote.adapter.NewsItemAnimator;
import com.meizu.assistant.remote.data.AdBean;
import com.meizu.assistant.remote.data.NewsFlowBean;
import com.meizu.assistant.remote.util.DensityUtils;
import com.meizu.assistant.tools.ScreenUtils;
import com.meizu.assistant.remote.util.KeyguardHelper;
import com.meizu.assistant.remote.util.NavigationBarUtil;
import com.meizu.assistant.remote.util.Reporter;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical news feed driven by remote calls. Its height is capped to the space left below the
 * status bar, above a shown navigation bar, and minus CardState.reserved3.
 */
@RemoteViews.RemoteView
public class NewsFlowRecyclerView extends MzRecyclerView implements MzRecyclerView.OnItemClickListener{

    private final Context context;

    private NewsFlowAdapter adapter;
    /**
     * Upper height limit used as an AT_MOST spec; computed in the constructor and again in
     * setHeight.
     */
    private int fullHeight;
    /**
     * Remembers the last state sent to the listener, so it is notified only when the state
     * changes.
     */
    private boolean titleDivShown;
    private LinearLayoutManager layoutManager;
    private NewsItemAnimator itemAnimator;
    private NewsFlowTitleDivShowListener titleDivListener;
    /**
     * Set by setNewsFullScreen; it is forwarded with item clicks and enables the stop-on-touch
     * handling in onInterceptTouchEvent.
     */
    private boolean fullScreen;

    /**
     * Holds the coordinates of the most recent ACTION_DOWN.
     */
    private int downX;
    private int downY;

    public NewsFlowRecyclerView(Context context) {
        this(context,null);
    }

    public NewsFlowRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NewsFlowRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        calculateHeight();
        initLayout();
    }

    private void calculateHeight(){
        // Example: a 2232px screen, an 80px status bar, a shown 130px navigation bar and a
        // reserved3 of 200 give 2232 − 80 − 130 − 200 = 1822px.
        fullHeight = ScreenUtils.getScreenHeight(context.getApplicationContext()) - KeyguardHelper.getStatusBarHeight(context.getApplicationContext())
                - (NavigationBarUtil.isNavigationBarShown(context)?NavigationBarUtil.getNavigationBarHeight(context.getApplicationContext()):0)
                -  CardState.reserved3;
    }

    private void initLayout() {
        layoutManager = new WrappedLayoutManager(context);
        assert layoutManager != null;
        itemAnimator = new NewsItemAnimator();
        // The animator is kept in a field so the getItemAnimator override can return it as a
        // NewsItemAnimator.
        setItemAnimator(itemAnimator);
        setLayoutManager(layoutManager);
        setOnItemClickListener(this);
        addScrollListener();

        // The adapter is created after the layout manager and listeners are attached, and it
        // receives this view as its second argument.
        adapter = new NewsFlowAdapter(context,this);
        setAdapter(adapter);
    }

    @Override
    public NewsItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    private void addScrollListener(){
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch(newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Loads more only when scrolling stops with the final adapter position
                        // visible. Example: with 20 items, a last visible position of 19 triggers
                        // loadMore; every later idle state while still at the bottom triggers it
                        // again.
                        if (layoutManager.findLastVisibleItemPosition() + 1 ==
                                adapter.getItemCount()) {
                            loadMore();
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The divider state is reported only on transitions between the first item being
                // fully visible and not.
                if (!isFirstItemFullyVisible()) {
                    if (!titleDivShown) {
                        titleDivShown = true;
                        notifyTitleDivShow(true);
                    }
                } else if (titleDivShown) {
                    titleDivShown = false;
                    notifyTitleDivShow(false);
                }
            }
        });
    }

    private boolean isFirstItemFullyVisible() {
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    public void setNewsFlowTitleDivShowListener(NewsFlowTitleDivShowListener listener) {
        this.titleDivListener = listener;
    }

    private void notifyTitleDivShow(boolean show) {
        if (titleDivListener != null) {
            titleDivListener.onTitleDivShowChanged(show);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        Reporter.report("NewsFlowRv","onItemClick:"+position);
        // A position for which the adapter returns no bean is ignored.
        NewsFlowBean bean = adapter.getItem(position);
        if(null == bean) {
            return;
        }
        NativeBridgeConnection.onNewsItemClick(bean.newsId,fullScreen);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is replaced by AT_MOST fullHeight, so short content wraps and
        // longer content is capped and scrolls.
        super.onMeasure(widthSpec,
                MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The scroll state is captured before the super call, because the super call can change
        // the scroll state while handling a down event.
        boolean isPlaying = getScrollState() == RecyclerView.SCROLL_STATE_SETTLING;
        boolean ret = super.onInterceptTouchEvent(event);
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            // When the gesture ends or is cancelled, the parent may intercept touches again.
            case MotionEvent.ACTION_UP: {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            }

            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // In full-screen mode, a down during a fling stops the scroll, lets the parent
                // intercept, and returns false so this view does not take the gesture.
                if(fullScreen && isPlaying) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    Reporter.report("NewsFlowRv","stopScroll");
                    stopScroll();
                    return false;
                }else{
                    return ret;
                }
        }
        return ret;
    }

    /**
     * Uses the same test as isFirstItemFullyVisible: true only while position 0 is completely on
     * screen.
     */
    public boolean isAtTop() {
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @RemotableViewMethod
    public void setHeight(boolean isNewsFlow) {
        // Recomputes the cap first, then measures and relayouts, but only when layout params
        // already exist.
        calculateHeight();
        if(getLayoutParams() != null){
            Reporter.report("NewsFlowRv","setHeight");
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.AT_MOST));
            requestLayout();
        }
    }

    @RemotableViewMethod
    public void setResourceIds(Bundle bundle) {
        adapter.loadResourceIds(bundle);
    }
    @RemotableViewMethod
    public void setMenuArgs(Bundle bundle) {
        adapter.bindConfig(bundle);
    }

    @RemotableViewMethod
    public void setAdapterData(Bundle bundleData) {
        Reporter.report("NewsFlowRv","setAdapterData");
        adapter.setData(parseNewsList(bundleData));
    }

    /**
     * Appends the parsed items at the end of the feed through the adapter.
     */
    @RemotableViewMethod
    public void pullToRefreshData(Bundle bundle) {
        Reporter.report("NewsFlowRv","pullToRefreshData");
        adapter.appendItems(parseNewsList(bundle));
    }

    /**
     * Inserts the parsed items at the start of the feed through the adapter.
     */
    @RemotableViewMethod
    public void refreshAdapterData(Bundle bundle) {
        Reporter.report("NewsFlowRv","refreshAdapterData");
        adapter.prependItems(parseNewsList(bundle));
    }

    @RemotableViewMethod
    public void setHeadLoadingState(int state) {
        adapter.setHeadState(state);
    }

    @RemotableViewMethod
    public void setBottomLoadingState(int loadState) {
        Reporter.report("NewsFlowRv","setBottomLoadingState loadState:"+loadState);
        adapter.setFooterState(loadState);
    }

    @RemotableViewMethod
    public void addQuickGameCard(Bundle bundle) {
        Reporter.report("NewsFlowRv","addQuickGameCard");
        // Each card carries its requested position as priority, which the adapter receives through
        // insertCards.
        adapter.insertCards(parseQuickGameCards(bundle));
    }

    @RemotableViewMethod
    public void updateAdInstallButton(Bundle bundle){
        Reporter.report("NewsFlowRv","updateAdInstallButton");
        // The adapter locates the ad to update by this uuid and replaces its button data with the
        // parsed AdBean.
        String docId = bundle.getString("extra_install_ad_uuid");
        Bundle buttonBundle = bundle.getParcelable("extra_install_ad_button_data");
        AdBean adBean = new AdBean();
        adBean.fromBundle(buttonBundle);
        adapter.updateAdBean(docId,adBean);
    }

    /**
     * Converts each bundle under extra_news_list into a NewsFlowBean through fromBundle, keeping
     * the original order.
     */
    private List<NewsFlowBean> parseNewsList(Bundle bundle) {
        List<Bundle> newsBundleList = bundle.getParcelableArrayList("extra_news_list");
        List<NewsFlowBean> newsList = new ArrayList<>();
        for (Bundle newsBundle : newsBundleList) {
            NewsFlowBean newsBean = new NewsFlowBean();
            newsBean.fromBundle(newsBundle);
            newsList.add(newsBean);
            Reporter.report("NewsFlowRv","title:"+newsBean.title);
        }
        Reporter.report("NewsFlowRv","parseBundleToBean:"+newsList.size());
        return newsList;
    }

    private List<NewsFlowBean> parseQuickGameCards(Bundle bundle) {
        List<Bundle> quickCardDatas = bundle.getParcelableArrayList("extra_quick_card");
        List<NewsFlowBean> quickCardList = new ArrayList<>();
        for(Bundle data:quickCardDatas){
            RemoteViews remoteView = (RemoteViews)data.getParcelable("extra_quick_card_view");
            Reporter.report("NewsFlowRv","view:"+remoteView);
            // An entry without a RemoteViews is skipped, so the returned list can be shorter than
            // the input.
            if(null == remoteView){
                continue;
            }
            NewsFlowBean quickCard = new NewsFlowBean();
            int pos = data.getInt("extra_quick_card_position");
            // The remote card is inflated into a view with this RecyclerView as its parent and
            // stored on the bean.
            quickCard.miniCard = new MiniAppCardWrapper(context).getView(this,remoteView);
            quickCard.priority = pos;
            quickCard.newsId = data.getString("extra_quick_card_id");
            quickCardList.add(quickCard);
        }
        Reporter.report("NewsFlowRv","parseBundleToGameCard:"+quickCardList.size());
        return quickCardList;
    }
    private void loadMore() {
        Reporter.report("NewsFlowRv","loadMoreNews");
        NativeBridgeConnection.loadMoreNews();
    }

    /**
     * Catches and logs exceptions from layout, measure and prefetch, so they do not propagate out
     * of those passes.
     */
    private class WrappedLayoutManager extends LinearLayoutManager {

        WrappedLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("NewsFlowRv","onLayoutChildren exception:"+e.getMessage());
            }
        }

        @Override
        public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
            try {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            } catch (Exception e) {
                Log.e("NewsFlowRv","onMeasure exception:"+e.getMessage());
            }
        }

        @Override
        public void collectAdjacentPrefetchPositions(int dx, int dy, State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
            try {
              super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("NewsFlowRv","collectAdjacentPrefetchPositions exception:"+e.getMessage());
            }
        }

        @Override
        public boolean canScrollVertically() {
            return super.canScrollVertically();
        }
    }

    public interface NewsFlowTitleDivShowListener {
        void onTitleDivShowChanged(boolean show);
    }

    /**
     * Keeps this view's flag and the adapter's full-screen mode in step.
     */
    public void setNewsFullScreen(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
        adapter.setFullScreen(isFullScreen);
    }


    public boolean isAdapterEmpty() {
        return adapter.hasHeader();
    }

    public void scrollToTop() {
        // Within the first four positions (0–3) it jumps straight to the top; further down it uses
        // the inherited status-bar scroll-to-top.
        if (layoutManager.findFirstVisibleItemPosition() <= 3)
            scrollToPosition(0);
        else {
            onStatusBarTapScrollTop();
        }
    }

    /**
     * Returns false for an empty list, when already at the top (position 0 with its first child
     * not above the top padding), or when the count equals Integer.MAX_VALUE. Otherwise it jumps
     * to position 0 and returns true.
     */
    public boolean scrollToTopIfScrolled() {
        int itemCount = getAdapter().getItemCount();
        if (itemCount == 0)
            return false;

        if (getFirstPosition() == 0) {
            final View firstChild = getChildAt(0);
            if (firstChild != null && firstChild.getTop() >= getPaddingTop())
                return false;
        }
        if (itemCount == Integer.MAX_VALUE)
            return false;
        scrollToPosition(0);

        return true;
    }

    @Override
    public boolean dispatchStatusBarTap() {
        return false;
    }
}
