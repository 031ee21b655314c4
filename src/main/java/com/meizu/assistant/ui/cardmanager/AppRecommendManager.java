/*
 * Keeps one shared list of download-style ad entries for the recommendation card. restore() fills
 * it from RecommendCache. requestAds() replaces it with a fresh ad-SDK result and writes that
 * result back to the cache, while the UI reads it through getAdBeans() and hasAds() and reports
 * clicks and exposures by uuid. SDK results and download-state changes are applied on tasks posted
 * through RxJavaUtil.postRunOnSingleThreadDefault, then pushed to the single AppRecommendCallback
 * set by setListener. getInstance must be called before anything else, because init is what sets
 * the context and the cache.
 */
package com.meizu.assistant.ui.cardmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.AdReportCallback;
import com.meizu.advertise.api.AdResponse;
import com.meizu.advertise.api.AdSlotParams;
import com.meizu.advertise.api.AdStatus;
import com.meizu.advertise.api.DataChangedListener;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.RecommendCache;
import com.meizu.assistant.remote.data.AdBean;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.MeizuAdData;
import com.meizu.assistant.ui.util.AdBeanConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * Singleton that holds the current recommended-ad list, mirrors it into RecommendCache, and keeps
 * at most one AdInstallCallback per getDownloadPackageName() key across refreshes, so download-state events are not
 * delivered twice.
 */
public class AppRecommendManager {
    /**
     * Context from the first getInstance call. It is used for the network check, SDK init and
     * clicks, and for starting detail activities.
     */
    private Context appContext;
    /**
     * Order matters: findHolder reports an entry's index in this list. An entry whose adData is
     * null is treated as adBean-only by hasAds and by the click handlers.
     */
    private final List<MeizuAdData> adDataList = new ArrayList<>();;
    private RecommendCache adCache;
    /**
     * Handle of the latest requestAd call; clearAll cancels it and drops the reference.
     */
    private AdResponse adRequest;
    /**
     * Set true before the SDK request and cleared by handleAds or notifyLoadFinished; while it is
     * true, requestAds returns without starting another request.
     */
    private boolean requesting;
    private AppRecommendCallback listener;
    /**
     * Keyed by download package name; each value is the AdInstallCallback attached to every AdData
     * of that package.
     */
    private final Map<String, DataChangedListener> installCallbacks = new HashMap<>();

    public interface AppRecommendCallback {
        void onChanged();
        void onAdUpdated(AdBean adBean);
        void onAdsUpdated(List<AdBean> adDataList);
    }

    /**
     * Pairs an entry with its index in adDataList at the moment findHolder ran; the index goes
     * stale after the next refresh.
     */
    public static class AdHolder {
        public final MeizuAdData data;
        public final int position;

        public AdHolder(MeizuAdData d, int p) {
            data = d;
            position = p;
        }
    }

    /**
     * The singleton holds a Context for the life of the process, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppRecommendManager instance;

    /**
     * Synchronized so only one instance is ever built; the context from the first call is kept,
     * and contexts passed later are ignored.
     */
    public static synchronized AppRecommendManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppRecommendManager();
            instance.init(context);
        }

        return instance;
    }

    /**
     * Runs once, from getInstance: it binds the cache from ServiceLocator and initializes the ad
     * SDK before any request can be made.
     */
    private void init(Context context) {
        appContext = context;
        adCache = ServiceLocator.getDataService().recommendCache;

        Log.i("AppRecommendManager", "init AppRecommendManager");
        AdManager.init(appContext, "YOUR_AD_APP_ID", true);
    }

    public void restore() {
        loadCachedAds();
    }

    /**
     * A null cache result leaves adDataList untouched, while an empty one clears it. The new list
     * is built before the swap, so a failure while converting leaves the old entries in place.
     * Listeners and installCallbacks are not touched here.
     */
    private void loadCachedAds() {
        List<AdBean> cacheAdDataList = adCache.getLastCacheAdData();
        if( cacheAdDataList == null ) {
            return;
        }

        Reporter.report("AppRecommendManager", "cache ad data:" + ArrayUtil.joinCollection(cacheAdDataList));
        List<MeizuAdData> tmpAdDataList = new ArrayList<>();
        for(AdBean adBean : cacheAdDataList) {
            MeizuAdData data = MeizuAdData.buildCacheAdData(adBean);
            tmpAdDataList.add(data);
        }

        adDataList.clear();
        adDataList.addAll(tmpAdDataList);
    }

    public void setListener(AppRecommendCallback listener) {
        this.listener = listener;
    }

    private void notifyAdUpdated(AdBean adData) {
        if( listener != null ) {
            listener.onAdUpdated(adData);
        }
    }

    private void notifyAdsUpdated(List<AdBean> adDataList) {
        if( listener != null ) {
            listener.onAdsUpdated(adDataList);
        }
    }

    private void notifyChanged() {
        if( listener != null ) {
            listener.onChanged();
        }
    }

    /**
     * Empties the per-package callback map, so the next handleAds creates new callbacks, and
     * cancels any pending request; adDataList itself is kept.
     */
    public void clearAll() {
        installCallbacks.clear();
        cancelRequest();
    }

    private void cancelRequest() {
        if (adRequest != null) {
            adRequest.cancel();
            adRequest = null;
        }
    }

    /**
     * Looks only at the first entry: a list restored from cache whose first entry has no adData
     * reports false even if it has items.
     */
    public boolean hasAds() {
        return adDataList != null && adDataList.size() > 0 && adDataList.get(0).adData != null;
    }

    /**
     * Returns a new list on each call, in adDataList order; an element is null wherever an entry's
     * adBean is null.
     */
    public List<AdBean> getAdBeans() {
        List<AdBean> beans = new ArrayList<>();
        for(MeizuAdData adData : adDataList) {
            beans.add(adData.adBean);
        }
        return beans;
    }

    /**
     * With no network, or with a request already in flight, this returns without any listener
     * callback.
     */
    public void requestAds() {
        if( !NetworkUtils.isNetworkAvailable(appContext) ) {
            return;
        }

        if (requesting) {
            return;
        }

        requesting = true;
        Log.d("AppRecommendManager", "requestAdData");

        AdSlotParams adSlotParams = new AdSlotParams();
        adSlotParams.setCodeId("YOUR_AD_SLOT_ID");
        adSlotParams.setTimeout(-1);
        // SDK callbacks may arrive on any thread, so each path reposts its work through RxJavaUtil
        // before touching shared state.
        adRequest = AdManager.getAdDataLoader().requestAd(adSlotParams, new AdReportCallback() {
            @Override
            public void setItems(final AdData[] items) {
                RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        handleAds(items);
                    }
                });
            }

            @Override
            public void setDuration(long duration) {
                // This path and setReportId both end the request the same way: they clear the flag
                // and fire onChanged, keeping the current list.
                AssistantLog.debug("AppRecommendManager", "没有广告：code =  " + duration);
                notifyLoadFinished();
            }

            @Override
            public void setReportId(String reportId) {
                AssistantLog.debug("AppRecommendManager", "拉取广告失败： msg = " + reportId);
                notifyLoadFinished();
            }

            // Posts the flag reset and onChanged on the same path as handleAds, so they are not
            // applied out of order with a pending result.
            private void notifyLoadFinished() {
                RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        requesting = false;
                        notifyChanged();
                    }
                });
            }

            private void handleAds(AdData[] arrayOfAdData) {
                requesting = false;
                // A null or empty result keeps the previous list and cache and only signals
                // onChanged. A non-empty result whose entries are all filtered out replaces the
                // list, and saves the cache, as empty.
                if (arrayOfAdData != null && arrayOfAdData.length > 0) {
                    AssistantLog.debug("AppRecommendManager", "返回成功广告 size 为:" + arrayOfAdData.length);
                    List<MeizuAdData> tmpAdDataList = new ArrayList<>();
                    List<AdBean> cacheAdDataList = new ArrayList<>();
                    // Two entries with the same package in one response share one callback, and
                    // both copy state from the same old entry.
                    for (AdData adData : arrayOfAdData) {
                        // Entries that are null, fail isDownloadStyle(), or have an empty getDownloadPackageName() are dropped from
                        // both the list and the cache.
                        if (adData != null && adData.isDownloadStyle() && !TextUtils.isEmpty(adData.getDownloadPackageName())) {
                            // 缓存数据
                            MeizuAdData data = MeizuAdData.buildMeizuAdData(adData);
                            tmpAdDataList.add(data);
                            cacheAdDataList.add(data.adBean);

                            //时刻保证只有一个监听
                            if (installCallbacks.get(adData.getDownloadPackageName()) == null) {
                                AdInstallCallback installCallback = new AdInstallCallback(adData.getDownloadPackageName());
                                installCallbacks.put(adData.getDownloadPackageName(), installCallback);
                                data.adData.addDataChangedListener(installCallback);
                            } else {
                                data.adData.addDataChangedListener(installCallbacks.get(adData.getDownloadPackageName()));
                                // Example: the old list holds package A in DOWNLOAD_PROGRESS at
                                // 40. A new A entry reuses A's callback and takes status and
                                // progress 40, so the next status event compares against 40 and
                                // does not fire again for an unchanged state.
                                MeizuAdData oldAdData = findAdData(adData.getDownloadPackageName());
                                if (oldAdData != null) {
                                    data.downloadStatus = oldAdData.downloadStatus;
                                    data.downloadProgress = oldAdData.downloadProgress;
                                }
                            }
                        }
                    }

                    // This must run after the loop above, because findAdData reads the old
                    // adDataList to carry download state over. Each old entry's callback is
                    // detached, and its map entry removed unless the key is still in the new list.
                    for (MeizuAdData data : adDataList) {
                        // Old entries with null adData, such as adBean-only entries, have no
                        // listener to detach and are skipped.
                        if (data != null && data.adData != null) {
                            String key = data.adData.getDownloadPackageName();
                            DataChangedListener listener = installCallbacks.get(key);
                            // Detaches from the old AdData object only; the new AdData for the
                            // same key stays attached to that listener.
                            data.adData.removeDataChangedListener(listener);
                            boolean kept = false;
                            for (MeizuAdData newData : tmpAdDataList) {
                                if (TextUtils.equals(newData.adData.getDownloadPackageName(), key)) {
                                    kept = true;
                                }
                            }
                            if (!kept) {
                                installCallbacks.remove(key);
                            }
                        }
                    }

                    // 更新全局广告变量
                    adDataList.clear();
                    // The list is replaced only after the old callbacks are cleaned up, since that
                    // cleanup iterates the old entries.
                    adDataList.addAll(tmpAdDataList);

                    // 保存到缓存等
                    adCache.saveLastCacheAdData(cacheAdDataList);
                    // The cache is written before the listener hears of it, so a listener that
                    // reads the cache sees the new data.
                    notifyAdsUpdated(cacheAdDataList);
                } else {
                    AssistantLog.debug("AppRecommendManager", "返回成功广告 size 为0");
                    notifyLoadFinished();
                }
            }
        });
    }

    /**
     * Scans the whole list and returns the last match, or null if no entry with live adData has
     * that package name.
     */
    private MeizuAdData findAdData(String downloadPackageName){
        MeizuAdData adData = null;
        for( MeizuAdData data : adDataList ) {
            if( data != null && data.adData != null && TextUtils.equals(data.adData.getDownloadPackageName(), downloadPackageName)) {
                adData = data;
            }
        }

        return adData;
    }

    /**
     * Returns the first entry whose uuid matches, together with its position, or null when none
     * does.
     */
    private AdHolder findHolder(String uuid) {
        int index = 0;
        for( MeizuAdData data : adDataList ) {
            if (TextUtils.equals(data.uuid, uuid)) {
                return new AdHolder(data, index);
            }
            ++ index;
        }

        return null;
    }

    /**
     * A live SDK entry gets the SDK click; an adBean-only entry opens the app detail page for its
     * package instead.
     */
    public void onAdItemClick(String uuid) {
        AppRecommendManager.AdHolder uiadData = findHolder(uuid);
        if (uiadData == null) {
            return;
        }

        MeizuAdData de = uiadData.data;
        if (de == null) {
            return;
        }

        if (de.adData != null) {
            de.adData.onAdClick(appContext);
        } else if( de.adBean != null ) {
            Log.d("AppRecommendManager", "onDownloadAppItemClick");
            Intent  intent = ActivityJump.createAppDetailIntent(appContext, de.adBean.downloadPackageName);
            // appContext need not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }

        // Reported whenever a non-null entry matches, even if it has neither adData nor adBean.
        UsageStatics.getInstance().reportRecommendDetailClick();
    }

    /**
     * Only entries with live adData report exposure; adBean-only entries are ignored.
     */
    public void onAdExposed( String uuid ) {
        Log.d("AppRecommendManager", "exposeAppRecommendItem");
        AppRecommendManager.AdHolder uiadData = findHolder(uuid);
        if (uiadData == null) {
            return;
        }

        MeizuAdData de = uiadData.data;
        if (de == null) {
            return;
        }

        if( de.adData != null) {
            Log.i("AppRecommendManager", "adData exposure");
            de.adData.onExposed();
        }
    }

    /**
     * Mirrors onAdItemClick but calls the SDK button handler and reports a download click.
     */
    public void onAdInstallClick(String uuid) {
        Log.d("AppRecommendManager", "onAdInstallBtnClick id:" + uuid);
        AppRecommendManager.AdHolder uiadData = findHolder(uuid);
        if (uiadData == null) {
            Log.w("AppRecommendManager", "onAdInstallBtnClick holder is null");
            return;
        }

        MeizuAdData de = uiadData.data;
        if (de == null) {
            Log.w("AppRecommendManager", "onAdInstallBtnClick bean is null");
            return;
        }

        if (de.adData != null) {
            de.adData.onButtonClick(appContext);
        } else if(de.adBean != null) {
            Log.d("AppRecommendManager", "onAdInstallBtnClick jump");
            Intent  intent = ActivityJump.createAppDetailIntent(appContext, de.adBean.downloadPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }

        UsageStatics.getInstance().reportRecommendDownloadClick();
    }

    /**
     * The entry is looked up by package name when the task runs, not when the event fires, so
     * events for a package already dropped by a refresh are ignored.
     */
    private void onAdStatusChanged(String packageName) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                MeizuAdData data = findAdData( packageName );
                if( data == null ) {
                    return;
                }

                AdStatus.DownloadStatus lastStatus = data.downloadStatus;
                int lastProgress = data.downloadProgress;
                final String uuid = data.uuid;
                final AdData adData = data.adData;
                AdStatus.DownloadStatus downloadStatus = adData.getStatus();
                Reporter.report("AppRecommendManager", "download status:" + downloadStatus + ",mLastStatus:" + lastStatus);
                // Example: last DOWNLOAD_PROGRESS and now DOWNLOAD_PROGRESS passes this check. Two
                // identical non-progress states stop here with no update.
                if (downloadStatus == lastStatus && downloadStatus
                        != AdStatus.DownloadStatus.DOWNLOAD_PROGRESS) {
                    return;
                }

                data.downloadStatus = downloadStatus;
                boolean shouldUpdate = true;
                // Progress is stored only in the progress state. Example: last 40 and now 40
                // stores the value without notifying, while 41 notifies.
                if (downloadStatus == AdStatus.DownloadStatus.DOWNLOAD_PROGRESS) {
                    int currentProgress = adData.getDownloadProgress();
                    shouldUpdate = lastProgress != currentProgress;
                    data.downloadProgress = currentProgress;
                }

                if( shouldUpdate ) {
                    Log.d("AppRecommendManager", "notify ad install state Changed");
                    // The bean carries the entry's uuid so the UI can match the update to its
                    // card.
                    AdBean adBean = AdBeanConverter.toAdBean(adData, uuid);
                    notifyAdUpdated(adBean);
                }
            }
        });
    }

    /**
     * One instance per getDownloadPackageName() key. It forwards only the key, so the current entry is looked up again
     * at event time.
     */
    private class AdInstallCallback implements DataChangedListener {
        /**
         * Holds the download package name the callback was created for, and passes it on
         * unchanged.
         */
        private final String adId;

        public AdInstallCallback(String adId) {
            this.adId = adId;
        }

        @Override
        public void onChanged() {
            onAdStatusChanged(adId);
        }
    }
}
