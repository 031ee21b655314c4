/*
 * Keeps one shared, ordered list of feed cards (news articles, ads and quick-game cards) and the
 * loading state behind it, as a lazily created singleton. Each load entry point sets a request
 * type on one shared callback and then asks the news SDK for articles. When the result arrives,
 * the callback merges the articles into mCards in a way that depends on that type and notifies
 * CardListenerHub. For some types it then fetches quick cards and inserts them at positions taken
 * from server config, sending their RemoteViews to listeners as one batch. Result handling runs on
 * WorkerScheduler.single, while mLoading and mFirstRequestFailed gate new loads; the class also
 * records ad and quick-app exposure and clicks, and launches quick apps.
 */
package com.meizu.assistant.ui.cardmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.AdStatus;
import com.meizu.advertise.api.DataChangedListener;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.listener.CardListenerHub;
import com.meizu.assistant.ui.module.ModuleItem;
import com.meizu.flyme.media.news.helper.NewsException;
import com.meizu.flyme.media.news.lite.FeedRequest;
import com.meizu.flyme.media.news.lite.NewsFullArticleBean;
import com.meizu.flyme.media.news.lite.NewsFullManager;
import com.meizu.flyme.media.news.protocol.DataCallback;
import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.callback2.ResultCallback;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.view.remote.QuickCardController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class NewsFlowManager {
    private static final String TAG = "NewsFlowManager";
    /**
     * The same callback instance serves every request, wrapped by mNewsCallback in setupNewsSdk.
     * Each load method overwrites its requestType just before calling the SDK, so onBefore and
     * onAfter act on whichever type was set last.
     */
    private final NewsRequestCallback mRequestCallback = new NewsRequestCallback();

    private Context mContext;
    // mz news sdk callback
    private NewsFullManager.ArticleResultHandler mNewsCallback;
    /**
     * Built once in setupNewsSdk and reused by every load, with a fixed channel id and a page size
     * of 9.
     */
    private FeedRequest mNewsRequest;
    private NewsFullManager mNewsLoader;

    // quick card sdk
    private QuickCardManager mQuickCardManager;

    private final CardListenerHub mCardListenerHub = new CardListenerHub();
    /**
     * Cards in display order. News items, ad articles and inserted quick cards all live here, and
     * list indices are used as display positions. getCards returns this list itself, so callers
     * see later changes.
     */
    private final List<ModuleItem> mCards = new ArrayList<>();
    /**
     * Collects the views of one quick-card batch until mReceivedCount reaches mExpectedCount. A
     * copy is then sent to listeners and this list is cleared.
     */
    private // dynamic quick card buffer
    final List<RemoteViewsHolder> mPendingRemoteCards = new ArrayList<>();

    /**
     * Set at the start of loadFirstCards even when that call returns early because a load is
     * running.
     */
    private boolean mFirstLoadDone; //首个卡片信息翻页状态
    /**
     * True from onBefore until onAfter. While it is set, every load entry point returns without
     * requesting.
     */
    private boolean mLoading; //卡片信息加载中
    /**
     * Cleared in each onBefore and set again only by resolveErrorType when no network is
     * available.
     */
    private boolean mNoNetwork;
    // add ad Listener
    private final Map<String, DataChangedListener> mAdListeners = new HashMap<>();

    @SuppressLint("StaticFieldLeak")
    private static NewsFlowManager sInstance;

    /**
     * Set when the first load fails with NewsException code -100, and cleared by any other
     * first-load failure. While it is set, pullToRefresh, onRefreshButtonClick, loadOverTime and
     * loadOverTimeFullScreen do nothing.
     */
    private boolean mFirstRequestFailed;
    /**
     * Click time of the refresh button. handleResult uses it to hold back the refresh result so
     * that it appears at least 500 ms after the click.
     */
    private long mLastRefreshTime;

    /**
     * Lazy singleton guarded by the class lock. Only the first caller's context is stored and used
     * for the instance's whole life; contexts passed later are ignored.
     */
    public static synchronized NewsFlowManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NewsFlowManager();
            sInstance.init(context);
        }
        return sInstance;
    }

    /**
     * Sets up the news and ad SDKs and then the quick card SDK. Both must be ready before any load
     * or quick-card fetch.
     */
    private void init(Context context) {
        mContext = context;
        Log.i(TAG, "init NewsCard");
        setupNewsSdk();
        initQuickCardManager();
    }

    /**
     * Replaces mCards with the cached articles without notifying listeners. Ad articles are
     * stripped before caching in convertArticles, so the restored list holds plain articles only.
     */
    public void restoreCachedCards() {
        rebuildCardList();
    }

    /**
     * Empties the card list, the ad listener map and the pending views but keeps the SDK objects,
     * so the singleton can still be used afterwards.
     */
    public void release() {
        clearCards();
        mPendingRemoteCards.clear();
    }

    private void clearCards() {
        mAdListeners.clear();
        mCards.clear();
    }

    /**
     * The handler created here routes every news SDK result to mRequestCallback. The request
     * always asks for the channel from getNewsChannelId.
     */
    private void setupNewsSdk() {
        AdManager.init(mContext, "YOUR_AD_APP_ID", true);
        NewsFullManager.newBuilder(mContext).build();
        mNewsLoader = NewsFullManager.getInstance();
        mNewsCallback = new NewsFullManager.ArticleResultHandler(mRequestCallback, 0);
        mNewsRequest = new FeedRequest();
        mNewsRequest.setChannelId(getNewsChannelId());
        mNewsRequest.setPageSize(9);
    }

    /**
     * The channel id is chosen only by the MzFeatures.noFlymeVersion flag and is also passed to
     * the SDK exposure and click reports.
     */
    public static int getNewsChannelId() {
        return MzFeatures.noFlymeVersion ? 1404 : 1401;
    }

    /**
     * Null entries from the cache are skipped. clearCards also drops the ad listener map before
     * the new items are added.
     */
    private void rebuildCardList() {
        List<NewsFullArticleBean> articles = ServiceLocator.getDataService().newsFlowCache.getNewsArticles();
        List<ModuleItem> items = new ArrayList<>();
        for (NewsFullArticleBean bean : articles) {
            if (bean != null) items.add(ModuleItem.fromArticle(bean));
        }
        clearCards();
        mCards.addAll(items);
    }

    private void initQuickCardManager() {
        mQuickCardManager = QuickCardManager.getInstance();
        mQuickCardManager.init(mContext);
    }

    /**
     * Returns null for any index outside 0..size-1 instead of throwing.
     */
    private ModuleItem getCardAt(int index) {
        if (index >= 0 && index < getCardCount()) {
            return mCards.get(index);
        }
        return null;
    }

    public List<ModuleItem> getCards() {
        return mCards;
    }

    /**
     * Linear search that returns the first card whose cardId matches, or null. The index in the
     * holder is the card's place in mCards at the time of the call.
     */
    private // card info
    NewsCardHolder findCardHolder(String cardId) {
        int index = 0;
        for (ModuleItem card : mCards) {
            if (TextUtils.equals(card.cardId, cardId)) {
                return new NewsCardHolder(card, index);
            }
            index++;
        }
        return null;
    }

    /**
     * Returns 0 when mCards is null.
     */
    private int getCardCount() {
        return mCards != null ? mCards.size() : 0;
    }

    public boolean isNoNetwork() {
        return mNoNetwork;
    }

    public boolean isFirstLoadDone() {
        return mFirstLoadDone;
    }

    /**
     * Request type 1. Unlike the other entry points this one ignores mFirstRequestFailed, so it is
     * the only load that can run again after a -100 first-load failure.
     */
    public void loadFirstCards() {
        mFirstLoadDone = true;
        if (mLoading) return;
        Log.i(TAG, "firstCardArticles");
        // first load
        mRequestCallback.setRequestType(1);
        mNewsLoader.loadFirstCardArticles(mNewsRequest, mNewsCallback);
    }

    /**
     * Request type 3. It loads more using the cp id of the last card, and the slide-down statistic
     * is recorded only when a request is actually sent.
     */
    public void pullToRefresh() {
        if (mLoading || mFirstRequestFailed) return;
        Log.i(TAG, "pullToRefreshNews");
        // pull to refresh
        mRequestCallback.setRequestType(3);
        mNewsLoader.loadMoreCardArticles(mNewsRequest, mNewsCallback, getLastCpId());
        UsageStatics.getInstance().reportNewsFlowSlideDown();
    }

    /**
     * Request type 4. The click time is stored before the request so that handleResult can enforce
     * the 500 ms minimum.
     */
    public void onRefreshButtonClick() {
        if (mLoading || mFirstRequestFailed) return;
        mLastRefreshTime = System.currentTimeMillis();
        Log.i(TAG, "onNewsRefreshBtnClick");
        // refresh button
        mRequestCallback.setRequestType(4);
        mNewsLoader.loadMoreCardArticles(mNewsRequest, mNewsCallback, getLastCpId());
        UsageStatics.getInstance().reportNewsFlowButtonClick("btn_refresh");
    }

    /**
     * Request type 5. When it succeeds, dispatchArticles puts the new articles at the front of the
     * list.
     */
    public void loadOverTimeFullScreen() {
        if (mLoading || mFirstRequestFailed) return;
        Log.i(TAG, "loadNewsOverTimeWhenFullScreen");
        // over time while full screen
        mRequestCallback.setRequestType(5);
        mNewsLoader.loadMoreCardArticles(mNewsRequest, mNewsCallback, getLastCpId());
    }

    /**
     * Request type 2. It uses moreCardArticles without a cp id, and when it succeeds the whole
     * card list is replaced.
     */
    public void loadOverTime() {
        if (mLoading || mFirstRequestFailed) return;
        Log.i(TAG, "loadNewsOverTime");
        // over time
        mRequestCallback.setRequestType(2);
        mNewsLoader.moreCardArticles(mNewsRequest, mNewsCallback);
    }

    public // 监听接口需要
    void addCardListener(CardListenerHub.CardListener listener) {
        mCardListenerHub.addListener(listener);
    }

    public void removeCardListener(CardListenerHub.CardListener listener) {
        mCardListenerHub.removeListener(listener);
    }

    /**
     * Sends only the newly converted cards, not the whole list, together with the event type
     * picked in dispatchArticles.
     */
    private void notifyCardsAdded(List<ModuleItem> cardList, int eventType) {
        mCardListenerHub.dispatchCardsUpdated(cardList, eventType);
    }

    /**
     * Sends through the hub's position-changed dispatch. Refresh-button and full-screen requests
     * use it both when they start and when they fail.
     */
    private void notifyCardsLoaded(int eventType) {
        mCardListenerHub.dispatchPositionChanged(eventType);
    }

    /**
     * Sends through the hub's position-removed dispatch. Pull to refresh uses it with 1 when
     * starting, 0 on success and the error type on failure.
     */
    private void notifyCardsFailed(int eventType) {
        mCardListenerHub.dispatchPositionRemoved(eventType);
    }

    /**
     * Called from AdInstallListener on the worker thread whenever an ad's download or install
     * state changes in a way worth showing.
     */
    private void notifyAdLoaded(String cardId, AdData adData) {
        mCardListenerHub.dispatchAdLoaded(cardId, adData);
    }

    /**
     * Listeners get a copy, so clearing the pending list right afterwards does not empty what they
     * received.
     */
    private // quick card 回调
    void notifyQuickCardsCreated() {
        mCardListenerHub.dispatchCardsLoaded(new ArrayList<>(mPendingRemoteCards));
        mPendingRemoteCards.clear();
    }

    /**
     * Does nothing unless the server config enables mini-game ads. Observers of quick cards
     * already in the list are unregistered before the fetch; the cards themselves stay in mCards.
     */
    private void loadQuickGameCards() {
        AssistantLog.debug(TAG, "loadQuickGameCardItem");
        if (!CardServerConfigKey.isMiniGameAdOn()) {
            Log.w(TAG, "NewsFlowMiniGameAd Off");
            return;
        }
        removeAdCards();
        mQuickCardManager.fetchCards(
                mContext,
                mContext.getPackageName(),
                1556247501060L,
                new ResultCallback<List<QuickCardController>>() {
                    @Override
                    public void onSuccess(final List<QuickCardController> list) {
                        // Moves handling of the fetched controllers onto the worker thread that
                        // also owns the card list and the batch counters.
                        Observable.just(0)
                                .observeOn(WorkerScheduler.single)
                                .subscribe(
                                        new Action1<Integer>() {
                                            @Override
                                            public void call(Integer integer) {
                                                displayRemoteCards(list);
                                            }
                                        },
                                        new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        });
                    }

                    @Override
                    public void onFailure(final String str) {
                        Log.w(TAG, "getRemoteCardModelById onFailure :" + str);
                    }

                    // Pairs the i-th controller with the i-th configured position, and any extras
                    // on either side are ignored. For example, positions [3, 8, 15] with 2
                    // controllers give maxSize 2, so positions 3 and 8 are used. The counters are
                    // reset before the first view request goes out.
                    private void displayRemoteCards(List<QuickCardController> list) {
                        if (list == null || list.isEmpty()) {
                            Log.w(TAG, "onViewListCreated is empty");
                            return;
                        }
                        AssistantLog.debug(TAG, "RemoteCardModelData size:" + list.size());

                        // 获取配置好的广告位pos列表
                        List<Integer> adPositions = CardServerConfigKey.getMiniGameAdPositions();
                        int maxSize = Math.min(adPositions.size(), list.size());

                        mExpectedCount = maxSize;
                        AssistantLog.debug(TAG, "maxSize:" + maxSize);
                        mReceivedCount = 0;

                        for (int i = 0; i < maxSize; i++) {
                            QuickCardController controller = list.get(i);
                            AssistantLog.debug(
                                    TAG,
                                    "RemoteCardModelData:"
                                            + controller.getModel().getCardStyleName());

                            // quick card pos
                            final int showPosition = adPositions.get(i);
                            // Computed against mCards as it stands while this loop runs. The
                            // insertions happen later, one by one, in QuickCardViewCallback.
                            final int realPosition = getRealPosition(showPosition);
                            Log.d(TAG, "realPosition:" + realPosition);

                            // The last-one flag is only logged. The end of the batch is detected
                            // by comparing mReceivedCount with mExpectedCount.
                            requestCardViews(controller, realPosition, i == maxSize - 1);
                        }
                    }
                });
    }

    /**
     * Incremented once for each view callback, whether it succeeds or fails, always on the worker
     * thread.
     */
    private int mReceivedCount; // 实际已接受的quick card个数
    /**
     * Set to the number of view requests in the current batch. The batch is sent once
     * mReceivedCount reaches it.
     */
    private int mExpectedCount; // 本次应该接受的quick card 个数

    /**
     * Each controller gets its own callback, which carries the index where its card should be
     * inserted.
     */
    private void requestCardViews(
            QuickCardController controller, int realPosition, boolean isLastOne) {
        AssistantLog.debug(TAG, "requestQuickCardRemoteViews isLastOne:" + isLastOne);
        mQuickCardManager.bindCardView(mContext, controller, new QuickCardViewCallback(realPosition, controller));
    }

    /**
     * Maps a configured slot to an index in mCards. A slot at or past the end gives the last
     * index, which is -1 for an empty list, and a missing card gives -1. If the card at the slot
     * is fixed-position, the index moves forward by up to 2 and steps back one if it lands on
     * another fixed card. Example: with 10 cards, slot 3 fixed and card 5 not fixed, blankCount is
     * 7, the index becomes 5 and 5 is returned; if card 5 were fixed, 4 would be returned.
     */
    private int getRealPosition(int showPosition) {
        final int cardCount = getCardCount();
        if (showPosition >= cardCount) return cardCount - 1;
        int blankCount = cardCount - showPosition;
        ModuleItem location = getCardAt(showPosition);
        if (location == null) return -1;
        if (location.isFixedPosition()) {
            showPosition += Math.min(blankCount, 2);
            ModuleItem location1 = getCardAt(showPosition);
            if (location1 != null && location1.isFixedPosition()) {
                return showPosition - 1;
            }
        }
        return showPosition;
    }

    /**
     * Records exposure, not navigation. Quick cards report a game exposure and a card show. Ad
     * articles notify the ad, with the news SDK given the item's own position. Plain articles
     * report with their index in mCards.
     */
    public void onNewsItemClick(String id) {
        NewsCardHolder holder = findCardHolder(id);
        if (holder == null) return;
        final ModuleItem item = holder.card;
        final int articlePos = holder.position;
        if (item == null) return;
        if (item.isQuickCard) {
            QuickCardModel model = item.quickCard.getModel();
            if (model == null) return;
            UsageStatics.getInstance()
                    .reportFastGameExpose(model.getName(), model.getLongPlaceId());
            StatsReporter.getInstance().reportShowQuickCard(model);
            if (model.getCardStyleUniqueId() == CardType.GAME_LARGE_IMAGE) {
                CardItemModel itemModel = null;
                // Only the first content entry is read, and it is cast to CardItemModel.
                if (model.getContent() != null) itemModel = (CardItemModel) model.getContent().get(0);
                if (itemModel != null)
                    StatsReporter.getInstance()
                            .reportGameIconShowAllById(
                                    model.getCardStyleUniqueId().name(),
                                    model.getLongPlaceId(),
                                    itemModel.getRpkPackageName(),
                                    itemModel.getTitle(),
                                    model.getPackageName());
            }
        } else {
            // Non-quick cards without an article are ignored.
            if (item.article == null) return;
            AdData data = item.getAdData();
            if (data != null) {
                data.onExposed();
                mNewsLoader.onAdExpose(getNewsChannelId(), data, item.getPosition());
                UsageStatics.getInstance()
                        .reportNewsFlowAdExposure(data.getMzid(), data.getTitle());
            } else {
                UsageStatics.getInstance().reportNewsFlowInfoExposure(item.article.getTitle());
                mNewsLoader.onArticleExpose(getNewsChannelId(), item.article, articlePos);
            }
        }
    }

    public void openNewsDetail(Context context, String id, boolean isButtonEntrance) {
        ActivityJump.openNewsFlowDispatch(context, id, isButtonEntrance);
    }

    /**
     * Before the ad's button action runs, an install listener is attached once per card id, so
     * download and install changes caused by the click reach listeners through notifyAdLoaded.
     */
    public void onAdItemClick(String id) {
        NewsCardHolder holder = findCardHolder(id);
        if (holder == null) {
            Log.w(TAG, "onNewsItemClick holder is null");
            return;
        }
        final ModuleItem bean = holder.card;
        if (bean == null) {
            Log.w(TAG, "onNewsItemClick bean is null");
            return;
        }
        AdData data = bean.getAdData();
        if (data == null) {
            Log.w(TAG, "ad data is null");
            return;
        }
        if (mAdListeners.get(id) == null) {
            AdInstallListener adStateListener = new AdInstallListener(data, id);
            mAdListeners.put(id, adStateListener);
            data.addDataChangedListener(adStateListener);
        }
        data.onButtonClick(mContext);
        UsageStatics.getInstance()
                .reportNewsFlowAdClick(data.getMzid(), data.getTitle(), "AdInstall");
    }

    /**
     * Despite its name, this performs the ad click, reporting it to the ad, the news SDK and
     * statistics as "AdItem". Download-style ads also get the per-card install listener, so
     * progress updates can be shown.
     */
    public void onAdExpose(AdData data, String id, int postion) {
        if (data == null) {
            Log.w(TAG, "ad data is null");
            return;
        }
        if (data.isDownloadStyle()) {
            Log.d(TAG, "ad is download style");
            if (mAdListeners.get(id) == null) {
                AdInstallListener adStateListener = new AdInstallListener(data, id);
                mAdListeners.put(id, adStateListener);
                data.addDataChangedListener(adStateListener);
            }
        }
        data.onAdClick(mContext);
        NewsFullManager.getInstance().onAdClick(getNewsChannelId(), data, postion);
        UsageStatics.getInstance()
                .reportNewsFlowAdClick(data.getMzid(), data.getTitle(), "AdItem");
    }

    /**
     * Removes whatever card has this id from mCards, whether or not it is an ad, without notifying
     * listeners. For download-style ads the install listener is detached and dropped from the map
     * before the ad is closed.
     */
    public void onAdIgnore(String id) {
        NewsCardHolder holder = findCardHolder(id);
        if (holder == null) {
            Log.w(TAG, "onNewsItemClick holder is null");
            return;
        }
        final int mPosition = holder.position;
        final ModuleItem item = mCards.remove(mPosition);
        if (item == null) return;
        AdData data = item.getAdData();
        if (data != null) {
            if (data.isDownloadStyle()) {
                Log.d(TAG, "is download style");
                if (mAdListeners.get(id) != null) {
                    DataChangedListener listener = mAdListeners.remove(id);
                    if (listener != null) {
                        data.removeDataChangedListener(listener);
                    }
                }
            }
            data.onClose();
            UsageStatics.getInstance()
                    .reportNewsFlowAdClick(data.getMzid(), data.getTitle(), "AdIgnore");
        }
    }

    /**
     * Only unregisters quick-card observers. The items are removed from mCards by the clearCards
     * call that follows in the callers that replace the list.
     */
    private void removeAdCards() {
        for (ModuleItem bean : mCards) {
            if (bean.quickCard != null) bean.quickCard.unregisterObserver();
        }
    }

    /**
     * All launch data comes from the bundle, and the keys must match the sender's spelling
     * exactly. A missing min_platform_version defaults to -1, while the other ints and longs
     * default to 0.
     */
    public void launchQuickApp(Bundle bundle) {
        final String appTitle = bundle.getString("app_title");
        String packageName = bundle.getString("package_Name");
        int versionCode = bundle.getInt("version_Code");
        String url = bundle.getString("url");
        String path = bundle.getString("path");
        String launchEntry = bundle.getString("lauchEntry");
        String deepLink = bundle.getString("deepLink");
        int minPlatformVersion =
                bundle.getInt("min_platform_version", -1);
        boolean openGameCenter = bundle.getBoolean("open_game_center");
        // 上报扩展字段
        final String cardStyleName = bundle.getString("card_style");
        final long placeId = bundle.getLong("card_place_id");
        final String mQuickCardPkgName = bundle.getString("extra_card_packagename");

        Reporter.report(
                TAG,
                "launchQuickApp:"
                        + packageName
                        + ",minPlatformVersion:"
                        + minPlatformVersion
                        + ",modelPkgName:"
                        + mQuickCardPkgName);

        QuickAppRequest request =
                new QuickAppRequest.Builder()
                        .packageName(packageName)
                        .versionCode(versionCode)
                        .url(url)
                        .path(path)
                        .launchEntry(launchEntry)
                        .deepLink(deepLink)
                        .sourceChannel("com.meizu.assistant_" + placeId)
                        .build();

        QuickAppLauncher.launch(mContext, minPlatformVersion, request, openGameCenter);

        // A game-center launch is reported as a more-games click, and any other launch is reported
        // as a click on that game's icon.
        if (openGameCenter) {
            StatsReporter.getInstance().reportIconMoreGameClickById(placeId, mQuickCardPkgName);
        } else {
            StatsReporter.getInstance()
                    .reportGameIconClickById(
                            cardStyleName,
                            placeId,
                            packageName,
                            appTitle,
                            mQuickCardPkgName); // 快游戏事件上报
        }
        ActivityJump.openAssistantWithAnim(mContext, true);
        UsageStatics.getInstance().reportFastGameClick(appTitle, placeId);
    }

    /**
     * Statistics only. It chooses a more-games show or a game-icon show from the same
     * open_game_center flag that launchQuickApp uses.
     */
    public void onRemoteMoreGameExposed(final Bundle bundle) {
        boolean openGameCenter = bundle.getBoolean("open_game_center");
        final long placeId = bundle.getLong("card_place_id");
        final String quickCardPkgName = bundle.getString("extra_card_packagename");
        if (openGameCenter) {
            Log.d(TAG, "onRemoteMoreGameExposed");
            StatsReporter.getInstance().reportMoreGameShowById(placeId, quickCardPkgName);
        } else {
            final String packageName = bundle.getString("package_Name");
            final String appTitle = bundle.getString("app_title");
            final String cardStyleName = bundle.getString("card_style");
            StatsReporter.getInstance()
                    .reportGameIconShowAllById(
                            cardStyleName, placeId, packageName, appTitle, quickCardPkgName); // 快游戏事件上报
        }
    }

    // ad callback
    private class AdInstallListener implements DataChangedListener {
        /**
         * The ad this listener watches; its status and progress are read on each change.
         */
        private final AdData adData;
        /**
         * Starts at DEFAULT, so the first real status passes the duplicate check in updateStatus.
         */
        private AdStatus.DownloadStatus lastStatus = AdStatus.DownloadStatus.DEFAULT;
        /**
         * Last progress value seen. It is compared only while the status stays DOWNLOAD_PROGRESS.
         */
        private int lastProgress;
        private final String cardId;

        public AdInstallListener(AdData adData, String id) {
            this.adData = adData;
            this.cardId = id;
        }

        @Override
        public void onChanged() {
            updateStatus();
        }

        /**
         * Reads the status on the worker thread and drops repeats of the same status. It moves the
         * ad's lifecycle forward for start, complete and installed, then notifies listeners.
         * Example: START followed by START notifies once. PROGRESS at 40 followed by 40 again
         * notifies once, and 41 notifies again.
         */
        private void updateStatus() {
            Observable.just(0)
                    .observeOn(WorkerScheduler.single)
                    .subscribe(
                            new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    AdStatus.DownloadStatus status = adData.getStatus();
                                    Reporter.report(TAG, "download status:" + status);
                                    // DOWNLOAD_PROGRESS is never dropped here, so that repeated
                                    // progress events reach the progress comparison below.
                                    if (status == lastStatus
                                            && status != AdStatus.DownloadStatus.DOWNLOAD_PROGRESS)
                                        return;
                                    lastStatus = status;
                                    // Any other new status that is not handled below still
                                    // notifies once each time it changes.
                                    boolean hasUpdated = true;
                                    if (status == AdStatus.DownloadStatus.DOWNLOAD_START) {
                                        adData.onDownloadStart();
                                    } else if (status == AdStatus.DownloadStatus.DOWNLOAD_COMPLETE) {
                                        adData.onDownloadComplete();
                                    } else if (status == AdStatus.DownloadStatus.INSTALL_SUCCESS) {
                                        adData.onInstalledComplete();
                                    } else if (status == AdStatus.DownloadStatus.DOWNLOAD_PROGRESS) {
                                        int progress = adData.getDownloadProgress();
                                        hasUpdated = (lastProgress != progress);
                                        lastProgress = progress;
                                    }
                                    if (hasUpdated) {
                                        Reporter.report(
                                                TAG, "notify ad install state Changed");
                                        notifyAdLoaded(cardId, adData);
                                    }
                                }
                            });
        }
    }

    // data callback
    private final class NewsRequestCallback implements DataCallback<List<NewsFullArticleBean>> {
        /**
         * 1 is the first load, 2 over time, 3 pull to refresh, 4 refresh button and 5 over time
         * while full screen. The value decides both the start notifications and how results are
         * merged.
         */
        private int requestType;

        public void setRequestType(int requestType) {
            this.requestType = requestType;
        }

        /**
         * Resets mNoNetwork and sends a start event: pull to refresh goes through
         * notifyCardsFailed(1), and the refresh button and full-screen loads go through
         * notifyCardsLoaded(1). Types 1 and 2 send nothing.
         */
        private void onBeforeRequest() {
            AssistantLog.debug(TAG, "onBefore requestType:" + requestType);
            mNoNetwork = false;
            switch (requestType) {
                case 3: // pull to refresh
                    notifyCardsFailed(1);
                    break;
                case 5: // over time while full screen
                case 4: // refresh button
                    notifyCardsLoaded(1);
                    break;
            }
        }

        @Override
        public void onBefore(int errorType, int type) {
            // From here until onAfter, every load entry point returns without requesting.
            mLoading = true;
            onBeforeRequest();
        }

        @Override
        public void onAfter(List<NewsFullArticleBean> data, Throwable throwable, int errorType, int type) {
            // Cleared before the result is handled, so a new load can start while a delayed
            // refresh result is still pending.
            mLoading = false;
            handleResult(data, throwable);
        }

        // do data conversion
        private void handleResult(final List<NewsFullArticleBean> articles, final Throwable e) {
            // Example: if the result arrives 120 ms after the click, the delay is 380 ms; if it
            // arrives after 600 ms, there is no delay.
            long delay = 0;
            // the refresh button result is shown at least 500 ms after the click
            if (4 == requestType) {
                long costTime = System.currentTimeMillis() - mLastRefreshTime;
                if (costTime < 500) {
                    delay = 500 - costTime;
                }
            }
            Observable.just(0)
                    .delay(delay, TimeUnit.MILLISECONDS)
                    .observeOn(WorkerScheduler.single)
                    .subscribe(
                            new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    // True when there is nothing usable: the list is null or
                                    // empty, or a throwable came with it. A throwable wins even
                                    // when articles are present.
                                    boolean hasData =
                                            articles == null || articles.isEmpty() || e != null;
                                    Reporter.report(
                                            TAG,
                                            "handleReceiveValue:"
                                                    + requestType
                                                    + ",noData:"
                                                    + hasData);
                                    if (hasData) handleError(e);
                                    else dispatchArticles(articles);
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
        }

        /**
         * For the first load, only a NewsException with code -100, seen while the network is up
         * and the code is not -102, sets mFirstRequestFailed; every other failure clears it. Pull
         * to refresh, the refresh button and full-screen loads report the error type, and type 2
         * reports nothing.
         */
        private void handleError(final Throwable e) {
            int eventType = resolveErrorType(e);
            switch (requestType) {
                case 1: // first load
                    if (eventType == 2 && e != null) {
                        NewsException exception = (NewsException) e;
                        if (exception.code == -100) {
                            Log.i(TAG, "first article request exception");
                            mFirstRequestFailed = true;
                            break;
                        }
                    }
                    mFirstRequestFailed = false;
                    break;
                case 3: // pull to refresh
                    notifyCardsFailed(eventType);
                    break;
                case 4: // refresh button
                case 5: // over time while full screen
                    notifyCardsLoaded(eventType);
                    break;
            }
        }

        /**
         * Unavailable network is checked first and gives 3, also setting mNoNetwork. Code -102
         * gives 4, and anything else, including a null throwable, gives 2.
         */
        private int resolveErrorType(final Throwable e) {
            int eventType;
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                mNoNetwork = true;
                // 无网
                eventType = 3;
            } else if (e != null && ((NewsException) e).code == -102) {
                eventType = 4;
            } else {
                eventType = 2;
            }
            return eventType;
        }

        @NonNull
        private List<ModuleItem> convertArticles(List<NewsFullArticleBean> articles) {
            List<ModuleItem> beans = new ArrayList<>();
            for (NewsFullArticleBean bean : articles) {
                if (bean != null) beans.add(ModuleItem.fromArticle(bean));
            }
            Iterator<NewsFullArticleBean> iterator = articles.iterator();
            while (iterator.hasNext()) {
                NewsFullArticleBean bean = iterator.next();
                if (bean != null && bean.getAdData() != null) {
                    iterator.remove();
                }
            }
            ServiceLocator.getDataService().newsFlowCache.saveNewsArticles(articles);
            return beans;
        }

        /**
         * Types 1 and 2 replace the list, with events 1 and 4. Type 3 appends with event 2 and
         * then sends notifyCardsFailed(0). Type 4 appends with event 3. Type 5 puts the new cards
         * at the front with event 5. Types 1, 2 and 5 then fetch quick cards.
         */
        private void dispatchArticles(List<NewsFullArticleBean> articles) {
            List<ModuleItem> beans = convertArticles(articles);
            int eventType = 1;
            boolean needLoadQuickCards = false;
            switch (requestType) {
                case 1: // first load
                    removeAdCards();
                    clearCards();
                    mCards.addAll(beans);
                    needLoadQuickCards = true;
                    break;
                case 4: // refresh button
                    eventType = 3;
                    mCards.addAll(beans);
                    break;
                case 3: // pull to refresh
                    eventType = 2;
                    mCards.addAll(beans);
                    notifyCardsFailed(0);
                    break;
                case 2: // over time
                    eventType = 4;
                    removeAdCards();
                    clearCards();
                    mCards.addAll(beans);
                    needLoadQuickCards = true;
                    break;
                case 5: // over time while full screen
                    eventType = 5;
                    mCards.addAll(0, beans);
                    needLoadQuickCards = true;
                    break;
            }
            // Listeners get the base cards before the quick-card fetch, whose insertions come
            // later as a separate batch event.
            notifyCardsAdded(beans, eventType);
            if (needLoadQuickCards) loadQuickGameCards();
        }
    }

    // quick card callback
    private class QuickCardViewCallback implements ResultCallback<RemoteViews> {
        /**
         * Guards against a second success callback for the same request, so each request inserts
         * its card at most once.
         */
        private boolean beanCreated; // 只回调一次
        private int showPosition;
        private QuickCardController card;

        public QuickCardViewCallback(int showPosition, QuickCardController card) {
            this.beanCreated = false;
            this.showPosition = showPosition;
            this.card = card;
        }

        @Override
        public void onSuccess(final RemoteViews views) {
            Observable.just(views)
                    .observeOn(WorkerScheduler.single)
                    .subscribe(
                            new Action1<RemoteViews>() {
                                @Override
                                public void call(RemoteViews views) {
                                    AssistantLog.debug(
                                            TAG,
                                            "onRemoteViewCreated:,showPosition:"
                                                    + showPosition);
                                    // Counted before any checks, so empty views and rejected
                                    // positions still count toward completing the batch.
                                    mReceivedCount++;
                                    if (views == null) {
                                        Log.w(TAG, "onViewCreated empty");
                                        return;
                                    }
                                    if (beanCreated) {
                                        Log.w(TAG, "onViewCreated hasBeanCreated");
                                        return;
                                    }
                                    // 单次回调
                                    beanCreated = true;
                                    // Only indices 1 through size-1 are accepted. Example: with 10
                                    // cards, an index of 0, -1 or 10 is dropped. Each insertion
                                    // moves every later card down one index.
                                    if (showPosition > 0 && showPosition < mCards.size()) {
                                        ModuleItem bean = ModuleItem.fromQuickCard(card);
                                        mCards.add(showPosition, bean);
                                        mPendingRemoteCards.add(
                                                new RemoteViewsHolder(
                                                        views, showPosition, bean.cardId));
                                        // The batch is sent only from a successful, accepted
                                        // callback. A failure that arrives last increments the
                                        // count but does not send the pending views.
                                        if (mReceivedCount >= mExpectedCount) {
                                            Log.d(
                                                    TAG,
                                                    "notifyQuickCardCreated:"
                                                            + mPendingRemoteCards.size());
                                            notifyQuickCardsCreated();
                                            mReceivedCount = 0;
                                        }
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
        }

        @Override
        public void onFailure(final String s) {
            AssistantLog.debug(TAG, "onFailure s:" + s);
            Observable.just(0)
                    .observeOn(WorkerScheduler.single)
                    .subscribe(
                            new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    mReceivedCount++;
                                }
                            });
        }
    }

    /**
     * One inserted quick card: its views, the index where its card was put into mCards, and that
     * card's id.
     */
    public static class RemoteViewsHolder {
        public final RemoteViews views;
        public final int position;
        public final String cardId;

        public RemoteViewsHolder(RemoteViews remoteViews, int showPosition, String id) {
            views = remoteViews;
            position = showPosition;
            cardId = id;
        }
    }

    /**
     * Public access to the id lookup. The returned position is valid only until mCards next
     * changes.
     */
    public NewsCardHolder findHolder(String id) {
        return findCardHolder(id);
    }

    /**
     * Mutable pair of a card and its index, captured at lookup time.
     */
    public static class NewsCardHolder {
        public ModuleItem card;
        public int position;

        public NewsCardHolder(ModuleItem item, int position) {
            card = item;
            this.position = position;
        }
    }

    /**
     * Returns -1 when the list is empty or when the last card has no article, for example an
     * inserted quick card.
     */
    private //获取最后一条 cpId，加载更多需要传递cpId给sdk
    int getLastCpId() {
        if (mCards.isEmpty()) return -1;
        ModuleItem moduleItem = mCards.get(mCards.size() - 1);
        return moduleItem != null && moduleItem.article != null ? moduleItem.article.getCpId() : -1;
    }
}
