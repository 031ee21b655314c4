/*
 * Shows and keeps current a card of recently used mini apps plus a rotating set of four
 * recommended ones. Card content is built through RxJavaUtil.postRunOnSingleObserveOnCard: its
 * Func1 assembles RemoteViews from the history DAO and MiniAppCache, and its Action1 passes the
 * result to applyCardInfo, the single place that adds, updates or removes the card. Lifecycle
 * callbacks, a switch listener, a suggestion listener and local broadcasts each trigger either a
 * full rebuild or a partial rebuild of the history part or the recommend part. The cardId, the
 * historyApps list and the needUpdateIcon flag are shared across all these paths.
 */
package com.meizu.assistant.ui.card;

import android.app.Application;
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
import com.meizu.assistant.api.manager.SuggestionManager;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.api.settings.MiniAppCache;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.MiniAppBean;
import com.meizu.assistant.service.module.RecommendMiniAppItem;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.card2.MiniAppManager;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.data.MiniAppDao;
import com.meizu.flyme.quickappsdk.QuickAppHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Implements both callback interfaces so the provider can be registered with the booking and
 * notification managers in onCreate and removed from them in onDestroy.
 */
public class MiniAppCardProvider extends CardProvider implements SwitchManager.BoolCallback, SuggestionManager.SuggestionCallback {
    private static final String TAG = "MiniAppCardProvider";

    /**
     * Id returned by addCard; zero or less means no card is shown, and removeShownCard sets it
     * back to 0.
     */
    private int cardId;
    /**
     * Last history list shown. loadHistoryApps replaces its contents and handleHistoryAppDeleted
     * edits it in place, so a deletion can be shown without reloading from the DAO.
     */
    private final List<MiniAppBean> historyApps = new ArrayList<>();
    /**
     * Non-null exactly while the receiver is registered, which keeps registration and
     * unregistration from running twice.
     */
    private ActionReceiver actionReceiver;

    /**
     * whether app icons need reloading once the network becomes available
     */
    private boolean needUpdateIcon = false;

    /**
     * called when card created: load data, add listeners and register receivers
     */
    @Override
    protected void onCreate(Context context) {
        // Builds the full card first, then attaches both listeners and the receiver, all inside
        // one posted task.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshCardInfo();
                ServiceLocator.getBookingManager().addSwitchListener(MiniAppCardProvider.this);
                ServiceLocator.getNotificationManager().addSuggestionListener(MiniAppCardProvider.this);
                registerActionReceiver();
            }
        });
    }

    /**
     * called when page change to card
     */
    @Override
    protected void onStart() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                Log.d(TAG, "onEnterPage");
                // Each page entry may fetch recommendations, subject to the ten-minute limit, and
                // rebuilds only the history part with loading of missing icons allowed.
                loadRecommendQuickApps();
                updateHistoryApp(true);
            }
        });
    }

    /**
     * called when card destroy:
     * remove listeners and unregister receivers
     */
    @Override
    protected void onDestroy() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Mirrors onCreate by detaching both listeners and the local receiver that it
                // added.
                ServiceLocator.getBookingManager().removeSwitchListener(MiniAppCardProvider.this);
                ServiceLocator.getNotificationManager().removeSuggestionListener(MiniAppCardProvider.this);
                unregisterActionReceiver();
            }
        });
    }

    // update history app icon and names when network changed
    @Override
    public void onBoolChanged(boolean isConnected) {
        // Acts only on a true value while needUpdateIcon is set, which applyCardInfo does when the
        // card was last applied without network. The flag is cleared first, so repeated true
        // values cause a single refresh.
        if (isConnected && needUpdateIcon) {
            needUpdateIcon = false;
            Log.i(TAG, "onNetworkChanged update app icon");
            refreshCardInfo();

            // Recommendations are re-fetched here only when the cached recommend list is empty.
            if (shouldLoadRecommendApps()) {
                Log.i(TAG, "onNetworkChanged loadRecommendQuickApps");
                loadRecommendQuickApps();
            }
        }
    }

    // refresh card when the direct service package changes
    @Override
    public void onSuggestion(String pkgName, String content, int remindId) {
        // Only one fixed package name triggers a full rebuild; content and remindId are not used.
        if ("com.meizu.flyme.directservice".equals(pkgName)) {
            Log.i(TAG, "directservice pkg changed");
            refreshCardInfo();
        }
    }

    private void showOrUpdateCard(RemoteViews contentView, boolean isPartial) {
        // With no card yet, a new card is added even when the content is partial, and its id is
        // kept for later partial or full updates.
        if (cardId <= 0) {
            cardId = addCard(contentView, 0L, 0L, 4);
        } else if (isPartial) {
            updateCardPartial(cardId, contentView);
        } else {
            updateCard(cardId, contentView);
        }
    }

    private void removeShownCard() {
        // Clearing cardId makes the next applied content add a new card instead of updating the
        // removed one.
        if (cardId > 0) {
            AssistantLog.debug(TAG, "removeCard");
            removeCard(cardId);
            cardId = 0;
        }
    }

    private void registerActionReceiver() {
        // Registers once for the five local actions handled by ActionReceiver;
        // LocalBroadcastManager only delivers broadcasts sent within this process.
        if(actionReceiver == null) {
            actionReceiver = new ActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.meizu.assistant.action.ACTION_MINI_APP_DELETE_HISTORY");
            filter.addAction("com.meizu.assistant.action.ACTION_RECOMMEND_MINI_APP_SWITCH");
            filter.addAction("com.meizu.assistant.action.ACTION_MINI_APP_ICON_INFO_LOADED");
            filter.addAction("com.meizu.assistant.action.ACTION_RECOMMEND_MINI_APP_LOADED");
            filter.addAction("com.meizu.assistant.action.ACTION_MINI_APP_CARD_EXPOSED");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, filter);
        }
    }

    private void unregisterActionReceiver() {
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    // generate card data and update card View
    private void refreshCardInfo() {
        // Full rebuild: loadShownInfo(true) builds the history and recommend parts together, and
        // the non-partial CardInfo makes showOrUpdateCard call updateCard once a card exists.
        RxJavaUtil.postRunOnSingleObserveOnCard(
                new Func1<Integer, CardInfo>() {
                    @Override
                    public CardInfo call(Integer integer) {
                        return loadShownInfo(true);
                    }
                }, new Action1<CardInfo>() {
                    @Override
                    public void call(CardInfo cardInfo) {
                        applyCardInfo(cardInfo);
                    }
                });
    }

    private void loadRecommendQuickApps() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer o) {
                long currentTimestamp = System.currentTimeMillis();
                MiniAppCache miniAppCache = ServiceLocator.getDataService().miniAppCache;
                //prevent load too frequently within 10 min
                final boolean isExpired = Math.abs(currentTimestamp - miniAppCache.getLastQueryRecommendTime()) > 10 * 60 * 1000;

                // Proceeds when the last query is older than ten minutes or the cached recommend
                // list is empty. The timestamp is stored only when the network is available and
                // the request is actually made, so an offline attempt does not delay the next one.
                if (isExpired || shouldLoadRecommendApps()) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        Log.d(TAG, "loadRecommendQuickApps really");
                        miniAppCache.setLastQueryRecommendTime(currentTimestamp);
                        // Refreshes the manager before asking it to load the recommended apps.
                        MiniAppManager miniAppManager = MiniAppManager.getInstance((Application) getContext().getApplicationContext());
                        miniAppManager.refresh();
                        miniAppManager.loadRecommendApps();

                    }
                }
            }
        });
    }

    private boolean shouldLoadRecommendApps() {
        return ServiceLocator.getDataService().miniAppCache.isRecommendListEmpty();
    }

    // generate card data and update card View
    private void loadRecommendCard() {
        // Rebuilds only the recommend part, advancing the rotation index through loadSelectedApps,
        // and applies it as a partial update.
        RxJavaUtil.postRunOnSingleObserveOnCard(
                new Func1<Integer, CardInfo>() {
                    @Override
                    public CardInfo call(Integer integer) {
                        List<MiniAppBean> selectedApps = loadSelectedApps();
                        final RemoteViews contentView = MiniAppCardViews.buildRecommendView(getContext(), selectedApps);
                        return new CardInfo(contentView, true);
                    }
                }, new Action1<CardInfo>() {
                    @Override
                    public void call(CardInfo cardInfo) {
                        applyCardInfo(cardInfo);
                    }
                });
    }

    // load data and generate card View, update icons for missing
    private CardInfo loadShownInfo(boolean loadAppIfNoIcons) {
        Log.d(TAG, "loadMiniAppShownInfo needRequestNet:" + loadAppIfNoIcons);
        // This local list shadows the field, but loadHistoryApps still replaces the field's
        // contents as a side effect.
        final List<MiniAppBean> historyApps = loadHistoryApps(loadAppIfNoIcons);
        final List<MiniAppBean> selectedApps = loadSelectedApps();

        final RemoteViews contentView = MiniAppCardViews.buildCard(getContext(), historyApps, selectedApps);
        return new CardInfo(contentView, false);
    }

    // generate card data and update partial card View of history apps
    private void updateHistoryApp(final boolean loadAppIfNoIcons) {
        RxJavaUtil.postRunOnSingleObserveOnCard(
                new Func1<Integer, CardInfo>() {
                    @Override
                    public CardInfo call(Integer integer) {
                        Log.d(TAG, "updateHistoryApp");
                        final List<MiniAppBean> apps = loadHistoryApps(loadAppIfNoIcons);
                        final RemoteViews contentView = MiniAppCardViews.buildHistoryView(getContext(), apps);
                        return new CardInfo(contentView, true);
                    }
                }, new Action1<CardInfo>() {
                    @Override
                    public void call(CardInfo cardInfo) {
                        applyCardInfo(cardInfo);
                    }
                });
    }

    // load history apps
    private List<MiniAppBean> loadHistoryApps(boolean loadAppIfNoIcons) {
        // Rows from the DAO are filled from MiniAppCache when it holds an entry with both a
        // package name and an icon URL. Every other package name is queued once, split by
        // isGameApp, for a network fetch.
        final List<MiniAppBean> apps = MiniAppDao.queryMiniApps(getContext());
        List<String> appsToLoad = new ArrayList<>();
        List<String> gamesToLoad = new ArrayList<>();
        // update icon and name from cache, collect apps without cached info
        for (MiniAppBean miniAppBean : apps) {
            String packageName = miniAppBean.getPackageName();
            final MiniAppBean miniAppFromCache = ServiceLocator.getDataService().miniAppCache.getMiniAppBean(packageName);
            if (miniAppFromCache != null && !TextUtils.isEmpty(miniAppFromCache.getPackageName()) &&
                    !TextUtils.isEmpty(miniAppFromCache.getIconUrl())) {
                miniAppBean.setPackageName(miniAppFromCache.getPackageName());
                miniAppBean.setIconUrl(miniAppFromCache.getIconUrl());
                miniAppBean.setAppName(miniAppFromCache.getAppName());
                miniAppBean.setDescription(miniAppFromCache.getDescription());
            } else if (miniAppBean.isGameApp()){
                if(!gamesToLoad.contains(packageName)) {
                    gamesToLoad.add(packageName);
                }
            } else {
                if (!appsToLoad.contains(packageName)) {
                    appsToLoad.add(packageName);
                }
            }
        }

        // The fetch needs the flag, at least one queued name and an available network. The
        // icon-info-loaded broadcast calls updateHistoryApp(false), which rebuilds without asking
        // again.
        if (loadAppIfNoIcons && (appsToLoad.size() > 0 || gamesToLoad.size() > 0) &&
                NetworkUtils.isNetworkAvailable(getContext()))    {
            Log.i(TAG, "no cache icon, load app info from net");
            MiniAppManager.getInstance((Application) getContext().getApplicationContext())
                    .loadAppsAndGames(getContext(), appsToLoad, gamesToLoad, true);
        }

        // filter apps with null icons
        for(Iterator<MiniAppBean> it = apps.iterator(); it.hasNext(); ) {
            // Apps still without an icon URL are dropped, so only entries that have an icon are
            // shown and stored in the field.
            if (TextUtils.isEmpty(it.next().getIconUrl())) {
                it.remove();
            }
        }
        // The field keeps the filtered list, which handleHistoryAppDeleted later edits.
        historyApps.clear();
        historyApps.addAll(apps);
        Reporter.report(TAG, "historyApps:" + ArrayUtil.joinCollection(apps));
        return apps;
    }

    private List<MiniAppBean> loadSelectedApps() {
        // Picks four recommend items starting at the stored index, wrapping to the start of the
        // list, and saves the index after them for the next call. A null list or one with fewer
        // than four items yields an empty list and leaves the index unchanged.
        List<MiniAppBean> selectedApps = new ArrayList<>();
        List<RecommendMiniAppItem> allApps = new ArrayList<>();
        MiniAppCache miniAppCache = ServiceLocator.getDataService().miniAppCache;
        final List<RecommendMiniAppItem> recommendApp = miniAppCache.getRecommendMiniAppItems();
        if (recommendApp != null) {
            int listSize = recommendApp.size();
            // Example: with 6 items and stored index 4, endIndex 8 exceeds 6, so items 4 and 5 are
            // taken, then 4 - (6 - 4) = 2 items from the start, and 2 is stored. From index 0,
            // items 0 to 3 are taken and 4 is stored.
            if (listSize >= 4) {
                int currentIndex = miniAppCache.getLastShowRecommendIndex();
                int endIndex = currentIndex + 4;
                if (endIndex <= listSize) {
                    // subList returns a view backed by the cached list, not a copy.
                    allApps = recommendApp.subList(currentIndex, endIndex);
                } else {
                    // wrap around to the start of the list
                    allApps.addAll(recommendApp.subList(currentIndex, listSize));
                    endIndex = 4 - (listSize - currentIndex);
                    allApps.addAll(recommendApp.subList(0, endIndex));
                }
                AssistantLog.debug(TAG, "currentIndex:" + endIndex);
                miniAppCache.setLastShowRecommendIndex(endIndex);

                for (RecommendMiniAppItem item :  allApps) {
                    selectedApps.add(MiniAppBean.fromSelectAppItemsBean(item));
                }
            }
            Reporter.report(TAG, "selectedApps:" + selectedApps);
        }
        return selectedApps;
    }

    private void applyCardInfo(CardInfo cardInfo) {
        // Support requires the quick app platform to be available and favourites to be supported;
        // without both, the card is removed whatever cardInfo holds.
        final boolean isSupportMiniCard = QuickAppHelper.isQuickAppAvailable(getContext()) &&
                QuickAppHelper.isFavouriteSupported(getContext());
        Reporter.report(TAG, "isSupportMiniCard:" + isSupportMiniCard + ",cardInfo:" + cardInfo);

        if(isSupportMiniCard) {
            // Recorded on every supported apply, so onBoolChanged refreshes once after content was
            // built while offline.
            needUpdateIcon = !NetworkUtils.isNetworkAvailable(getContext());
            Log.d(TAG, "needUpdateIcon:" + needUpdateIcon);
            if (cardInfo != null) {
                showOrUpdateCard(cardInfo.views, cardInfo.isPartial);
            }
        } else {
            removeShownCard();
        }
    }

    // update history view after app deleted
    private void handleHistoryAppDeleted(final Intent intent) {
        RxJavaUtil.postRunOnSingleObserveOnCard(
                new Func1<Integer, CardInfo>() {
                    @Override
                    public CardInfo call(Integer integer) {
                        final String pkgName = intent.getStringExtra("pkgName");
                        final String appName = intent.getStringExtra("appName");
                        final int menuType = intent.getIntExtra("menuType", -1);
                        AssistantLog.debug(TAG, "handleHistoryAppDeleted: " + appName);

                        // Only menuType 2 deletes the row from the DAO. Any other value, including
                        // the -1 default, only removes the entry from the shown list and reports
                        // the click.
                        if(2 == menuType) {
                            MiniAppDao.deleteAppHistory(getContext(), pkgName);
                        }

                        // Removes just the first entry with a matching package name.
                        for (Iterator<MiniAppBean> iterator = historyApps.iterator(); iterator.hasNext(); ) {
                            MiniAppBean bean = iterator.next();
                            if (TextUtils.equals(bean.getPackageName(), pkgName)) {
                                iterator.remove();
                                break;
                            }
                        }
                        UsageStatics.getInstance().reportQuickAppMenuClick(String.valueOf(menuType), appName);

                        // The view is built from the edited field and the deleted package name,
                        // then applied as a partial update.
                        final RemoteViews contentView = MiniAppCardViews.buildHistoryViewWithDelete(getContext(), historyApps, pkgName);
                        return new CardInfo(contentView, true);
                    }
                }, new Action1<CardInfo>() {
                    @Override
                    public void call(CardInfo cardInfo) {
                        applyCardInfo(cardInfo);
                    }
                });
    }

    /**
     * Carries the built RemoteViews and whether an existing card gets updateCardPartial rather
     * than updateCard; toString leaves the views out.
     */
    private final static class CardInfo {
        final RemoteViews views;
        final boolean isPartial;

        CardInfo(RemoteViews contentView, boolean partial) {
            views = contentView;
            isPartial = partial;
        }

        @Override
        public String toString() {
            return "CardInfo{" +
                    "isPartial=" + isPartial +
                    '}';
        }
    }

    private final class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Intents without an action are ignored before posting, because a switch on a null
            // String throws NullPointerException.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            AssistantLog.debug(TAG, "action:" + intent.getAction());
            // Handling is posted rather than run inside onReceive, and each case itself posts
            // further work.
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    switch (intent.getAction()) {
                        case "com.meizu.assistant.action.ACTION_MINI_APP_DELETE_HISTORY":
                            // delete history app and update history view
                            handleHistoryAppDeleted(intent);
                            break;
                        // A switch of recommendations and a completed recommend load both rebuild
                        // only the recommend part.
                        case "com.meizu.assistant.action.ACTION_RECOMMEND_MINI_APP_SWITCH":
                        case "com.meizu.assistant.action.ACTION_RECOMMEND_MINI_APP_LOADED":
                            // update recommend app view
                            loadRecommendCard();
                            break;
                        case "com.meizu.assistant.action.ACTION_MINI_APP_ICON_INFO_LOADED":
                            // update view after app info updated, to show icon
                            updateHistoryApp(false);
                            break;
                        case "com.meizu.assistant.action.ACTION_MINI_APP_CARD_EXPOSED":
                            // report last quick app card exposure state
                            UsageStatics.getInstance().reportMiniAppCardExpose(MiniAppCardViews.lastCardState);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
