/*
 * Shows a hot-word card of up to eight words, served from HotWordCache and refetched through
 * RequestManager2. onCreate registers a local broadcast receiver and the provider itself as a
 * BookingManager switch listener, then draws a page from the cache. onStart, onShow and
 * onBoolChanged decide, through refreshHotWords and needReload, whether to fetch, rotate to the
 * next page or do nothing. Lists longer than eight words are shown in interleaved pages chosen by
 * selectHotWordsForPage, which keeps its page index in the cache. Every view change is built in a
 * Func1 and passed to applyRemoteViews, which adds the card once and then updates it by viewId.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.api.settings.HotWordCache;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.HotWordBean;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class HotWordCardProvider extends CardProvider implements SwitchManager.BoolCallback {

    /**
     * Age after which refreshHotWords refetches from the network; also the page interval when
     * there are eight words or fewer.
     */
    private static final long REFRESH_INTERVAL = 30 * 60 * 1000L; //30min
    /**
     * Upper bound on the page interval when there are more than eight words.
     */
    private static final long MIN_SHOW_DURATION = 5 * 60 * 1000L; // 5min
    private static final String TAG = "HotWordCardProvider";
    private HotWordCache hotWordCache;
    /**
     * Set whenever a no-data card is shown, so that onBoolChanged refetches when it reports true;
     * cleared only by a non-empty network response.
     */
    private boolean needReload;
    private HotWordReceiver hotWordReceiver;
    /**
     * How long a page stays before refreshHotWords rotates to the next one; every
     * selectHotWordsForPage call recomputes it.
     */
    private long refreshInterval = REFRESH_INTERVAL;
    /**
     * Card id from addCard. It is 0 before the first card and again after removeHotWordView, and
     * applyRemoteViews then adds a new card.
     */
    private int viewId;

    @Override
    protected void onCreate(Context context) {

        // Assigned before any work is posted, because every posted action reads hotWordCache.
        hotWordCache = ServiceLocator.getDataService().hotWordCache;
        onResume();

        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                registerHotWordReceiver();
                ServiceLocator.getBookingManager().addSwitchListener(HotWordCardProvider.this);
                loadCachedHotWords();
            }
        });
    }

    private void registerHotWordReceiver() {
        if (hotWordReceiver == null) {
            hotWordReceiver = new HotWordReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.meizu.assistant.action.ACTION_HOT_SEARCH_ITEM_CLICK");
            filter.addAction("com.meizu.assistant.action.FUN_SWITCH_SETTING_CHANGED");
            filter.addAction("com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(hotWordReceiver, filter);
        }
    }

    private void unregisterHotWordReceiver() {
        if (hotWordReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(hotWordReceiver);
            hotWordReceiver = null;
        }
    }

    private void loadCachedHotWords() {
        List<HotWordBean> localCache = hotWordCache.getHotWords();
        boolean isNetConnected = NetworkUtils.isNetworkAvailable(getContext());
        if (isNetConnected && hasHotWords(localCache)) {
            // selectHotWordsForPage stores a new show index, so this initial draw counts as a page
            // shown.
            updateHotWordCard(selectHotWordsForPage(localCache));
        } else {
            Log.d(TAG, "loadCache no data");
            // Marks the card for a refetch once onBoolChanged reports true.
            needReload = true;
            updateNoDataCard(isNetConnected);
        }
    }

    private boolean hasHotWords(List<HotWordBean> data) {
        return data != null && data.size() > 0;
    }

    @Override
    protected void onDestroy() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                unregisterHotWordReceiver();
                ServiceLocator.getBookingManager().removeSwitchListener(HotWordCardProvider.this);
            }
        });
    }

    private boolean hasCachedHotWords() {
        List<HotWordBean> localCache = hotWordCache.getHotWords();
        return localCache != null && localCache.size() > 0;
    }

    @Override
    protected void onStart() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // onStart fetches only when the cache holds no words; onShow always goes through
                // the expiry and rotation checks.
                if (!hasCachedHotWords()) {
                    Log.d(TAG, "onEnterPage no cache, request hot words");
                    refreshHotWords();
                }
            }
        });
    }

    @Override
    protected void onShow() {
        Log.d(TAG, "hotword onCardShow");

        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
               @Override
               public void call(Integer integer) {
                   refreshHotWords();
               }
           }
        );
    }

    private void refreshHotWords() {
        List<HotWordBean> cache = hotWordCache.getHotWords();
        // A null cache, or one whose last request is at least 30 minutes old, goes to the network.
        // A fresh but empty list falls through and is stopped by isCacheUsedUp.
        if (cache == null ||
                Math.abs(hotWordCache.getLastRequestTime() - System.currentTimeMillis()) >= REFRESH_INTERVAL) {
            AssistantLog.debug(TAG, "cache expired");
            loadHotWordsFromNet();
            return;
        }

        // Rotation waits refreshInterval after the last page change. Example: with 24 words the
        // interval is 5 minutes, so a show 3 minutes after the last change keeps the current page.
        if (Math.abs(hotWordCache.getLastRefreshTime() - System.currentTimeMillis()) < refreshInterval) {
            return;
        }

        if (isCacheUsedUp(cache)) {
            AssistantLog.debug(TAG, "cache usedOut, do not update");
            return;
        }

        AssistantLog.debug(TAG, "use cache");
        List<HotWordBean> pageData = selectHotWordsForPage(cache);

        // The refresh time is stamped only when a new page is actually drawn.
        hotWordCache.setLastRefreshTime(System.currentTimeMillis());
        updateHotWordCard(pageData);
    }

    private boolean isCacheUsedUp(List<HotWordBean> cache) {
        // Example: with 24 words size / 8 is 3, so once the show index reaches 3 the cache counts
        // as used up until the next fetch. With eight or fewer words size / 8 is 0 and the stored
        // index is 0, so 1 > 0 marks the list used up right after its first page.
        return !hasHotWords(cache) || hotWordCache.getShowIndex() + 1 > cache.size() / 8;
    }

    /**
     * calculate the show index and refreshInterval for the hotwords showing on the 8 word positions
     * when size > 8, it picks every count-th hotword, starting at (showIndex - 1), or at 0 when showIndex is 0
     */
    private List<HotWordBean> selectHotWordsForPage(List<HotWordBean> data) {
        if (!hasHotWords(data)) {
            return new ArrayList<>();
        }

        List<HotWordBean> pageData = data;
        int size = data.size();
        int nowIndex = 0;
        // Up to eight words are returned as the same list object, index 0 is stored and the
        // interval goes back to 30 minutes.
        if (size <= 8) {
            AssistantLog.debug(TAG, "size less:" + size);
            refreshInterval = REFRESH_INTERVAL;
        } else {
            pageData = new ArrayList<>();
            // count is the number of pages. Example: 24 words give count 3 and an interval of
            // min(5, 30 / 3 = 10) = 5 minutes; 80 words give count 10 and min(5, 3) = 3 minutes.
            int count = size / 8;
            refreshInterval = Math.min(MIN_SHOW_DURATION, REFRESH_INTERVAL / count);
            nowIndex = hotWordCache.getShowIndex() + 1;
            // Past the last page the index wraps to 0, which starts at position 0 just like index
            // 1. refreshHotWords never reaches the wrap, because isCacheUsedUp uses the same
            // bound, but loadCachedHotWords does.
            if (nowIndex > count) {
                nowIndex = 0;
            }
            AssistantLog.debug(TAG, "size:" + size + ",count:" + count + ",nowIndex:" + nowIndex);

            // Words are taken with stride count. Example for 24 words: index 1 picks positions 0,
            // 3, ..., 21, index 2 picks 1, 4, ..., 22, and index 3 picks 2, 5, ..., 23.
            for (int startIndex = nowIndex >= 1 ? nowIndex - 1 : 0;
                 startIndex < size && pageData.size() < 8;
                 startIndex += count) {
                pageData.add(data.get(startIndex));
            }
        }

        // The index is stored even for short lists, where it is 0; isCacheUsedUp depends on this.
        hotWordCache.setShowIndex(nowIndex);
        return pageData;
    }

    private void loadHotWordsFromNet() {
        // Without a network nothing is requested and needReload keeps its value.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            Log.d(TAG, "load hotword from net");
            // WorkerScheduler.single is passed as the scheduler for the request callbacks.
            RequestManager2.getInstance(getContext()).getHotWords(WorkerScheduler.single, new ResponseCallback<List<HotWordBean>>() {
                @Override
                public void onSuccess(int i, List<HotWordBean> hotWordBeans) {
                    if (hotWordBeans != null && hotWordBeans.size() > 0) {
                        needReload = false;
                        Reporter.report(TAG, "data:" + ArrayUtil.joinCollection(hotWordBeans));
                        hotWordCache.saveHotWords(hotWordBeans);
                        // A fresh list restarts paging: index 0 makes the selection below start at
                        // position 0 and store index 1.
                        hotWordCache.setShowIndex(0);
                        long currentTime = System.currentTimeMillis();
                        // Both timestamps are set on success only, so the 30-minute expiry and the
                        // page interval both count from this response.
                        hotWordCache.setLastRequestTime(currentTime);
                        hotWordCache.setLastRefreshTime(currentTime);
                        List<HotWordBean> list = selectHotWordsForPage(hotWordBeans);
                        updateHotWordCard(list);
                    } else {
                        handleNoData();
                    }
                }

                @Override
                public void onError(int i, Exception e) {
                    // A failure leaves lastRequestTime unchanged, so the next refreshHotWords
                    // tries the network again.
                    Log.i(TAG, "onFailed:" + e);
                    handleNoData();
                }

                private void handleNoData() {
                    Log.i(TAG, "handleNoDataResponse");
                    List<HotWordBean> localCache = hotWordCache.getHotWords();
                    // When words are still cached the current card stays. Only an empty cache
                    // changes it: offline it shows the no-network card and sets needReload, online
                    // it removes the card.
                    if (localCache == null || localCache.size() == 0) {
                        if (!NetworkUtils.isNetworkAvailable(getContext())) {
                            needReload = true;
                            updateNoDataCard(false);
                        } else {
                            removeHotWordView();
                        }
                    }
                }
            });
        }
    }

    private void updateNoDataCard(final boolean isNetConnected) {
        // No-data views replace the card through updateCard, while hot-word and layout-only views
        // below use partial updates.
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                return HotWordCard.buildNoNetwork(getContext(), isNetConnected);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews integer) {
                applyRemoteViews(integer, false);
            }
        });
    }

    private void updateHotWordCard(final List<HotWordBean> hotWords) {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                return HotWordCard.buildHotWords(getContext(), hotWords);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews integer) {
                applyRemoteViews(integer, true);
            }
        });
    }

    private void refreshCardFromCache() {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                List<HotWordBean> hotWords = hotWordCache.getHotWords();
                // Returns null when no words are cached, and applyRemoteViews ignores null, so the
                // card is left as it is.
                return hasHotWords(hotWords) ? HotWordCard.buildLayoutOnly(getContext()) : null;
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews integer) {
                applyRemoteViews(integer, true);
            }
        });
    }

    private void applyRemoteViews(RemoteViews remoteViews, boolean isUpdatePartial) {
        if (remoteViews == null) {
            return;
        }
        // The first non-null views always go through addCard, whatever partial flag was passed.
        if (viewId <= 0) {
            viewId = addCard(remoteViews, null, 0L, 0L);
        } else if (isUpdatePartial) {
            updateCardPartial(viewId, remoteViews);
        } else {
            updateCard(viewId, remoteViews);
        }
    }

    private void removeHotWordView() {
        if (viewId > 0) {
            removeCard(viewId);
            // Reset to 0 so the next applied views add a new card.
            viewId = 0;
        }
    }

    @Override
    public void onBoolChanged(final boolean status) {

        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Only a true status while needReload is set triggers a fetch; other calls do
                // nothing.
                if (status && needReload) {
                    Log.d(TAG, "onNetworkChanged");
                    loadHotWordsFromNet();
                }
            }
        });
    }

    /**
     * Handles the three local broadcast actions registered in registerHotWordReceiver.
     */
    private final class HotWordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // Handling is posted through RxJavaUtil instead of running inside onReceive.
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    handleBroadcast(context, intent);
                }
            });
        }

        private void handleBroadcast(Context context, Intent intent) {
            AssistantLog.debug(TAG, "intent:" + intent.getAction());
            // getAction is non-null here, because onReceive returns early otherwise.
            switch (intent.getAction()) {
                case "com.meizu.assistant.action.ACTION_HOT_SEARCH_ITEM_CLICK":
                    String hotWord = intent.getStringExtra("assistant_extra.HOT_SEARCH_TITLE");
                    Intent jumpIntent;
                    // The reader app's search is used when that package is installed; otherwise a
                    // web search intent is built.
                    if (AppUtil.isAppExist(context, "com.meizu.media.reader")) {
                        jumpIntent = ActivityJump.createReaderSearchIntent(hotWord);
                    } else {
                        jumpIntent = ActivityJump.createWebSearchIntent(hotWord);
                    }
                    // NEW_TASK is needed to start an activity from a non-activity context such as
                    // a receiver's.
                    jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityJump.startActivityThenReturn(context, jumpIntent);
                    // The click is reported after the search activity has been started.
                    UsageStatics.getInstance().reportHotSearchItemClick(hotWord);
                    break;
                case "com.meizu.assistant.action.FUN_SWITCH_SETTING_CHANGED":
                    String setting = intent.getStringExtra("assistant_extra.SETTING_KEY");
                    // Only the hot-news switch key redraws the card; other setting keys are
                    // ignored.
                    if (TextUtils.equals("key_hot_news", setting)) {
                        refreshCardFromCache();
                    }
                    break;
                case "com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED":
                    Reporter.report(TAG, "ACTION_CARD_SETTING_SERVER_CONFIG_KEY_CHANGED");
                    // A server config change always asks for a layout redraw, which takes effect
                    // only when words are cached.
                    refreshCardFromCache();
                    break;
            }
        }
    }
}
