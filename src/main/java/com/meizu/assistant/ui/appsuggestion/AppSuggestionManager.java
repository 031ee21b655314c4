/*
 * Keeps a list of suggested apps and turns package names into displayable beans that carry a
 * launch intent, a label and an icon bitmap. requestPredictApps takes predictions from
 * oneMindManager on a single worker thread and filters them. It saves them as the latest apps in
 * AppSuggestionSetting and tells each AppSuggestionListener when the save reports a change.
 * buildAppBeanList resolves plain packages through PackageManager and quick_ or quickgame_ entries
 * through the mini-app cache, while appendMissingApps swaps tail entries for server-listed apps
 * under a daily show limit. Package callbacks, broadcasts and a privacy-list content observer
 * trigger debounced re-predictions or listener notifications, all sharing the state held by the
 * singleton from getInstance.
 */
package com.meizu.assistant.ui.appsuggestion;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.api.manager.SuggestionManager;
import com.meizu.assistant.api.module.SuggestionAppBean;
import com.meizu.assistant.api.settings.AppSuggestionSetting;
import com.meizu.assistant.api.settings.MiniAppCache;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.module.MiniAppBean;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.BitmapUtil;
import com.meizu.assistant.tools.ContextUtil;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.ImageLoader;
import com.meizu.assistant.tools.IntentHelper;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.UserHandleWrapper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.card2.MiniAppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class AppSuggestionManager {
    private static final String TAG = "AppSuggestionManager";
    /**
     * The instance keeps only the application context taken in init, not an Activity context.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppSuggestionManager instance;
    /**
     * Entries dropped by predictPackages before saving; the quick_ entries are compared against
     * the raw prediction strings, prefix included.
     */
    private static final List<String> excludedPackages =
            Arrays.asList("com.meizu.assistant", "com.meizu.net.search",
                    "quick_com.cainiao.guoguoquickapp", // 菜鸟裹裹
                    "quick_com.application.kuaidi100" // 快递100
            );
    /**
     * Separates package name from user id in entries of the form package:userId, so com.example:10
     * splits into com.example and user 10.
     */
    private static final String DELIMITER = ":";
    private static final String MEIZU_MSTORE_PACKAGE = "com.meizu.mstore";
    private Context context;
    /**
     * Copy-on-write, so notifyListeners can iterate on a worker thread while listeners are added
     * or removed from another thread.
     */
    private List<AppSuggestionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Pending one-second timer from scheduleRefresh; it is replaced on every call, so a burst of
     * package events collapses into one prediction.
     */
    private Subscription refreshSubscription;
    /**
     * Pending one-second timer from onThemeChanged, set to null when it fires.
     */
    private Subscription themeSubscription;
    private LocalDataManager oneMindManager;
    private MiniAppCache miniAppApi;
    private MiniAppManager imageLoader;
    private ContentObserver privacyObserver;
    /**
     * Registered with the notification manager in init; it receives each package install or
     * removal together with the affected user id.
     */
    private final SuggestionManager.SuggestionCallback packageChangeListener =
            new SuggestionManager.SuggestionCallback() {
        @Override
        public void onSuggestion(String packageName, String action, int userId) {
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    // A new install may change what should be suggested, so a debounced prediction
                    // is queued.
                    scheduleRefresh();
                    break;
                case Intent.ACTION_PACKAGE_REMOVED: {
                    AppSuggestionSetting appSuggestionSetting =
                            ServiceLocator.getDataService().timeEventTrigger;
                    List<String> doNotPredictAppList =
                            appSuggestionSetting.getDoNotPredictApps();
                    // Stored keys carry a :userId suffix only for users other than 0; com.x
                    // removed for user 10 is looked up as com.x:10, and for user 0 as plain com.x.
                    String userAppName =
                            userId == 0 ? packageName : packageName + ":" + userId;
                    // A removed app no longer needs hiding, so its key is dropped from the
                    // do-not-predict list and the shortened list is written back.
                    if (doNotPredictAppList.contains(userAppName)) {
                        Log.i(TAG, "remove hide apps:" + userAppName);
                        doNotPredictAppList.remove(userAppName);
                        appSuggestionSetting.setDoNotPredictApps(doNotPredictAppList);
                    }
                    // Re-predicts only when the removed app was among the saved suggestions; other
                    // removals leave the list untouched.
                    List<String> predictedApps = getSuggestionApps();
                    if (predictedApps != null && predictedApps.contains(userAppName)) {
                        scheduleRefresh();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shared by a cross-user system registration and a local broadcast registration; every action
     * is handed to the single worker thread instead of running on the receiving thread.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && intent.getAction() != null) {
                RxJavaUtil.postRunOnSingleThreadDefault(
                        new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                String action = intent.getAction();
                                Log.d(TAG, "onReceive action : " + action);
                                switch (action) {
                                    case "com.meizu.theme.change":
                                        onThemeChanged();
                                        break;
                                    case "com.meizu.flyme.directservice.MSG_START_QUICK_APP":
                                        onMiniAppStart(intent);
                                        break;
                                    case "com.meizu.assistant.action.ACTION_APP_SUGGESTION_CARD_SHOWN":
                                        // Counts a showing toward the daily limit only when the
                                        // last appendMissingApps run actually inserted server
                                        // apps; shownTimes holds the value read by the last
                                        // isUnderDailyLimit.
                                        if (appListChanged) {
                                            shownTimes++;
                                            saveShownTimes(shownTimes);
                                        }
                                        break;
                                    case "com.meizu.assistant.action.DO_NOT_PREDICT_APPS_CHANGED":
                                        onDoNotPredictAppsChanged();
                                    default:
                                        break;
                                }
                            }
                        }
                );
            }
        }
    };
    /**
     * Pixel size for icons, reloaded from resources at the start of each buildAppBeanList before
     * buildAppBean and fillMiniAppInfo use it.
     */
    private int iconSize;
    /**
     * Radius passed to BitmapUtil.cropCircle for launcher-style icons.
     */
    private int cornerRadius;


    private AppSuggestionManager() { }

    /**
     * Creates the singleton lazily and runs init once under the class lock; the first caller's
     * context decides the stored application context.
     */
    public static synchronized AppSuggestionManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppSuggestionManager();
            instance.init(context);
        }

        return instance;
    }

    public void init(Context context) {
        // Application context so the long-lived singleton holds no Activity; it is cast to
        // Application below for MiniAppManager.
        this.context = context.getApplicationContext();
        oneMindManager = ServiceLocator.getReminderManager();
        miniAppApi = ServiceLocator.getDataService().miniAppCache;
        imageLoader = MiniAppManager.getInstance((Application) this.context);
        cornerRadius = 12;
        registerReceivers();
        ServiceLocator.getNotificationManager().addSuggestionListener(
                packageChangeListener);
        registerPrivacyObserver();
    }

    public void addListener(AppSuggestionListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // notification.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppSuggestionListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners(List<String> predictedApps) {
        // Null or empty lists are never sent, so listeners are not told about a cleared suggestion
        // list through this method.
        if (predictedApps != null && predictedApps.size() > 0) {
            for (AppSuggestionListener listener : listeners) {
                if (listener != null) {
                    listener.onSuggestionChanged(predictedApps);
                }
            }
        }
    }

    /**
     * Returns the list last written by saveDoNotPredictApps, whose entries use the same plain,
     * :userId and quick_ forms that buildAppBeanList parses.
     */
    public List<String> getSuggestionApps() {
        AppSuggestionSetting appSuggestionSetting = ServiceLocator.getDataService().timeEventTrigger;
        return appSuggestionSetting.getLatestApps();
    }

    /**
     * elapsedRealtime of the last accepted prediction request; it starts at 0.
     */
    private long lastPredictTime;

    public void requestPredictApps(final int allowExpiredTime) {
        long starts = SystemClock.elapsedRealtime();
        // Throttle: with allowExpiredTime 60000, a last request at 100000 and now 130000, the gap
        // of 30000 is below the limit and the call returns; passing 0 always gets through.
        if (starts - lastPredictTime < allowExpiredTime) {
            Log.d(TAG, "Apps is predicted in time");
            return;
        }
        Log.d(TAG, "requestPredictAppSuggestion allowExpiredTime = " + allowExpiredTime);

        // Stamped before the asynchronous work, so further calls inside the window are dropped
        // even while this one is still running or if it fails.
        lastPredictTime = SystemClock.elapsedRealtime();
        Observable.just("")
                .subscribeOn(WorkerScheduler.single)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Asks for 30 predictions; after filtering the result may hold fewer.
                        List<String> predict =
                                predictPackages(context, 30);

                        boolean changed = false;
                        if (predict != null && predict.size() != 0) {
                            // An empty prediction never overwrites the saved list; the save result
                            // tells whether the stored list changed.
                            changed = saveDoNotPredictApps(predict);
                        }
                        Log.d(TAG, "requestPredictAppSuggestion result, changed = " + changed);

                        if (changed) {
                            notifyListeners(getSuggestionApps());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged; lastPredictTime stays set, so the next call must
                        // still wait out its own window.
                        Log.w(TAG, "requestPredictAppSuggestion " + throwable.getMessage());
                    }
                });
    }

    /**
     * Builds beans for at most maxCount of pkgNames, then may replace tail entries with
     * server-suggested apps; isAppListChanged reports afterwards whether that happened.
     */
    public List<SuggestionAppBean> getAppBeans(PackageManager pm,
                                               List<String> pkgNames,
                                               int maxCount) {
        List<SuggestionAppBean> appBeans = queryAppBeans(pm, pkgNames, maxCount);

        appendMissingApps(pm, appBeans);
        return appBeans;
    }

    /**
     * Written only by appendMissingApps; true when its last run inserted at least one server app.
     */
    private boolean appListChanged = false;

    private void appendMissingApps(PackageManager pm, List<SuggestionAppBean> appBeans) {
        // Reset first so every early return below leaves the flag false.
        appListChanged = false;

        if (appBeans == null || appBeans.size() <= 0) {
            return;
        }

        // Server apps are held back once today's stored show count is above five.
        if (!isUnderDailyLimit()) {
            return;
        }

        List<String> notCoveredApps = new ArrayList<>();
        List<String> serverSuggestionApps = CardServerConfigKey.getServerSuggestionApps();
        if (serverSuggestionApps == null || serverSuggestionApps.size() <= 0) {
            return;
        }

        // Collects server apps not already present by exact package-name match, in server-list
        // order.
        for (String serverPkgName : serverSuggestionApps) {
            boolean found = false;
            for (SuggestionAppBean appBean : appBeans) {
                if (TextUtils.equals(serverPkgName, appBean.packageName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                notCoveredApps.add(serverPkgName);
            }
        }

        if (notCoveredApps.size() <= 0) {
            return;
        }

        // Capped at min(missing count, current size), so the removal loop below never removes more
        // entries than the list has. With beans [a,b,c,d,e] and server list [a,x,y], missing is
        // [x,y] and the cap 2; if only x resolves, e is removed and x appended, giving
        // [a,b,c,d,x].
        List<SuggestionAppBean> missingBeans = queryAppBeans(pm, notCoveredApps,
                Math.min(notCoveredApps.size(), appBeans.size()));

        // 从推荐列表末尾移除与服务端应用相同个数的应用
        for (int i = 0, size = missingBeans.size(); i < size; i++) {
            // Drops one tail entry per resolved server app, so the list keeps its length.
            appBeans.remove(appBeans.size() - 1);
        }

        for (SuggestionAppBean missingBean : missingBeans) {
            appBeans.add(missingBean);
        }

        if (missingBeans.size() > 0) {
            appListChanged = true;
        }
    }

    @WorkerThread
    public List<SuggestionAppBean> queryAppBeans(PackageManager pm,
                                                 List<String> pkgNames,
                                                 int maxCount) {
        // Plain query: mini apps are kept even without an icon, and icons are neither marked as
        // server apps nor cropped.
        return buildAppBeanList(pm, pkgNames, maxCount, false, false, false);
    }

    /**
     * 参数separateMiniApps值为true的时候，剔除图标为空的小应用，并单独保存其图标地址。
     */
    @WorkerThread
    public List<SuggestionAppBean> queryAppBeans(PackageManager pm,
                                                 List<String> pkgNames,
                                                 int maxCount,
                                                 boolean separateMiniApps,
                                                 boolean asLauncher) {
        // Same as the plain overload, but lets the caller leave out icon-less mini apps and ask
        // for cropped launcher-style icons; beans are not marked as server apps.
        return buildAppBeanList(pm, pkgNames, maxCount, separateMiniApps, false, asLauncher);
    }

    @WorkerThread
    public List<SuggestionAppBean> buildAppBeanList(PackageManager pm,
                                                    List<String> pkgNames,
                                                    int maxCount,
                                                    boolean separateMiniApps,
                                                    boolean serverApp,
                                                    boolean asLauncher) {
        Log.d(TAG, "toAppBeanList begin");
        // An empty list is returned rather than null on every path.
        List<SuggestionAppBean> appBeans = new ArrayList<>();

        if (pkgNames == null || pkgNames.size() <= 0) {
            Log.w(TAG, "pkgNames is null or empty");
            return appBeans;
        }
        long starts = SystemClock.uptimeMillis();

        List<String> missingMiniApps = new ArrayList<>();
        List<String> missingIconApps = new ArrayList<>();
        List<String> missingMiniGames = new ArrayList<>();
        List<String> missingIconGames = new ArrayList<>();
        iconSize = context.getResources().getDimensionPixelOffset(R.dimen.large_widget_icon_size);

        // Loaded once per call and applied only to plain packages, not to quick entries.
        List<String> privacyPackages = PrivacyPackageList.getPrivacyPackages(context);
        List<String> doNotPredictApps =
                ServiceLocator.getDataService().timeEventTrigger.getDoNotPredictApps();
        Reporter.report(TAG, "privacyApps:" + ArrayUtil.joinCollection(privacyPackages));

        int userId = UserHandleWrapper.myUserId();
        Reporter.report(TAG, "userId:" + userId);
        // Stops once maxCount beans are collected; skipped or failed entries do not count toward
        // it.
        for (String pkgName : pkgNames) {
            if (appBeans.size() >= maxCount) {
                break;
            }

            try {
                // 格式为 包名 或 包名:userId
                String packageName = pkgName;
                int appUserId = userId;
                // com.x:10 gives package com.x and user 10, while an entry without the delimiter
                // uses the current user; a non-numeric user id throws and the catch below skips
                // that entry.
                if (pkgName.contains(DELIMITER)) {
                    String[] info = pkgName.split(DELIMITER);
                    packageName = info[0];
                    appUserId = Integer.parseInt(info[1]);
                }

                SuggestionAppBean appBean = new SuggestionAppBean();
                appBean.isServerApp = serverApp;
                appBean.userId = appUserId;
                // An entry starting with the delimiter yields an empty package name and is
                // skipped.
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }

                if (!packageName.startsWith("quick_") && !packageName.startsWith("quickgame_")) {
                    if (privacyPackages.contains(packageName)) {
                        Reporter.report(TAG, "is privacy app:" + packageName);
                        continue;
                    }
                    // Matched against the raw entry including any :userId suffix, the same key
                    // form the removal callback builds.
                    if (doNotPredictApps.contains(pkgName)) {
                        Reporter.report(TAG, "do not predict app:" + pkgName);
                        continue;
                    }
                    appBean.packageName = packageName;
                    // Apps not installed for that user are skipped before any launcher lookup.
                    if (!AppUtil.isAppExistAsUser(context, packageName, appUserId)) {
                        Log.w(TAG, "app not exsists,pkg:" + packageName + ",userId:" + appUserId);
                        continue;
                    }
                    appBean = buildAppBean(pm, packageName, appBean,
                            asLauncher);
                    // Plain apps are kept only when they have a launcher activity and an icon
                    // bitmap.
                    if (appBean != null && appBean.bitmap != null) {
                        appBeans.add(appBean);
                    }
                } else {
                    boolean isQuickGame = packageName.startsWith("quickgame_");
                    String quickId = isQuickGame ? "quickgame_" : "quick_";
                    AssistantLog.debug(TAG, "quick_app package:" + packageName);
                    // Strips the prefix, so quickgame_abc becomes abc, the key used for the
                    // mini-app cache.
                    packageName = packageName.substring(quickId.length());
                    appBean.packageName = packageName;
                    appBean = fillMiniAppInfo(appBean, isQuickGame, asLauncher);
                    // Not in the mini-app cache yet: the name is remembered so its info can be
                    // fetched after the loop, and the entry is left out of the result.
                    if (appBean == null) {
                        if (isQuickGame) {
                            missingMiniGames.add(packageName);
                        } else {
                            missingMiniApps.add(packageName);
                        }
                    } else if (separateMiniApps) {
                        if (appBean.bitmap != null) {
                            appBeans.add(appBean);
                        } else if (isQuickGame) {
                            missingIconGames.add(appBean.miniAppIconUrl);
                        } else {
                            missingIconApps.add(appBean.miniAppIconUrl);
                        }
                    } else {
                        // Without separateMiniApps, mini apps are kept even when their bitmap is
                        // null.
                        appBeans.add(appBean);
                    }
                }
            } catch (Exception e) {
                // A failure on one entry, including an Error caught below, only skips that entry
                // and the loop goes on.
                Log.w(TAG, "getPackageInfo failed : " + pkgName, e);
            } catch (Error e) {
                Log.w(TAG, "error:" + e);
            }
        }
        Log.d(TAG, "toAppBeanList end" +
                " size = " + pkgNames.size() +
                ", result.size = " + appBeans.size() +
                ", time = " + (SystemClock.uptimeMillis() - starts));
        // The follow-up fetches of missing mini-app info and icon URLs run only when
        // CtaUtil.needShowCtaDialog is false; the beans returned here never include those entries
        // either way.
        if (!CtaUtil.needShowCtaDialog(context)) {
            if (missingMiniApps.size() > 0) {
                imageLoader.loadMiniAppInfos(context, missingMiniApps, false);
            }
            if (missingMiniGames.size() > 0) {
                imageLoader.loadMiniGameInfos(context, missingMiniGames, false);
            }
            // 仅保存iconUrl
            imageLoader.cacheIcons(context, missingIconApps);
            imageLoader.cacheIcons(context, missingIconGames);
        }

        return appBeans;
    }

    private SuggestionAppBean buildAppBean(PackageManager pm, String pkg, SuggestionAppBean bean,
                                           boolean asLauncher) {
        if (bean == null) {
            return null;
        }

        // Without a launcher activity there is nothing to open, so the app is dropped.
        ResolveInfo resolveInfo = AppUtil.getLauncherActivity(pkg, pm);
        if (resolveInfo == null) {
            return null;
        }

        Intent displayIntent;
        // The package held in MEIZU_MSTORE_PACKAGE gets its intent from ActivityJump instead of a
        // plain launcher intent.
        if (MEIZU_MSTORE_PACKAGE.equals(pkg)) {
            displayIntent = ActivityJump.createMstoreIntent();
        } else {
            displayIntent = new Intent(Intent.ACTION_MAIN);
            displayIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            displayIntent.setClassName(pkg, resolveInfo.activityInfo.name);
        }

        // Every launch intent gets NEW_TASK, the disable_splash_ad extra and the bean's user id as
        // its target user.
        displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        displayIntent.putExtra("disable_splash_ad", true);
        IntentHelper.setTargetUserId(displayIntent, bean.userId);
        bean.launchIntent = displayIntent;

        Drawable icon = resolveInfo.loadIcon(pm);
        if (icon == null) {
            return null;
        }

        // Only apps in the parallel-space user get the user badge drawn onto the icon.
        if (bean.userId == UserHandleWrapper.parallelSpaceUserId) {
            icon = pm.getUserBadgedIcon(icon,
                    UserHandleWrapper.createUserHandle(bean.userId));
        }

        // Scaled to an iconSize square; the corner crop is applied only for launcher use.
        bean.bitmap = BitmapUtil.drawableToBitmapResized(icon, iconSize,
                iconSize, true);
        if (asLauncher && bean.bitmap != null) {
            bean.bitmap = BitmapUtil.cropCircle(bean.bitmap, cornerRadius);
        }
        // Concatenation turns the CharSequence label into a String.
        bean.appName = resolveInfo.loadLabel(pm) + "";
        return bean;
    }

    private SuggestionAppBean fillMiniAppInfo(SuggestionAppBean bean, boolean miniGame,
                                              boolean asLauncher) {
        if (bean == null) {
            return null;
        }

        SuggestionAppBean result = null;
        // Looks up the stripped package name in the mini-app cache; null means unknown, and the
        // caller records the name as missing.
        MiniAppBean miniAppBean = miniAppApi.getMiniAppBean(bean.packageName);
        if (miniAppBean != null) {
            Log.i(TAG, "build miniInfo");
            bean.isMiniApp = true;
            bean.miniAppIconUrl = miniAppBean.getIconUrl();
            bean.appName = miniAppBean.getAppName();
            bean.launchIntent = ActivityJump.createLaunchIntent(context,
                    miniAppBean.getPackageName(), "", "appsuggestion", miniGame);
            result = bean;
            // The icon comes only from caches and may be null, which the caller handles by
            // filtering or by queuing the URL.
            bean.bitmap = loadIcon(bean.miniAppIconUrl);
            if (asLauncher && bean.bitmap != null) {
                // Scaled to iconSize before cropping, since loadIcon returns the bitmap at
                // whatever size it was cached.
                bean.bitmap = BitmapUtil.scaleBitmap(bean.bitmap, iconSize, iconSize);
                bean.bitmap = BitmapUtil.cropCircle(bean.bitmap, cornerRadius);
            }
        }

        return result;
    }

    private Bitmap loadIcon(String url) {
        // Tries the in-memory image cache under the MiniAppManager key, then bytes from
        // RequestManager2; returns null when neither has the icon or decoding fails.
        Bitmap bitmap = ImageLoader.getCachedBitmap("MiniAppManager", Uri.parse(url));
        if (bitmap == null) {
            byte[] bytes = RequestManager2.getInstance(context).getCachedBytes(url);
            if (bytes != null && bytes.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }

        return bitmap;
    }

    private void onMiniAppStart(Intent intent) {
        // Fetches mini-app info for the package named in the broadcast's EXTRA_PACKAGE extra.
        String pkgName = intent.getStringExtra("EXTRA_PACKAGE");
        AssistantLog.debug(TAG, "onMiniAppStart:" + pkgName + ","
                + intent.getStringExtra("EXTRA_NAME"));
        imageLoader.loadMiniAppInfo(context, pkgName);
    }

    @SuppressLint("CommitPrefEdits")
    private void saveShownTimes(int shownTimes) {
        // Passes the raw count; isUnderDailyLimit reads the stored record back in the form
        // date_count.
        ServiceLocator.getDataService().timeEventTrigger.saveServerAppShowTime(shownTimes);
    }

    private String getShownTimesRecord() {
        return ServiceLocator.getDataService().timeEventTrigger.getServerAppShowTime();
    }

    /**
     * Today's count as last read by isUnderDailyLimit; the card-shown broadcast increments it and
     * saves it back.
     */
    private int shownTimes;
    private boolean isUnderDailyLimit() {
        int todayShownTimes = 0;
        // A record of today's compact date followed by _3 gives 3, while an older date or a record
        // not split into two parts counts as 0.
        String shownTimesRecord = getShownTimesRecord();
        if (!TextUtils.isEmpty(shownTimesRecord)) {
            Reporter.report(TAG, "serverApp today ShownTimes:" + shownTimesRecord);
            String[] shownTimes = shownTimesRecord.split("_");
            // 数据包含时间和次数，并且是同一天的
            if (shownTimes.length == 2 &&
                    TextUtils.equals(shownTimes[0], DateUtil.todayCompactDate())) {
                todayShownTimes = Integer.parseInt(shownTimes[1]);
            }
        }

        shownTimes = todayShownTimes;
        // Counts from 0 to 5 allow server apps; from 6 on they are held back until the stored date
        // stops matching today.
        return shownTimes <= 5;
    }

    public boolean isAppListChanged() {
        return appListChanged;
    }

    /**
     * Lists the apps that handle HOME so predictions can exclude launchers; the system Settings
     * app is left out of this list even if it handles HOME.
     */
    static List<String> getHomePackages(Context context) {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null) {
                    String packageName = activityInfo.packageName;
                    // exclude Settings app
                    if (!"com.android.settings".equals(packageName)) {
                        names.add(packageName);
                    }
                }
            }
        }
        return names;
    }

    private List<String> predictPackages(Context context,
                                         int number) {
        List<String> pkgResult = new ArrayList<>();
        try {
            String[] predictedPackages =
                    oneMindManager.getStringArrayAt(number);
            if (predictedPackages == null || predictedPackages.length <= 0) {
                Log.w(TAG, "predictSuggestionApps from Onemind is null or empty");
                return pkgResult;
            }

            AssistantLog.debug(TAG, "predictSuggestionApps size = " + predictedPackages.length +
                    ", pkgs : " +
                    ArrayUtil.joinArray(predictedPackages, null, null, ","));

            List<String> launcherApps = getHomePackages(context);

            // Drops excluded packages, home apps and any entry whose text contains :10.
            for (String pkg : predictedPackages) {
                if (!excludedPackages.contains(pkg) && !launcherApps.contains(pkg) &&
                        !pkg.contains(":10")) {
                    pkgResult.add(pkg);
                }
            }
        } catch (Exception e) {
            // An exception partway through the loop returns whatever was collected so far.
            Log.w(TAG, "", e);
        }
        return pkgResult;
    }

    @SuppressLint("CommitPrefEdits")
    private boolean saveDoNotPredictApps(List<String> pkgNames) {
        // Saves the list as the latest apps read by getSuggestionApps; the returned flag drives
        // the changed check in requestPredictApps.
        boolean mark =
                ServiceLocator.getDataService().timeEventTrigger.saveLatestApps(pkgNames);
        return mark;
    }

    private void onThemeChanged() {
        // Debounces theme changes: a pending timer is cancelled, so a burst of broadcasts yields
        // one notification a second after the last.
        if (themeSubscription != null && !themeSubscription.isUnsubscribed()) {
            Log.d(TAG, "onThemeChanged cancel previous event");
            themeSubscription.unsubscribe();
        }

        themeSubscription = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(WorkerScheduler.single)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Cleared before notifying, so the next theme change starts a fresh timer
                        // without unsubscribing anything.
                        themeSubscription = null;
                        notifyListeners(getSuggestionApps());
                    }
                });
    }

    private void onDoNotPredictAppsChanged() {
        // Only re-sends the saved list; no new prediction is made.
        Log.d(TAG, "handleDoNotPredictAppsChanged");
        RxJavaUtil.postRunOnSingleThreadDefault(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        notifyListeners(getSuggestionApps());
                    }
                });
    }

    private void onPrivacyAppListChanged() {
        // Like the do-not-predict case, it re-sends the saved list without predicting again.
        Log.d(TAG, "onPrivacyAppListChanged");
        RxJavaUtil.postRunOnSingleThreadDefault(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        notifyListeners(getSuggestionApps());
                    }
                });
    }

    private void scheduleRefresh() {
        // Both branches start a new one-second timer; an active one is cancelled first, so
        // repeated package events inside a second cause one prediction.
        if (refreshSubscription == null || refreshSubscription.isUnsubscribed()) {
            refreshSubscription = scheduleRequest(1 * 1000);
        } else {
            refreshSubscription.unsubscribe();
            refreshSubscription = scheduleRequest(1 * 1000);
        }
    }

    private Subscription scheduleRequest(long delay) {
        return Observable.timer(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(WorkerScheduler.single)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Passes 0, so the throttle in requestPredictApps never drops a scheduled
                        // refresh.
                        requestPredictApps(0);
                    }
                });
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meizu.theme.change");
        intentFilter.addAction("com.meizu.flyme.directservice.MSG_START_QUICK_APP");
        // Theme and quick-app-start broadcasts are received for all users.
        ContextUtil.registerReceiverAsUser(context, actionReceiver,
                UserHandleWrapper.getAllUsers(), intentFilter);

        IntentFilter intentCardFilter = new IntentFilter();
        intentCardFilter.addAction("com.meizu.assistant.action.ACTION_APP_SUGGESTION_CARD_SHOWN");
        intentCardFilter.addAction(
                "com.meizu.assistant.action.DO_NOT_PREDICT_APPS_CHANGED");
        // Card-shown and do-not-predict events arrive only through the in-process local broadcast
        // manager.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(actionReceiver, intentCardFilter);
    }

    private void registerPrivacyObserver() {
        // Guarded so repeated calls register a single observer.
        if (privacyObserver == null) {
            privacyObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChanged, Uri uri) {
                    // Runs on the main looper, ignores other URIs and hands the notification to
                    // the worker thread.
                    if (PrivacyPackageList.privacyListUri.equals(uri)) {
                        onPrivacyAppListChanged();
                    }
                }
            };
            // false: only changes to the exact privacy list URI are reported, not changes to its
            // descendants.
            context.getContentResolver().registerContentObserver(
                    PrivacyPackageList.privacyListUri, false, privacyObserver);
        }
    }

    /**
     * Receives the saved suggestion list, which notifyListeners never passes as null or empty.
     */
    public interface AppSuggestionListener {
        void onSuggestionChanged(List<String> apps);
    }

}
