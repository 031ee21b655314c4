/*
 * Drives a commute card that shows bus, drive and taxi routes from the current location to either
 * home or company, choosing the target from distance, a saved manual tab and the weekday clock.
 * Data arrives in two passes: cached routes from each loader, counted down in pendingCacheCount,
 * and network routes, counted down in pendingNetCount after a location has been resolved. Each
 * loader callback stores its bean and calls updateUI once its pass is complete. updateUI turns the
 * shared fields into RemoteViews on one worker and adds, updates or removes the card on another.
 * Lifecycle hooks, broadcasts, a SwitchManager callback and a five-second timer start new loads,
 * and many state changes are posted to WorkerScheduler.single.
 */
package com.meizu.assistant.ui.card;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.api.settings.CardFoldSetting;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.service.module.BusRouteBean;
import com.meizu.assistant.service.module.DriveRouteBean;
import com.meizu.assistant.service.module.TaxiRouteBean;
import com.meizu.assistant.tools.GeoUtils;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.bus.route.BusRouter;
import com.meizu.assistant.ui.bus.route.DriveRouter;
import com.meizu.assistant.ui.bus.route.TaxiRouter;
import com.meizu.assistant.ui.bus.route.TaxiRouterHelper;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.HomeCompanyInfo;
import com.meizu.assistant.ui.util.DriverRouteUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Route 卡片类，处理卡片的添加、更新及删除
 */
public class RouteCardProvider extends CardProvider implements SwitchManager.BoolCallback, LocalDataManager.ValueCallback2,
        BusRouter.RouteCallback, DriveRouter.RouteCallback, TaxiRouter.TaxiRouteCallback {

    private static final String TAG = "RouteCardProvider";
    /**
     * Reason strings travel as the tag argument through loaders and logs; the cache_ ones go to
     * loadCachedData and the net_ ones to loadNetworkData, and locateAndRequest compares against
     * this one and ENTER_PAGE_NET_REASON to pick a tighter location age.
     */
    private static final String AUTO_REFRESH_REASON = "net_auto_timer_refresh";
    private static final String START_CACHE_LOAD_REASON = "cache_start";
    private static final String ENTER_PAGE_CACHE_REASON = "cache_enter_page";
    private static final String ENTER_PAGE_NET_REASON = "net_enter_page";
    private static final String ADDRESS_CHANGE_CACHE_REASON = "cache_address_change";
    private static final String ADDRESS_CHANGE_NET_REASON = "net_address_change";
    private static final String TAB_CHANGE_CACHE_REASON = "cache_tab_change";
    private static final String TAB_CHANGE_NET_REASON = "net_tab_change";
    private static final String NET_CONNECTED_REASON = "net_net_connected";
    //获取地址离自动刷新允许时间
    private static final long ROUTE_REFRESH_ADDRESS_MILLIS = 70000;
    //获取地址可允许缓存时间
    private static final long ROUTE_MAX_ADDRESS_CACHE_MILLIS = 1728000000;
    //自动刷新的默认时间间隔，请求cloud没有数据时使用
    private static final long AUTO_REFRESH_DELTA_MS = 20000;
    //自动刷新的最小时间间隔
    private static final long AUTO_REFRESH_DELTA_MIN_MS = 10000;
    /**
     * Passed as the radius argument to every network route request in searchRoute; the loaders
     * decide what it limits.
     */
    private static final int ROUTE_QUERY_RADIUS = 180000;
    /**
     * Bus data younger than this sets shouldShow in updateUI, while older bus data up to
     * ROUTE_MAX_ADDRESS_CACHE_MILLIS is still passed to the route card.
     */
    private static final long DATA_CACHE_MILLIS = 120000;//2分钟缓存
    /**
     * Age limit handed to isValid for the drive and taxi beans in updateUI.
     */
    private static final int SHOW_ROUTE_CACHE_MILLIS = 172800000;//2天的缓存
    //spname
    private final String SP_NAME = "RouteCardProvider";
    //key for request tab
    private final String PREF_KEY_REQUEST_TAB = "request_tab";
    /**
     * Stores when the manual tab was saved, so onStart can drop a manual tab older than 600000 ms
     * (10 minutes).
     */
    private final String PREF_KEY_REQUEST_TAB_TIME = "request_tab_time";
    /**
     * True from the start of loadNetworkData until its worker has reloaded home/company info;
     * updateUI counts it as loading.
     */
    private final AtomicBoolean loadingNet = new AtomicBoolean(false);
    /**
     * Set while locateAndRequest waits for a location and cleared in onLocationReady; updateUI
     * counts it as loading.
     */
    private final AtomicBoolean loadingLocation = new AtomicBoolean(false);
    /**
     * Network replies still expected from the current searchRoute batch; set to 3 there and
     * decremented by each route callback whose success flag is false.
     */
    private final AtomicInteger pendingNetCount = new AtomicInteger(0);
    /**
     * Cache replies still expected; updateUI refuses to render while this is above zero.
     * loadCachedData resets it to 3 or 6, and each callback with success true decrements it.
     */
    private final AtomicInteger pendingCacheCount = new AtomicInteger(3);//家和公司分别3个请求
    private SharedPreferences prefs;
    //broadcast receiver
    private RouteReceiver localReceiver;
    /**
     * Both receivers are created lazily and nulled on unregister, so a repeated register call does
     * not register twice.
     */
    private RouteReceiver systemReceiver;

    /**
     * One loader of each kind per target, created with the tag "home" or "company"; callbacks sort
     * results by comparing that tag to "home", so any other tag counts as company.
     */
    private BusRouter homeBusLoader, companyBusLoader;
    /**
     * Latest bean per target and mode; a cached bean only replaces a held one when it is not older
     * by updateTime.
     */
    private BusRouteBean homeBusRoute, companyBusRoute;
    private DriveRouter homeDriveLoader, companyDriveLoader;
    private DriveRouteBean homeDriveRoute, companyDriveRoute;
    private TaxiRouter homeTaxiLoader, companyTaxiLoader;
    private TaxiRouteBean homeTaxiRoute, companyTaxiRoute;

    /**
     * Location string from index 4 of the location array, compared against the stored home and
     * company coordinates.
     */
    private String currentLatLng;
    /**
     * Whole location array, at least seven entries, forwarded to the route card builder.
     */
    private String[] currentLocation;
    /**
     * Null until first loaded; updateUI removes the card while it is null.
     */
    private HomeCompanyInfo homeCompanyInfo;
    /**
     * netError is set by a network route failure and cleared by a network success or a new
     * searchRoute batch; locationError is set when onLocationReady finds no usable location.
     */
    private boolean netError, locationError;

    private CardFoldSetting configStore;
    private FunSwitchSetting homeCompanySettings;
    private LocalDataManager locationManager;
    private SwitchManager connectionMonitor;

    /**
     * Reason parked while waiting for a fresh location; onValues takes it and clears it.
     */
    private String pendingRequestReason;
    /**
     * Id returned by addCard, or 0 when no card is shown; updateUI uses it to choose between add,
     * update and remove.
     */
    private int remoteViewId;
    /**
     * Set by onCollapseCard and consumed by the next updateUI that gets past the cache check,
     * making that render an animated update.
     */
    private boolean pendingCollapsed;
    /**
     * Time of the last loadNetworkData call; auto refresh waits one interval after it.
     */
    private long lastRefreshTime;
    private boolean cardVisible;
    /**
     * True only until the first onStart, which then skips the reloads onCreate has already
     * started.
     */
    private boolean firstLoad;
    private boolean pageEntered;
    /**
     * Time the last network batch was sent from searchRoute; a second gate for auto refresh.
     */
    private long lastNetRequestTime;
    /**
     * Used to ignore collapse broadcasts that arrive less than 300 ms apart.
     */
    private long lastCollapseTime;
    /**
     * Non-null while the auto-refresh timer runs.
     */
    private Subscription refreshSubscription;


    /**
     * Sets up the managers and the six loaders, registers receivers and the location listener on
     * the worker thread, then starts reading location plus home/company info and loads the cache
     * for both targets. TaxiRouterHelper is initialised before the taxi loaders are built and
     * released in onDestroy.
     */
    @Override
    public void onCreate(Context ctx) {
        Application app = (Application) getContext().getApplicationContext();
        this.prefs = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        //数据
        this.locationManager = ServiceLocator.getReminderManager();
        this.connectionMonitor = ServiceLocator.getBookingManager();
        this.homeCompanySettings = ServiceLocator.getDataService().funSwitchSetting;
        this.configStore = ServiceLocator.getDataService().cardFoldSetting;

        this.firstLoad = true;
        homeBusLoader = new BusRouter(app, "home");
        homeDriveLoader = new DriveRouter(app, "home");
        companyBusLoader = new BusRouter(app, "company");
        companyDriveLoader = new DriveRouter(app, "company");
        TaxiRouterHelper.getInstance().init(ctx);
        homeTaxiLoader = new TaxiRouter(app, "home");
        companyTaxiLoader = new TaxiRouter(app, "company");
        //worker初始化task
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Registration runs on WorkerScheduler.single, the same thread that unregisters in
                // onDestroy.
                RouteCardProvider.this.registerSystemReceiver();
                RouteCardProvider.this.registerLocalReceiver();
                RouteCardProvider.this.registerLocationListener();
            }
        });
        // Route callbacks later remove this listener after a network success and add it back after
        // a network failure, so onBoolChanged can retry.
        connectionMonitor.addSwitchListener(this);
        //加载定位和家/公司信息
        loadLocationAndHomeCompany();
        // START_CACHE_LOAD_REASON forces loadCachedData to load all six caches, since location and
        // home/company info are still being read asynchronously.
        loadCachedData(START_CACHE_LOAD_REASON);
    }

    /**
     * Marks the page as entered, expires a stale manual tab, reloads local state on every start
     * after the first, and always asks for network data.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        this.pageEntered = true;
        //保存本地缓存的进入page发送的请求的tab信息,10分钟失效
        int requestTab = prefs.getInt(PREF_KEY_REQUEST_TAB, 0);
        long tabTime = prefs.getLong(PREF_KEY_REQUEST_TAB_TIME, 0);
        // A manual tab saved more than 600000 ms away from now in either direction is reset to 0,
        // so chooseTab falls back to distance and time; the cache is then reloaded for the tab
        // that now wins.
        if (requestTab != 0 && Math.abs(tabTime - System.currentTimeMillis()) > 600000) {
            Log.i(TAG, "reset requestManualTab: " + requestTab);
            SharedPreferencesUtil.applyOrCommit(prefs.edit().putInt(PREF_KEY_REQUEST_TAB, 0));
            loadCachedData(TAB_CHANGE_CACHE_REASON);
        }
        // onCreate already loaded location, home/company info and cache, so the first start only
        // does the network step.
        if (firstLoad) {
            firstLoad = false;
        } else {
            loadLocationAndHomeCompany();
            registerLocationListener();
            loadCachedData(ENTER_PAGE_CACHE_REASON);
        }
        // ENTER_PAGE_NET_REASON later makes locateAndRequest accept a stored location no older
        // than 70000 ms.
        loadNetworkData(ENTER_PAGE_NET_REASON);
    }

    /**
     * Leaving the page stops onValues from acting on unsolicited location updates and blocks auto
     * refresh through pageEntered.
     */
    @Override
    protected void onStop() {
        this.pageEntered = false;
        unregisterLocationListener();
    }

    /**
     * Visibility is forwarded to both taxi loaders and the five-second refresh timer starts;
     * onHide reverses both.
     */
    @Override
    protected void onShow() {
        cardVisible = true;
        homeTaxiLoader.setAwaitingLocation(cardVisible);
        companyTaxiLoader.setAwaitingLocation(cardVisible);
        startAutoRefresh();
    }

    @Override
    protected void onHide() {
        cardVisible = false;
        homeTaxiLoader.setAwaitingLocation(cardVisible);
        companyTaxiLoader.setAwaitingLocation(cardVisible);
        stopAutoRefresh();
    }

    /**
     * Receivers and the location listener are removed on the worker thread, while the switch
     * listener, loaders and TaxiRouterHelper are released at once.
     */
    @Override
    public void onDestroy() {
        //执行worker 的结束任务
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                RouteCardProvider.this.unregisterSystemReceiver();
                RouteCardProvider.this.unregisterLocalReceiver();
                RouteCardProvider.this.unregisterLocationListener();
            }
        });
        //手机网络
        connectionMonitor.removeSwitchListener(this);
        homeBusLoader.destroy();
        companyBusLoader.destroy();
        homeDriveLoader.destroy();
        companyDriveLoader.destroy();
        TaxiRouterHelper.getInstance().release();
        homeTaxiLoader.destroy();
        companyTaxiLoader.destroy();
    }

    /**
     * Registers this provider as the ValueCallback2 whose onValues receives location updates.
     */
    private void registerLocationListener() {
        locationManager.requestValues(this);
    }

    private void unregisterLocationListener() {
        locationManager.requestAllValues(this);
    }

    /**
     * Local broadcasts carry address setting changes and started-app reports.
     */
    private void registerLocalReceiver() {
        if (localReceiver == null) {
            localReceiver = new RouteReceiver();
            IntentFilter lif = new IntentFilter();
            lif.addAction("com.meizu.assistant.action.ROUTE_ADDRESS_SETTING_CHANGED");
            lif.addAction("com.meizu.assistant.action.ROUTE_STARTED_APP");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(localReceiver, lif);
        }
    }

    private void unregisterLocalReceiver() {
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(localReceiver);
            localReceiver = null;
        }
    }

    private void registerSystemReceiver() {
        if (systemReceiver == null) {
            systemReceiver = new RouteReceiver();
            // Tab changes, collapse requests and started-app reports arrive as ordinary broadcasts
            // on the system receiver.
            IntentFilter filterTab = new IntentFilter("com.meizu.assistant.action.ROUTE_TAB_CHANGED");
            filterTab.addAction("com.meizu.assistant.action.ROUTE_CARD_COLLAPSE");
            filterTab.addAction("com.meizu.assistant.action.ROUTE_STARTED_APP");
            getContext().registerReceiver(systemReceiver, filterTab);

            // A second filter on the same receiver matches install and removal of one package,
            // given as a literal scheme-specific part under the package scheme.
            IntentFilter filterPackage = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filterPackage.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filterPackage.addDataScheme("package");
            filterPackage.addDataSchemeSpecificPart("com.ygkj.chelaile.standard", 0);
            getContext().registerReceiver(systemReceiver, filterPackage);
        }
    }

    private void unregisterSystemReceiver() {
        if (systemReceiver != null) {
            getContext().unregisterReceiver(systemReceiver);
            systemReceiver = null;
        }
    }

    /**
     * Starts a timer that ticks at once and then every 5 seconds on WorkerScheduler.single; a call
     * while it runs does nothing. A tick fires loadNetworkData only when the card is visible, the
     * page is entered, and both the last load and the last network batch are at least one refresh
     * interval old.
     */
    private void startAutoRefresh() {
        if (refreshSubscription != null) {
            return;
        }
        refreshSubscription = Observable.interval(0, 5 * 1000, TimeUnit.MILLISECONDS, WorkerScheduler.single)
            .subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    if (!cardVisible) {
                        Log.i(TAG, "auto refresh card not visible");
                        return;
                    }
                    if (!pageEntered) {
                        Log.e(TAG, "auto refresh card not enter");
                        return;
                    }
                    int refreshTime = 0;
                    // The interval is read from the card's config as a string of seconds: "15"
                    // gives 15000 ms, "5" gives 5000 which is raised to the 10000 ms minimum, and
                    // a missing, non-string or non-positive value leaves 0.
                    Map<String, ?> config = ServiceLocator.getDataService().cardOrderSetting.getCardItemConfig("key_life_traffic_route");
                    Object value = config != null ? config.get("interval") : null;
                    try {
                        int configTime;
                        if (value instanceof String && (configTime = Integer.parseInt((String) value) * 1000) > 0) {
                            refreshTime = Math.max(configTime, (int) AUTO_REFRESH_DELTA_MIN_MS);
                            Log.i(TAG, "auto refresh get config time: " + configTime);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "", e);
                    }
                    // Fallback is AUTO_REFRESH_DELTA_MS, 20000 ms.
                    if (refreshTime <= 0) {
                        refreshTime = (int) AUTO_REFRESH_DELTA_MS;
                    }
                    // With the 20000 ms default and a 5 s tick, a refresh fires on the first tick
                    // at least 20 s after both timestamps.
                    if (Math.abs(System.currentTimeMillis() - lastRefreshTime) < refreshTime) {
                        return;
                    }
                    if (Math.abs(System.currentTimeMillis() - lastNetRequestTime) < refreshTime) {
                        return;
                    }
                    Log.i(TAG, "auto refresh card do it");
                    loadNetworkData(AUTO_REFRESH_REASON);
                }
            });
    }

    /**
     * Clears the field after unsubscribing so the next onShow creates a new timer.
     */
    private void stopAutoRefresh() {
        if (refreshSubscription != null) {
            if (!refreshSubscription.isUnsubscribed()) {
                refreshSubscription.unsubscribe();
            }
            refreshSubscription = null;
        }
    }

    /**
     * Builds the card view from the shared fields and applies it. It returns early while cache
     * replies are pending, so a half-loaded set is not rendered; the build runs on singleQuick,
     * inline if already there, and the add, update or remove runs on the cards scheduler.
     */
    private void updateUI() {
        if (this.pendingCacheCount.get() > 0) {
            Log.w(TAG, "updateUI during loading cache");
            return;
        }
        Log.i(TAG, "updateUI do it really");
        // The collapse request is read and cleared before the async build, so only this render can
        // be animated.
        final boolean collapsed = this.pendingCollapsed;
        this.pendingCollapsed = false;
        // One-element array carries the animated-update choice from the build function to the
        // subscriber.
        final boolean[] isVerticalView = new boolean[1];
        Observable.just(0).map(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer lunchTimes) {
                if (homeCompanyInfo == null) {
                    Log.i(TAG, "updateUI hasn't loaded home company");
                    return null;
                }
                String[] location = currentLocation;
                String locString = currentLatLng;
                // Tab 1 means home and any other value company; no flags array is needed here.
                int tab = chooseTab(locString, homeCompanyInfo, null);
                boolean isHome = tab == 1;
                String home = isHome ? homeCompanyInfo.getHomeLogLat() : homeCompanyInfo.getCompanyLogLat(), targetAddress =
                    isHome ? homeCompanyInfo.getHomeAddress() : homeCompanyInfo.getCompanyAddress();
                boolean isTrafficFolded = configStore.isFolded("key_life_traffic_route");
                // Neither address is known: in auto mode the card is removed, in manual mode a
                // learning card invites setup.
                if (homeCompanyInfo.isEmpty()) {
                    if (homeCompanyInfo.isAuto()) {
                        Log.i(TAG, "updateUI no one mind home company");
                        return null;
                    } else {
                        Log.i(TAG, "updateUI need setup home company");
                        return RouteCardBuilder.buildLearningCard(getContext(), isHome, homeCompanyInfo.isAuto(), isTrafficFolded);
                    }
                }

                // The chosen target has no coordinates, so the learning card is shown for that
                // target.
                if (TextUtils.isEmpty(home)) {
                    Log.i(TAG, "update empty " + (isHome ? "home" : "company") + ", adress, auto=" + homeCompanyInfo.isAuto());
                    return RouteCardBuilder.buildLearningCard(getContext(), isHome, homeCompanyInfo.isAuto(), isTrafficFolded);
                } else if (locString != null) {
                    double distance = GeoUtils.distanceBetweenStrings(home, locString);
                    Log.i(TAG, "updateUI location=" + locString + ", home=" + isHome + ", toAddress=" + targetAddress + ", toLngLat=" +
                        home + ", distance=" + distance);
                    // Same bounds as chooseTab: below 1000 gives a nearby card, above 100000 a
                    // distance card, and only 1000 to 100000 reaches route data; e.g. 250 gives
                    // nearby and 150000 gives distance.
                    if (distance < 1000) {
                        Log.i(TAG, "updateUI too near to " + (isHome ? "home" : "company") + ", distance=" + distance);
                        return RouteCardBuilder.buildNearbyCard(getContext(), isHome, isTrafficFolded);
                    } else if (distance > 100000) {
                        Log.i(TAG, "updateUI too far to " + (isHome ? "home" : "company") + ", distance=" + distance);
                        return RouteCardBuilder.buildDistanceCard(getContext(), isHome, isTrafficFolded, (int) distance);
                    }
                }

                // Data is taken for the chosen target only.
                BusRouteBean busData = isHome ? homeBusRoute : companyBusRoute;
                DriveRouteBean driveData = isHome ? homeDriveRoute : companyDriveRoute;
                TaxiRouteBean taxiData = isHome ? homeTaxiRoute : companyTaxiRoute;
                // Bus data counts if it has lines and is under 1728000000 ms (20 days) old, and is
                // marked shouldShow only when under 2 minutes. Drive and taxi use isValid with the
                // two-day limit. Any pending location, network or cache work counts as loading.
                boolean hasBusData = busData != null && busData.hasLines() && Math.abs(busData.updateTime - System
                    .currentTimeMillis()) < ROUTE_MAX_ADDRESS_CACHE_MILLIS,
                    shouldShow = hasBusData && Math.abs(busData.updateTime - System.currentTimeMillis()) < DATA_CACHE_MILLIS,
                    hasDriveData = driveData != null && driveData.isValid(SHOW_ROUTE_CACHE_MILLIS),
                    hasTaxiData = taxiData != null && taxiData.isValid(SHOW_ROUTE_CACHE_MILLIS),
                    isLoading =
                        loadingLocation.get() || pendingNetCount.get() > 0 || loadingNet.get() || pendingCacheCount.get() > 0;

                // With no usable data, loading wins; then all three beans present but empty give
                // an empty card; then an error flag gives an error card; anything else, such as a
                // missing bean with no error, shows a blank card.
                if (!hasBusData && !hasDriveData && !hasTaxiData) {
                    if (isLoading) {
                        Log.i(TAG, "updateUI show loading");
                        return RouteCardBuilder.buildLoadingCard(getContext(), isHome, isTrafficFolded);
                    }
                    boolean isBusEmpty = busData != null && !busData.hasLines(), isDriveEmpty = driveData != null && !driveData.hasLines()
                    , isTaxiEmpty = taxiData != null && !taxiData.hasLines();
                    if (isBusEmpty && isDriveEmpty && isTaxiEmpty) {
                        Log.i(TAG, "updateUI empty lines");
                        return RouteCardBuilder.buildEmptyCard(getContext(), isHome, isTrafficFolded);
                    } else if (netError || locationError) {
                        Log.i(TAG, "updateUI net error");
                        return RouteCardBuilder.buildNetworkErrorCard(getContext(), isHome, isTrafficFolded);
                    }
                    Log.w(TAG, "updateUI not excepted state");
                    return RouteCardBuilder.buildBlankCard(getContext(), isHome, isTrafficFolded);
                }
                // Only a full route card honours the collapse request; the other card kinds use
                // plain updates.
                isVerticalView[0] = collapsed;
                Log.i(TAG, "updateUI hasData hasBus=" + hasBusData + ", hasDrive=" + hasDriveData + ", hasTaxi=" + hasTaxiData);
                // Modes without valid data are passed as null, so the builder shows only the
                // available ones.
                return RouteCardBuilder.buildRouteCard(getContext(), isHome, collapsed, isTrafficFolded, location, homeCompanyInfo, hasDriveData
                    ? driveData : null, hasBusData ? busData : null, shouldShow, hasTaxiData ? taxiData : null);
            }
        }).subscribeOn(WorkerScheduler.isCurrent(WorkerScheduler.singleQuick) ? Schedulers.immediate()
            : WorkerScheduler.singleQuick).observeOn(WorkerScheduler.cards)
            .subscribe(new Action1<RemoteViews>() {
                @Override
                public void call(RemoteViews remoteViews) {
                    // A null view removes any shown card and resets the id to 0; otherwise the
                    // first view is added and later ones update it, animated only after a
                    // collapse.
                    if (remoteViews == null) {
                        if (RouteCardProvider.this.remoteViewId > 0) {
                            RouteCardProvider.this.removeCard(remoteViewId);
                            RouteCardProvider.this.remoteViewId = 0;
                        }
                    } else if (RouteCardProvider.this.remoteViewId <= 0) {
                        RouteCardProvider.this.remoteViewId = addCard(remoteViews, 0L, 0L);
                    } else if (isVerticalView[0]) {
                        updateCardAnimated(RouteCardProvider.this.remoteViewId, remoteViews);
                    } else {
                        RouteCardProvider.this.updateCard(RouteCardProvider.this.remoteViewId, remoteViews);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.w(TAG, "updateUI", throwable);
                }
            });
    }

    /**
     * Marks the next render as animated and redraws; the folded flag was already toggled by
     * handleIntent.
     */
    private void onCollapseCard() {
        Log.i(TAG, "onCollapseCard: " + configStore.isFolded("key_life_traffic_route"));
        this.pendingCollapsed = true;
        updateUI();
    }

    /**
     * Redraws so updateUI shows loading while loadingLocation is set.
     */
    private void onLocatingStart() {
        Log.i(TAG, "onLocatingStart");
        updateUI();
    }

    /**
     * Called after worker code has stored changed home/company info, so this only redraws.
     */
    private void onLoadedHomeCompany(HomeCompanyInfo info) {
        Log.i(TAG, "onLoadedHomeCompany: " + info);
        updateUI();
    }

    /**
     * Redraws with locationError set, which leads to the error card when no data is usable.
     */
    private void onErrorLocation() {
        Log.i(TAG, "onErrorLocation");
        updateUI();
    }

    /**
     * A package install or removal only triggers a redraw.
     */
    private void onYGKJPackageChanged() {
        Log.i(TAG, "onYGKJPackageChanged");
        updateUI();
    }

    /**
     * The chosen target is outside the 1000 to 100000 range or lacks coordinates, so no request is
     * sent and the redraw picks the matching card.
     */
    private void onIgnoreRequestNet() {
        Log.i(TAG, "onIgnoreRequestNet");
        updateUI();
    }

    /**
     * Redraws before the three requests go out, so the card shows loading while pendingNetCount is
     * 3.
     */
    private void onRequestingNet() {
        Log.i(TAG, "onRequestingNet");
        updateUI();
    }

    /**
     * Handles a bus result. The success flag marks a cache reply and decrements pendingCacheCount;
     * a network reply decrements pendingNetCount, clears netError and drops the switch listener. A
     * null or older cached bean never replaces a held one, while a network bean, even null, always
     * does. The card is redrawn once the matching counter reaches zero.
     */
    @Override
    public void onRouteResult(Object requestToken, String tag, boolean success, BusRouter.RouteRequest request, BusRouteBean data) {
        Log.i(TAG, "onBusRouteResult, cached=" + success + ", requestToken=" + requestToken + ", " + tag + "=" + data);
        if (success) {
            pendingCacheCount.decrementAndGet();
        } else {
            pendingNetCount.decrementAndGet();
            this.netError = false;
            connectionMonitor.removeSwitchListener(this);
        }
        if ("home".equals(tag)) {
            if (success && homeBusRoute != null) {
                // Example: with a held updateTime of 5000 and a cached one of 4000, the held bean
                // stays.
                if (data == null || data.updateTime < homeBusRoute.updateTime) {
                    Log.w(TAG, "cache cann't replace net home result");
                } else {
                    homeBusRoute = data;
                }
            } else {
                homeBusRoute = data;
            }
        } else {
            if (success && companyBusRoute != null) {
                if (data == null || data.updateTime < companyBusRoute.updateTime) {
                    Log.w(TAG, "cache cann't replace net company result");
                } else {
                    companyBusRoute = data;
                }
            } else {
                companyBusRoute = data;
            }
        }

        // Redraws only when the last reply of its kind arrives, e.g. after the third network reply
        // of a batch.
        if ((success && pendingCacheCount.get() <= 0) || (!success && pendingNetCount.get() <= 0)) {
            updateUI();
        }
    }

    /**
     * A cache failure only counts down; a network failure sets netError and listens on the switch
     * so onBoolChanged can reload. Held beans are left as they are.
     */
    @Override
    public void onRouteError(Object requestToken, String tag, boolean success, BusRouter.RouteRequest request, int error) {
        Log.i(TAG, "onBusRouteFail, cached=" + success + ", requestToken=" + requestToken + ", " + tag + "=" + tag);
        if (success) {
            pendingCacheCount.decrementAndGet();
        } else {
            pendingNetCount.decrementAndGet();
            this.netError = true;
            connectionMonitor.addSwitchListener(this);
        }
        if ((success && pendingCacheCount.get() <= 0) || (!success && pendingNetCount.get() <= 0)) {
            updateUI();
        }
    }

    /**
     * Same counting and replacement rules as the bus result, applied to the drive beans.
     */
    @Override
    public void onRouteSuccess(Object requestToken, String tag, boolean success, DriveRouter.RouteRequest request, DriveRouteBean data) {
        Log.i(TAG, "onDriveRouteResult, cached=" + success + ", requestToken=" + requestToken + ", " + tag + "=" + data);
        if (success) {
            pendingCacheCount.decrementAndGet();
        } else {
            pendingNetCount.decrementAndGet();
            this.netError = false;
            connectionMonitor.removeSwitchListener(this);
        }
        if ("home".equals(tag)) {
            if (success && homeDriveRoute != null) {
                if (data == null || data.updateTime < homeDriveRoute.updateTime) {
                    Log.w(TAG, "cache cann't replace net drive home result");
                } else {
                    homeDriveRoute = data;
                }
            } else {
                homeDriveRoute = data;
            }
        } else {
            if (success && companyDriveRoute != null) {
                if (data == null || data.updateTime < companyDriveRoute.updateTime) {
                    Log.w(TAG, "cache cann't replace net drive company result");
                } else {
                    companyDriveRoute = data;
                }
            } else {
                companyDriveRoute = data;
            }
        }
        if ((success && pendingCacheCount.get() <= 0) || (!success && pendingNetCount.get() <= 0)) {
            updateUI();
        }
    }

    /**
     * Same as the bus error handler, for drive requests.
     */
    @Override
    public void onRouteError(Object requestToken, String tag, boolean success, DriveRouter.RouteRequest request, int error) {
        Log.i(TAG, "onDriveRouteFail, cached=" + success + ", requestToken=" + requestToken + ", " + tag + "=" + tag);
        if (success) {
            pendingCacheCount.decrementAndGet();
        } else {
            pendingNetCount.decrementAndGet();
            this.netError = true;
            connectionMonitor.addSwitchListener(this);
        }
        if ((success && pendingCacheCount.get() <= 0) || (!success && pendingNetCount.get() <= 0)) {
            updateUI();
        }
    }

    /**
     * Same counting and replacement rules as the bus result, applied to the taxi beans.
     */
    @Override
    public void onRouteSuccess(Object requestToken, String tag, boolean success, TaxiRouter.TaxiRouterRequest request, TaxiRouteBean taxiData) {
        Log.i(TAG, "onTaxiRouteResult, cached=" + success + ", requestToken=" + requestToken + ", " + tag + "=" + tag + ",data=" +
            taxiData);
        if (success) {
            pendingCacheCount.decrementAndGet();
        } else {
            pendingNetCount.decrementAndGet();
            this.netError = false;
            connectionMonitor.removeSwitchListener(this);
        }
        if ("home".equals(tag)) {
            if (success && homeTaxiRoute != null) {
                if (taxiData == null || taxiData.updateTime < homeTaxiRoute.updateTime) {
                    Log.w(TAG, "cache cann't replace net drive home result");
                } else {
                    homeTaxiRoute = taxiData;
                }
            } else {
                homeTaxiRoute = taxiData;
            }
        } else {
            if (success && companyTaxiRoute != null) {
                if (taxiData == null || taxiData.updateTime < companyTaxiRoute.updateTime) {
                    Log.w(TAG, "cache cann't replace net drive company result");
                } else {
                    companyTaxiRoute = taxiData;
                }
            } else {
                companyTaxiRoute = taxiData;
            }
        }
        if ((success && pendingCacheCount.get() <= 0) || (!success && pendingNetCount.get() <= 0)) {
            updateUI();
        }
    }

    /**
     * Same as the bus error handler, for taxi requests.
     */
    @Override
    public void onRouteError(Object requestToken, String tag, boolean success, TaxiRouter.TaxiRouterRequest request, int error) {
        Log.i(TAG, "onTaxiRouteFail, cached=" + success + ", requestToken=" + requestToken + ", " + tag + "=" + tag);
        if (success) {
            pendingCacheCount.decrementAndGet();
        } else {
            pendingNetCount.decrementAndGet();
            this.netError = true;
            connectionMonitor.addSwitchListener(this);
        }
        if ((success && pendingCacheCount.get() <= 0) || (!success && pendingNetCount.get() <= 0)) {
            updateUI();
        }
    }

    /**
     * On the worker thread, takes a stored location no older than 1728000000 ms if it has at least
     * seven entries and a non-empty index 4, then reloads home/company info and redraws only when
     * it changed. An unusable location leaves the previous one in place.
     */
    private void loadLocationAndHomeCompany() {
        //location.homeCompanyInfo，worker线程处理
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                String[] locLatLng = locationManager.getStringArrayByTime(ROUTE_MAX_ADDRESS_CACHE_MILLIS);
                if (locLatLng != null && locLatLng.length >= 7 && !TextUtils.isEmpty(locLatLng[4])) {
                    currentLatLng = locLatLng[4];
                    currentLocation = locLatLng;
                }
                //company,home
                HomeCompanyInfo hci = loadHomeCompanyInfo();
                if (!hci.equals(RouteCardProvider.this.homeCompanyInfo)) {
                    RouteCardProvider.this.homeCompanyInfo = hci;
                    onLoadedHomeCompany(hci);
                }
            }
        });
    }

    /**
     * Once a location and non-empty home/company info are known, only the chosen target's three
     * caches load and three replies are awaited; at start, or when either is missing, all six load
     * and six are awaited. The counter is reset before the loaders are called.
     */
    private void loadCachedData(String tag) {
        Log.i(TAG, "loadCachedData: " + tag);
        //启动时或位置、家和公司信息不全时，加载家和公司全部缓存
        if (currentLatLng != null && homeCompanyInfo != null && !homeCompanyInfo.isEmpty() && !START_CACHE_LOAD_REASON.equals(tag)) {
            int lastView = chooseTab(currentLatLng, homeCompanyInfo, null);
            BusRouter theBusLoader = lastView == 1 ? homeBusLoader : companyBusLoader;
            DriveRouter theDriveLoader = lastView == 1 ? homeDriveLoader : companyDriveLoader;
            TaxiRouter theTaxiLoader = lastView == 1 ? homeTaxiLoader : companyTaxiLoader;
            pendingCacheCount.set(3);
            theBusLoader.loadCachedRoute(tag, this);
            theDriveLoader.fetchRoute(tag, this);
            theTaxiLoader.fetchRoute(tag, this);
        } else {
            pendingCacheCount.set(6);
            homeBusLoader.loadCachedRoute(tag, this);
            companyBusLoader.loadCachedRoute(tag, this);
            homeDriveLoader.fetchRoute(tag, this);
            companyDriveLoader.fetchRoute(tag, this);
            homeTaxiLoader.fetchRoute(tag, this);
            companyTaxiLoader.fetchRoute(tag, this);
        }
    }

    /**
     * Records the refresh time and marks loading, then on WorkerScheduler.single reloads
     * home/company info, redraws if it changed and, when any address is known, resolves a location
     * and requests routes. With empty info no request is sent, but loadingNet is still cleared.
     */
    private void loadNetworkData(final String reason) {
        Log.i(TAG, "loadNetworkData: " + reason);
        lastRefreshTime = System.currentTimeMillis();
        loadingNet.set(true);
        Observable.just("").map(new Func1<String, HomeCompanyInfo>() {
            @Override
            public HomeCompanyInfo call(String suffix) {
                HomeCompanyInfo info = loadHomeCompanyInfo();
                Log.d(TAG, "loadHomeCompanyInfo : " + info);
                // Cleared before the redraw below, so that redraw no longer counts the info reload
                // as loading.
                loadingNet.set(false);
                if (!info.equals(RouteCardProvider.this.homeCompanyInfo)) {
                    RouteCardProvider.this.homeCompanyInfo = info;
                    onLoadedHomeCompany(info);
                }
                if (!info.isEmpty()) {
                    locateAndRequest(reason);
                }
                return info;
            }
        }).subscribeOn(WorkerScheduler.single).subscribe();
    }

    //请求涉及到定位，需要定位完毕之后，再进行网络请求
    private void locateAndRequest(final String tag) {
        // loadingLocation stays set until onLocationReady runs, so a redraw in between shows
        // loading.
        this.loadingLocation.set(true);
        this.locationError = false;
        Observable.just(0).map(new Func1<Integer, String[]>() {
            @Override
            public String[] call(Integer integer) {
                // Auto refresh and page entry accept a location up to 70000 ms old; every other
                // reason allows 180000 ms.
                long freshTime = AUTO_REFRESH_REASON.equals(tag) || ENTER_PAGE_NET_REASON.equals(tag) ?
                    ROUTE_REFRESH_ADDRESS_MILLIS : 180000L;
                String[] locLatLng = locationManager.getStringArrayByTime(freshTime);
                if (locLatLng != null && locLatLng.length >= 7 && !TextUtils.isEmpty(locLatLng[4])) {
                    return locLatLng;
                }
                //请求新地址
                locationManager.reset();
                return null;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.single).subscribe(new Action1<String[]>() {
            @Override
            public void call(String[] locLatLng) {
                // A stored hit goes straight on; otherwise the reason is parked for onValues and
                // the card redraws in its loading state.
                if (locLatLng != null) {
                    Log.i(TAG, "find cached location: " + Arrays.toString(locLatLng));
                    onLocationReady(tag, locLatLng);
                } else {
                    pendingRequestReason = tag;
                    onLocatingStart();
                }
            }
        });
    }

    /**
     * Location callback. It proceeds when a request is parked or the page is entered; in the
     * second case the reason may be null and is passed on as the route tag. The parked reason is
     * cleared first, so later updates without a new request only proceed while the page is
     * entered.
     */
    @Override
    public void onValues(String[] locLatLng) {
        Log.i(TAG, "onLocationChanged: " + Arrays.toString(locLatLng) + ", hasPendingRequest=" + (pendingRequestReason != null) +
            ", mIsPageEntered=" + pageEntered);
        final String reason = pendingRequestReason;
        pendingRequestReason = null;
        if (reason != null || pageEntered) {
            onLocationReady(reason, locLatLng);
        }
    }

    /**
     * Runs inline if already on WorkerScheduler.single, else posts there. It reads the stored
     * location again with a 180000 ms age limit; a usable one updates currentLatLng and
     * currentLocation and starts searchRoute, otherwise locationError is set and the card redraws.
     */
    private void onLocationReady(final String tag, final String[] locLatLng) {
        Observable.just(0).observeOn(WorkerScheduler.isCurrent(WorkerScheduler.single) ? Schedulers.immediate() : WorkerScheduler.single).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                loadingLocation.set(false);
                String[] info = ServiceLocator.getReminderManager().getStringArrayByTime(180000L);
                if (info == null || info.length < 7 || TextUtils.isEmpty(info[4])) {
                    locationError = true;
                    onErrorLocation();
                } else {
                    locationError = false;
                    String locString = info[4];
                    currentLatLng = locString;
                    currentLocation = info;
                    //请求网络
                    searchRoute(tag, locString, RouteCardProvider.this.homeCompanyInfo);
                }
            }
        });
    }

    /**
     * Reloads from the network when the switch turns active while the page is entered; the
     * listener is attached in onCreate and again after each network failure.
     */
    @Override
    public void onBoolChanged(boolean active) {
        if (active && pageEntered) {
            loadNetworkData(NET_CONNECTED_REASON);
        }
    }

    /**
     * Reads home and company from location history or from the address book, depending on the
     * auto-address switch, and never returns null: a missing result becomes an empty
     * HomeCompanyInfo carrying the auto flag.
     */
    private HomeCompanyInfo loadHomeCompanyInfo() {
        boolean isAuto = homeCompanySettings.isDriverRouteAutoAddressEnabled();
        HomeCompanyInfo info;
        if (isAuto) {
            info = DriverRouteUtil.getHomeCompanyInfoFromLocation(getContext(), locationManager, "");
        } else {
            info = DriverRouteUtil.getHomeCompanyInfoFromAddressBook();
        }
        if (info == null) {
            info = new HomeCompanyInfo();
        }
        info.setAuto(isAuto);
        return info;
    }

    /**
     * Returns the target tab. A saved non-zero manual tab is returned as is; otherwise 1 (home) or
     * 2 (company) is picked when only that target lies in 1000 to 100000, and the clock decides
     * when both or neither do. A two-slot requestFlags receives the home and company availability;
     * a distance of -1 means no location or no coordinates.
     */
    private int chooseTab(String locLatLng, HomeCompanyInfo homeCompanyInfo, boolean[] requestFlags) {
        int requestManualTab = prefs.getInt(PREF_KEY_REQUEST_TAB, 0);
        int homeDistance = -1, companyDistance = -1;
        if (!TextUtils.isEmpty(locLatLng) && homeCompanyInfo != null && homeCompanyInfo.getHomeLogLat() != null) {
            homeDistance = (int) GeoUtils.distanceBetweenStrings(locLatLng, homeCompanyInfo.getHomeLogLat());
        }
        if (!TextUtils.isEmpty(locLatLng) && homeCompanyInfo != null && homeCompanyInfo.getCompanyLogLat() != null) {
            companyDistance = (int) GeoUtils.distanceBetweenStrings(locLatLng, homeCompanyInfo.getCompanyLogLat());
        }
        //define exp of available for home and company tab
        boolean isHomeAvailable = homeDistance >= 0 && homeDistance >= 1000 && homeDistance <= 100000, isCompanyAvailable =
            companyDistance >= 0 && companyDistance >= 1000 && companyDistance <= 100000;
        if (requestFlags != null && requestFlags.length >= 2) {
            requestFlags[0] = isHomeAvailable;
            requestFlags[1] = isCompanyAvailable;
        }
        //if has tab track, show the tab firstly
        if (requestManualTab != 0) {
            return requestManualTab;
        } else if (!isHomeAvailable && isCompanyAvailable) {
            return 2;
        } else if (!isCompanyAvailable && isHomeAvailable) {
            return 1;
        }
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight: 8:15 gives 495.
        int day = calendar.get(Calendar.DAY_OF_WEEK), minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // Work time is 06:30 to 11:00 and 12:30 to 17:00, bounds excluded (390 to 660 and 750 to
        // 1020 minutes); on a weekday at 495 the result is company, on Saturday or at 18:00 it is
        // home.
        boolean isWorkDay = (day >= Calendar.MONDAY && day <= Calendar.FRIDAY), isWorkTime = (minute > 390 && minute < 660) ||
            (minute > 750 && minute < 1020);

        if (isWorkDay && isWorkTime) {
            return 2;
        } else {
            return 1;
        }
    }

    //根据当前位置发起家或公司的路线请求
    private void searchRoute(String tag, String locLatLng, HomeCompanyInfo homeCompanyInfo) {
        // Sends three network requests for the tab chosen by chooseTab, or none when that tab is
        // unavailable. pendingNetCount is set to 3 first so updateUI shows loading until all three
        // callbacks arrive; netError is cleared and lastNetRequestTime stamped for the
        // auto-refresh gate. A saved tab other than 1 or 2 passes both checks and sends nothing.
        boolean[] routeFlags = new boolean[2];
        int lastTab = chooseTab(locLatLng, homeCompanyInfo, routeFlags);
        if (lastTab == 1 && !routeFlags[0]) {
            Log.i(TAG, "begin search home invalid");
            onIgnoreRequestNet();
            return;
        } else if (lastTab == 2 && !routeFlags[1]) {
            Log.i(TAG, "begin search company invalid");
            onIgnoreRequestNet();
            return;
        }
        if (lastTab == 1) {
            Log.i(TAG, "begin search home");
            pendingNetCount.set(3);
            this.netError = false;
            this.lastNetRequestTime = System.currentTimeMillis();
            onRequestingNet();
            homeBusLoader.requestRouteWithinAge(tag, homeCompanyInfo.getHomeLogLat(), ROUTE_QUERY_RADIUS, this);
            homeDriveLoader.routeWithLocation(tag, homeCompanyInfo.getHomeLogLat(), ROUTE_QUERY_RADIUS, this);
            homeTaxiLoader.requestWithLocation(tag, homeCompanyInfo.getHomeLogLat(), ROUTE_QUERY_RADIUS, this);
        } else if (lastTab == 2) {
            Log.i(TAG, "begin search company");
            pendingNetCount.set(3);
            this.netError = false;
            this.lastNetRequestTime = System.currentTimeMillis();
            onRequestingNet();
            companyBusLoader.requestRouteWithinAge(tag, homeCompanyInfo.getCompanyLogLat(), ROUTE_QUERY_RADIUS, this);
            companyDriveLoader.routeWithLocation(tag, homeCompanyInfo.getCompanyLogLat(), ROUTE_QUERY_RADIUS, this);
            companyTaxiLoader.requestWithLocation(tag, homeCompanyInfo.getCompanyLogLat(), ROUTE_QUERY_RADIUS, this);
        }
    }

    //接收者广播
    private final class RouteReceiver extends BroadcastReceiver {
        /**
         * Each broadcast is handled on WorkerScheduler.single, the thread on which the loads it
         * starts are issued.
         */
        @Override
        public void onReceive(final Context ctx, final Intent it) {
            Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    handleIntent(ctx, it);
                }
            });
        }

    }

    /**
     * Dispatches on the action; a null intent or null action is ignored.
     */
    @SuppressLint("CommitPrefEdits")
    private void handleIntent(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "com.meizu.assistant.action.ROUTE_TAB_CHANGED":
                // The chosen tab is saved with its time, so chooseTab prefers it until onStart
                // finds it over 10 minutes old; cache and network then reload for that tab.
                int tab = intent.getIntExtra("tab", 0);
                SharedPreferencesUtil.applyOrCommit(prefs.edit().putInt(PREF_KEY_REQUEST_TAB, tab).putLong(PREF_KEY_REQUEST_TAB_TIME,
                    System.currentTimeMillis()));
                loadCachedData(TAB_CHANGE_CACHE_REASON);
                loadNetworkData(TAB_CHANGE_NET_REASON);
                UsageStatics.getInstance().reportButtonClick("click_card_route", "btn_switch_tab");
                break;
            case "com.meizu.assistant.action.ROUTE_CARD_COLLAPSE":
                // Collapse broadcasts within 300 ms of the last handled one are dropped.
                if (Math.abs(System.currentTimeMillis() - lastCollapseTime) < 300) {
                    break;
                }
                lastCollapseTime = System.currentTimeMillis();
                // enable is the new folded state, and it also selects which fold event is
                // reported.
                boolean enable = !configStore.isFolded("key_life_traffic_route");
                configStore.setFolded("key_life_traffic_route", enable);
                onCollapseCard();
                UsageStatics.getInstance().reportButtonClick("click_card_route", enable ? "btn_click_fold_1" : "btn_click_fold_0");
                break;
            case "com.meizu.assistant.action.ROUTE_ADDRESS_SETTING_CHANGED":
                Log.d(TAG, "address change, isAuto:" + homeCompanySettings.isDriverRouteAutoAddressEnabled());
                // Reloads both passes; loadNetworkData rereads the addresses and redraws when they
                // changed.
                loadCachedData(ADDRESS_CHANGE_CACHE_REASON);
                loadNetworkData(ADDRESS_CHANGE_NET_REASON);
                break;
            case "com.meizu.assistant.action.ROUTE_STARTED_APP":
                // Only reports a usage event with the given package; the card is not redrawn.
                String mapPkg = intent.getStringExtra("map_package");
                Log.d(TAG, "ACTION_ROUTE_STARTED_APP pkg: " + mapPkg);
                if (mapPkg != null) {
                    UsageStatics.getInstance().onEventWithProperty("event_route_open_app", "page_personal_assistant",
                        "app_package", mapPkg);
                }
                break;
            // Both package events only redraw the card.
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REMOVED:
                onYGKJPackageChanged();
                break;
            default:
                break;
        }

    }
}
