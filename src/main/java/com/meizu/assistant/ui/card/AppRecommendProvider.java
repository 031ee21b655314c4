/*
 * Shows an app-recommendation card built from the ad list held by AppRecommendManager. When no ads
 * are available it falls back to a status view or removes the card. Lifecycle callbacks post their
 * work through RxJavaUtil. onCreate renders current or restored ads, then registers a broadcast
 * receiver, a switch callback and a manager callback; onDestroy clears the manager and unregisters
 * them. All rendering goes through updateCard, which adds the card once and then updates it by the
 * stored cardViewId. Refreshes are throttled by an exposure timestamp in the data service's
 * recommendCache, checked against a ten-minute window.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.remote.data.AdBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.cardmanager.AppRecommendManager;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public final class AppRecommendProvider extends CardProvider {
    private static final String TAG = "AppRecommendProvider";
    /**
     * Created on first registration and set back to null on unregister, so a repeated register or
     * unregister call does nothing.
     */
    private DownloadSwitchReceiver downloadReceiver;
    /**
     * Id returned by addCard; zero or less means no card is on screen. removeCard resets it to
     * zero, so the next full update adds a new card.
     */
    private int cardViewId;
    /**
     * Set by onShow and cleared by onHide; the switch callback only refreshes while this is true.
     */
    private boolean visible2;
    private NetworkChangeListener networkListener;
    /**
     * Set when the no-ad view was built without network, so the next switch-on event requests ads
     * even if the manager holds some by then.
     */
    private boolean waitingForData;
    /**
     * Guards against installing a second manager callback when onCreate runs again.
     */
    private AppRecommendManager.AppRecommendCallback adListener;

    @Override
    protected void onCreate(Context context) {

        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                onResume();

                // Ads already held by the manager are shown directly and no request is sent. Only
                // the empty case restores, stamps the exposure time and asks for fresh ads.
                List<AdBean> adBeans = AppRecommendManager.getInstance(getContext()).getAdBeans();
                boolean adDataReady = adBeans.size() > 0;
                if (adDataReady) {
                    AssistantLog.debug(TAG, "load real AdData");
                    showAds(adBeans);
                } else {
                    // After restore() the list is read again. If it is still null or empty the
                    // status view is shown; otherwise those ads are shown while fresh ones are
                    // requested.
                    AppRecommendManager.getInstance(getContext()).restore();
                    List<AdBean> caches = AppRecommendManager.getInstance(getContext()).getAdBeans();
                    if (caches == null || caches.size() <= 0) {
                        showNoAdView();
                    } else {
                        AssistantLog.debug(TAG, "loadCacheData");
                        showAds(caches);
                    }
                    // Stamping the exposure time before requesting means refreshIfExpired, called
                    // from onStart and onShow, sends no further request for the next ten minutes.
                    ServiceLocator.getDataService().recommendCache.setCardExposeTime(System.currentTimeMillis());
                    refreshAds();
                }
                // Each register method skips its work when its field is already set, so running
                // this block again adds no second receiver or listener.
                registerDownloadReceiver();
                registerNetworkListener();
                registerAdListener();
            }
        });
    }


    /**
     * Returns nothing to the caller; the card is redrawn only when the manager calls back the
     * adListener installed by registerAdListener.
     */
    private void refreshAds() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                AppRecommendManager.getInstance(getContext()).requestAds();
            }
        });
    }

    /**
     * The first function builds the full app-list views and the second passes them to updateCard
     * as a full update, which adds the card if none exists yet.
     */
    private void showAds(final List<AdBean> adBeans) {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                return AppRecommendCard.buildAppList(getContext(), adBeans);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                updateCard(views, false);
            }
        });
    }

    /**
     * Building the view also records the network state. Offline sets waitingForData so the switch
     * callback will retry; online clears it. The same flag picks which status view is built.
     */
    private void showNoAdView() {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                AssistantLog.debug(TAG, "update no data view");
                boolean hasNetwork = NetworkUtils.isNetworkAvailable(getContext());
                waitingForData = !hasNetwork;
                return AppRecommendCard.buildStatusView(getContext(), hasNetwork);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                updateCard(views, false);
            }
        });
    }

    /**
     * Runs when the manager reports a change. With ads still held, null is returned and the action
     * skips it. Without ads, offline shows the status view and online removes the card.
     */
    private void showFallbackAd() {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                if (!hasCachedAds()) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return AppRecommendCard.buildStatusView(getContext(), false);
                    } else {
                        removeCard();
                    }
                }
                return null;
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                if (views != null) {
                    updateCard(views, false);
                }
            }
        });
    }

    /**
     * True only for a non-null, non-empty list from the manager.
     */
    private boolean hasCachedAds() {
        List<AdBean> activeAds = AppRecommendManager.getInstance(getContext()).getAdBeans();
        return (activeAds != null && activeAds.size() > 0);
    }

    @Override
    protected void onStart() {
        // On start, ads are requested only when nothing is held, and even then only if the
        // ten-minute exposure window has passed.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (!hasCachedAds()) {
                    Log.d(TAG, "onEnterPage no cache, request ad");
                    refreshIfExpired();
                }
            }
        });
    }

    @Override
    protected void onShow() {
        visible2 = true;
        // Unlike onStart, this refreshes whenever the window has passed, whether or not ads are
        // held.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshIfExpired();
            }
        });
    }

    /**
     * Example: last exposure at t and now t+9 min gives 540000 ms, below 600000, so nothing
     * happens. At t+11 min it gives 660000, so the time is stamped and ads are requested. Math.abs
     * makes a stored time in the future count the same way once the gap reaches ten minutes.
     */
    private void refreshIfExpired() {
        long lastTime = ServiceLocator.getDataService().recommendCache.getCardExposeTime();
        long thisTime = System.currentTimeMillis();
        long interval = Math.abs(lastTime - thisTime);
        if (interval >= 10 * 60 * 1000) {
            Log.d(TAG, "exposed time reached, load data");
            // Stamping before the request keeps onStart and onShow, which both call this method,
            // from sending two requests in one window.
            ServiceLocator.getDataService().recommendCache.setCardExposeTime(thisTime);
            refreshAds();
        }
    }

    @Override
    protected void onHide() {
        visible2 = false;
    }

    @Override
    protected void onDestroy() {
        onPause();

        // Clears the manager's state and detaches all three listeners in one posted task.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                AppRecommendManager.getInstance(getContext()).clearAll();
                unregisterDownloadReceiver();
                unregisterNetworkListener();
                clearAdListener();
            }
        });
    }

    /**
     * When any bit of the mask is set in configChanges, the card is removed and rebuilt from the
     * manager's current ads. Because removeCard zeroes cardViewId, showAds then adds a fresh card.
     * If no ads are held, the card stays removed. Both branches return true.
     */
    @Override
    protected boolean isConfigChangeRelevant(Configuration localConfiguration,
                                             Configuration newConfig, int configChanges) {
        // 字体缩放、屏幕密度、UI模式、区域设置
        if ((0x40001204 & configChanges) != 0) {
            //重新生成view
            removeCard();
            List<AdBean> list = AppRecommendManager.getInstance(getContext()).getAdBeans();
            if (list != null && list.size() > 0) {
                showAds(list);
            }
            return true;
        }
        return true;
    }

    /**
     * Listens only for the download-app-switch action; the receiver is created and registered once
     * until unregisterDownloadReceiver clears the field.
     */
    private void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadSwitchReceiver();
            final IntentFilter filter = new IntentFilter("com.meizu.assistant.action.ACTION_DOWNLOAD_APP_SWITCH");
            getContext().registerReceiver(downloadReceiver, filter);
        }
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            getContext().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * The callback is added to the switch manager returned by ServiceLocator.getBookingManager,
     * and only once while the field is set.
     */
    private void registerNetworkListener() {
        if (networkListener == null) {
            networkListener = new NetworkChangeListener();
            ServiceLocator.getBookingManager().addSwitchListener(networkListener);
        }
    }

    private void unregisterNetworkListener() {
        if (networkListener != null) {
            ServiceLocator.getBookingManager().removeSwitchListener(networkListener);
            networkListener = null;
        }
    }

    private void registerAdListener() {
        if (adListener == null) {
            // A non-empty list redraws the whole card and an empty list is only logged. onChanged
            // falls back through showFallbackAd, and onAdUpdated applies a partial download-state
            // update for one ad.
            adListener = new AppRecommendManager.AppRecommendCallback() {

                @Override
                public void onAdsUpdated(List<AdBean> newAds) {
                    if (newAds != null && newAds.size() > 0) {
                        showAds(newAds);
                        Log.i(TAG, "广告加载成功：" + newAds.size());
                    } else {
                        Log.i(TAG, "广告加载成功但返回的是一个空数组");
                    }
                }

                @Override
                public void onChanged() {
                    // no cache: show the status view when offline, otherwise remove the card
                    showFallbackAd();
                }

                @Override
                public void onAdUpdated(AdBean bean) {
                    updateDownloadState(bean);
                }
            };
            AppRecommendManager.getInstance(getContext()).setListener(adListener);
        }
    }

    private void clearAdListener() {
        AppRecommendManager.getInstance(getContext()).setListener(null);
    }

    /**
     * Builds views for a single ad's install state and applies them as a partial update.
     */
    private void updateDownloadState(final AdBean bean) {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                AssistantLog.debug(TAG, "updateItemAppDownloadState");
                return AppRecommendCard.buildInstallUpdate(getContext(), bean);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                // Partial update changes only the download state; if no card exists yet, these
                // views are dropped.
                if (cardViewId > 0) {
                    updateCard(views, true);
                }
            }
        });
    }

    /**
     * Ignores switch-off events and events while the card is hidden. When on and visible, it
     * requests ads if the no-ad view was built offline or the manager has no ads. It clears
     * waitingForData first, so a repeated event cannot re-request on that flag alone.
     */
    private final class NetworkChangeListener implements SwitchManager.BoolCallback {

        @Override
        public void onBoolChanged(boolean on) {
            //第一次网络有问题，没有获取到广告数据时，才会在配置了联网时从网络加载
            if (!on || !visible2) {
                return;
            }
            if (waitingForData
                    || !AppRecommendManager.getInstance(getContext()).hasAds()) {  // 如果没有广告
                waitingForData = false;
                Log.i(TAG, "onNetworkChanged");
                refreshAds();
            }
        }
    }

    /**
     * The first call adds the card with no second views and zero for both longs, and stores the
     * returned id. Later calls update that card either partially or fully.
     */
    private void updateCard(RemoteViews views, boolean partial) {
        if (cardViewId <= 0) {
            cardViewId = addCard(views, null, 0L, 0L);
        } else {
            if (partial) {
                updateCardPartial(cardViewId, views);
            } else {
                updateCard(cardViewId, views);
            }
        }
    }

    /**
     * Removes only when an id is held and then zeroes it, so a second call does nothing.
     */
    private void removeCard() {
        if (cardViewId > 0) {
            removeCard(cardViewId);
            cardViewId = 0;
        }
    }

    /**
     * Handles only the download-app-switch action; a null intent or any other action is ignored.
     * The refresh is posted through RxJavaUtil rather than run inside onReceive.
     */
    private final class DownloadSwitchReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, final Intent intent) {
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if (intent != null && intent.getAction() != null) {
                        switch (intent.getAction()) {
                            case "com.meizu.assistant.action.ACTION_DOWNLOAD_APP_SWITCH":
                                Log.d(TAG, "switch app");
                                refreshAds();
                                break;
                        }
                    }
                }
            });
        }
    }

}
