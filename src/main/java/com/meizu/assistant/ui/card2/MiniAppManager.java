/*
 * Fetches mini app and mini game metadata from the quick app SDK, stores it in the shared
 * MiniAppCache, and warms an image cache with each icon. It then tells the app about new data
 * through local broadcasts. Queries start from callers (explicit package lists, a single app, or
 * the server's recommend list) and from the HOUR26_ELAPSED local broadcast, which reruns the top
 * list query. SDK callbacks hand their results to helpers that move the saving and icon loading
 * onto WorkerScheduler.io. One process-wide instance holds the Application and the cache handle,
 * and registers its receiver once, in the constructor.
 */
package com.meizu.assistant.ui.card2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.MiniAppCache;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.RecommendMiniApp;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.ImageLoader;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.flyme.quickappsdk.QuickAppHelper;
import com.meizu.flyme.quickappsdk.callback.ApiCallback;
import com.meizu.flyme.quickappsdk.data.QuickAppBean;
import com.meizu.flyme.quickappsdk.data.QuickGameBean;
import com.meizu.flyme.quickappsdk.directservice.DeviceInfo;
import com.meizu.flyme.quickcardsdk.internal.SignUtils;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public final class MiniAppManager {
    private static final String TAG = "MiniAppManager";

    /**
     * Created once by getInstance and kept for the process; it references the Application, never
     * an activity context.
     */
    @SuppressLint("StaticFieldLeak")
    private static MiniAppManager instance;
    private Application application;
    private MiniAppCache miniAppStore;


    /**
     * Synchronized so two first callers cannot create two instances, each registering its own
     * receiver; the application passed on any later call is ignored.
     */
    public synchronized static MiniAppManager getInstance(Application application) {
        if (instance == null) {
            instance = new MiniAppManager(application);
        }
        return instance;
    }

    private MiniAppManager(Application application) {
        Log.d(TAG, "init");
        this.application = application;
        // The cache handle is taken at construction, so ServiceLocator's data service must already
        // be set up when the first getInstance call happens.
        miniAppStore = ServiceLocator.getDataService().miniAppCache;
        // receiver is set by a field initializer, and those run before the constructor body, so it
        // is already non-null here.
        registerReceiver();
    }

    /**
     * Goes through the same CTA dialog and 26 hour gates as the broadcast path, so frequent calls
     * usually return at once; it asks for 10 entries.
     */
    public void refresh() {
        loadHistoricTopList(application, 10);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meizu.assistant.action.HOUR26_ELAPSED");
        LocalBroadcastManager.getInstance(application).registerReceiver(receiver, filter);
    }

    /**
     * Single-app lookup: on success the bean is saved and its icon cached on WorkerScheduler.io;
     * unlike loadMiniAppInfos, no broadcast is sent, and errors are only logged.
     */
    public void loadMiniAppInfo(final Context context, String packageName) {
        QuickAppHelper.queryQuickApp(context, packageName, new ApiCallback<QuickAppBean>() {
            @Override
            public void onSuccess(final QuickAppBean quickAppBean) {
                Log.d(TAG, "getMiniAppInfo onSuccess");
                Observable.just(quickAppBean).observeOn(WorkerScheduler.io).subscribe(new Action1<QuickAppBean>() {
                    @Override
                    public void call(QuickAppBean arg1) {
                        // A null bean from the SDK is dropped without touching the cache.
                        if (null != arg1) {
                            miniAppStore.saveMiniAppBean(quickAppBean);
                            cacheIcon(context, quickAppBean.getIconUrl());
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                Log.w(TAG, "getMiniAppInfo onFail" + throwable.getMessage());
            }
        });
    }

    /**
     * 加载 26 小时历史活跃卡片可能更新
     */
    private void loadHistoricTopList(final Context context, final int queryTotal) {
        // While CtaUtil says its dialog still has to be shown, no query is made and the stored
        // time is left alone, so the next trigger checks again.
        if (CtaUtil.needShowCtaDialog(context)) {
            return;
        }
        long lastUpdateTime = miniAppStore.getLastTopQueryTime();
        // at most once every 26 hours
        if (Math.abs(System.currentTimeMillis() - lastUpdateTime) < 93600000L) {
            return;
        }
        // Observable.just(0) only carries the call onto WorkerScheduler.io and its value is
        // unused; the second Action1 logs anything thrown while starting the query.
        Observable.just(0).observeOn(WorkerScheduler.io).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer arg1) {
                QuickAppHelper.queryQuickAppsByCategory(context, queryTotal, new ApiCallback<List<QuickAppBean>>() {
                    @Override
                    public void onSuccess(List<QuickAppBean> quickAppBeans) {
                        cacheAppIcons(context, quickAppBeans);
                        // The time is stamped only on success, so a failed query is tried again on
                        // the next refresh or HOUR26_ELAPSED broadcast instead of waiting another
                        // 26 hours.
                        miniAppStore.setLastTopQueryTime(System.currentTimeMillis());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.w(TAG,
                                "getHistoricActiveTopList" + throwable.getMessage());
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable arg1) {
                Log.w(TAG, "", arg1);
            }
        });
    }

    /**
     * A null list is ignored; each entry goes through cacheIcon, which itself skips null or empty
     * URLs.
     */
    public void cacheIcons(Context context, List<String> urlList) {
        if (urlList == null) {
            return;
        }
        for (int i = 0; i < urlList.size(); i++) {
            cacheIcon(context, urlList.get(i));
        }
    }

    public void cacheIcon(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Uses the application context of whatever context is passed, and every icon cached by
        // this class gets the same cache key, TAG.
        ImageLoader imageLoader = new ImageLoader(context.getApplicationContext(), Uri.parse(url), null);
        imageLoader.setCacheKey(TAG);
        imageLoader.setRoundCorners(false);
        imageLoader.setBlur(true);
        imageLoader.setForceBitmap(true);
        imageLoader.load();
    }

    /**
     * Loads info about mini apps and games from the quick app SDK and caches their icons.
     *
     * @param appPackageNames  apps pkg name list, like "com.music.player"
     * @param gamePackageNames games pkg name list, same with apps
     * @param sendBroadcast    notice icon loaded,usually has some UI update
     */
    public void loadAppsAndGames(Context context, List<String> appPackageNames, List<String> gamePackageNames,
                                 boolean sendBroadcast) {
        // The two queries run independently. With sendBroadcast true, each one that succeeds sends
        // its own ACTION_MINI_APP_ICON_INFO_LOADED, so listeners may get two broadcasts for one
        // call.
        loadMiniAppInfos(context, appPackageNames, sendBroadcast);
        loadMiniGameInfos(context, gamePackageNames, sendBroadcast);
    }

    public void loadMiniAppInfos(final Context context, List<String> packageNames, final boolean sendBroadcast) {
        // Null or empty lists return before any SDK call, so no broadcast is sent for them.
        if (packageNames == null || packageNames.size() <= 0) {
            return;
        }
        QuickAppHelper.queryQuickApps(context, packageNames, new ApiCallback<List<QuickAppBean>>() {
            @Override
            public void onSuccess(List<QuickAppBean> quickAppBeans) {
                Log.d(TAG, "getMiniAppInfos success");
                // cacheAppIcons only queues the save and the icon loads on WorkerScheduler.io and
                // then returns, so the broadcast below goes out once that work is queued.
                cacheAppIcons(context, quickAppBeans);

                if (sendBroadcast) {
                    sendIconsLoadedBroadcast();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.w(TAG, "getMiniAppInfos" + throwable.getMessage());
            }
        });
    }

    public void loadMiniGameInfos(final Context context,
                                  List<String> packageNames,
                                  final boolean sendBroadcast) {
        if (packageNames == null || packageNames.size() <= 0) {
            return;
        }
        QuickAppHelper.queryQuickGames(context, packageNames, new ApiCallback<List<QuickGameBean>>() {
            @Override
            public void onSuccess(List<QuickGameBean> quickGameBeans) {
                Log.d(TAG, "getMiniGameInfos onSuccess");
                // Same flow as the app path, but writing to the game cache and loading the game
                // icons.
                cacheGameIcons(context, quickGameBeans);

                if (sendBroadcast) {
                    sendIconsLoadedBroadcast();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.w(TAG, "getMiniGameInfos onFail" + throwable.getMessage());
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Switching on a null String throws a NullPointerException, so intents without an
            // action are dropped before the switch.
            if (intent == null || intent.getAction() == null)
                return;

            String action = intent.getAction();

            switch (action) {
                case "com.meizu.assistant.action.HOUR26_ELAPSED":
                    loadHistoricTopList(application, 10);
                    break;
            }
        }
    };


    // ===================== Util ===================================================

    private void cacheGameIcons(final Context context, final List<QuickGameBean> games) {
        Observable.just(0).observeOn(WorkerScheduler.io).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer arg1) {
                // The list is checked on the worker thread; a null or empty list leaves the cache
                // untouched. Null entries get no icon load but are still part of what
                // saveMiniGameBeans receives.
                if (games == null || games.size() <= 0) {
                    return;
                }
                miniAppStore.saveMiniGameBeans(games);
                for (QuickGameBean temp : games) {
                    if (temp != null) {
                        cacheIcon(context, temp.getIconUrl());
                    }
                }
            }
        });
    }

    private void sendIconsLoadedBroadcast() {
        Intent intent = new Intent();
        // setPackage restricts the intent to this app; LocalBroadcastManager already delivers only
        // to receivers in this process.
        intent.setPackage(application.getPackageName());
        intent.setAction("com.meizu.assistant.action.ACTION_MINI_APP_ICON_INFO_LOADED");
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    private void cacheAppIcons(final Context context, List<QuickAppBean> quickAppBeans) {
        Observable.just(quickAppBeans).observeOn(WorkerScheduler.io).subscribe(new Action1<List<QuickAppBean>>() {
            @Override
            public void call(List<QuickAppBean> arg1) {
                if (arg1 == null || arg1.size() <= 0) {
                    return;
                }
                // The whole list, including any null entries, is saved before icons are requested,
                // with one cacheIcon call per non-null bean.
                miniAppStore.saveMiniAppBeans(arg1);
                for (QuickAppBean temp : arg1) {
                    if (temp != null) {
                        cacheIcon(context, temp.getIconUrl());
                    }
                }
            }
        });
    }

    /**
     * Loads the recommended mini apps from the server and notifies when they changed.
     */
    public void loadRecommendApps() {
        Log.d(TAG, "loadSelectQuickApps");

        HashMap<String, String> map = new HashMap<>();
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("deviceId", PhoneUtils.getDeviceId(application));
        map.put("productType", MzFeatures.model);
        map.put("sn", DeviceInfo.getSerialNumber());
        map.put("platformVersion", String.valueOf(QuickAppHelper.getQuickAppVersion(application)));
        // The stored recommend time is sent with the request, and the same stored value is the bar
        // a response must beat in onSuccess.
        map.put("updateTime", String.valueOf(miniAppStore.getRecommendUpdateTime()));
        // The signature is computed over the six entries above and only then added, so it never
        // covers itself; adding or renaming a field changes what is signed.
        map.put("sign", SignUtils.sign(map, "YOUR_APP_SIGN_KEY"));

        RequestManager2.getInstance(application).getRecommendMiniApps(WorkerScheduler.single, map, new ResponseCallback<RecommendMiniApp>() {
            @Override
            public void onSuccess(int code, RecommendMiniApp newbie) {
                // A response is kept only if its updateTime is strictly newer: with 1000 stored, a
                // reply of 1000 is dropped, while 1001 is saved and broadcast.
                if (newbie == null || newbie.updateTime <= miniAppStore.getRecommendUpdateTime()) {
                    return;
                }
                Log.d(TAG, "loadSelectQuickApps changed update");
                miniAppStore.saveRecommendMiniApps(newbie);
                sendRecommendLoadedBroadcast();
            }

            // Errors are ignored, so the stored list and its time stay as they were.
            @Override
            public void onError(int i, Exception e) {

            }
        });
    }

    /**
     * Sent only after a newer recommend list has been saved; it is restricted to this app in the
     * same way as the icon broadcast.
     */
    private void sendRecommendLoadedBroadcast() {
        Intent intent = new Intent();
        intent.setPackage(application.getPackageName());
        intent.setAction("com.meizu.assistant.action.ACTION_RECOMMEND_MINI_APP_LOADED");
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

}
