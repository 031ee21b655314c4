/*
 * Loads an ad plugin APK from a bundled asset and forwards host configuration and calls into the
 * plugin by reflection. init stores the application context and starts installation, on a new
 * thread when called from the main thread and inline otherwise; installation then replays each
 * setting the host recorded before the plugin was ready. Setters store a value plus a "was set"
 * flag and, once sInstalled is true, forward it at once through PluginProxy. getClassLoader and
 * newPluginContext first call waitForInstall, which blocks at most once, on sLock, for up to
 * sTimeout milliseconds. Callbacks queued with executeWhenPluginReady are posted to the main
 * thread when installation finishes.
 */
package com.meizu.advertise.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.meizu.advertise.loader.PluginConfig;
import com.meizu.advertise.loader.PluginInstance;
import com.meizu.advertise.loader.PluginLoader;
import com.meizu.advertise.drawable.AdDataLoaderProxy;
import com.meizu.advertise.log.AdLog;
import com.meizu.reflection.Reflect;
import com.meizu.statsapp.UsageStatsProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ad plugin initialization entry class, callable directly in host
 */
public class AdManager {

    private static final long TIMEOUT = 500L;

    /**
     * Monitor shared by the install runnable, waitForInstall and executeWhenPluginReady;
     * sInstalled is set and queued callbacks are dispatched while holding it, so a callback
     * registered at the same moment is either queued before dispatch or run directly after it.
     */
    private static final Object sLock = new Object();

    /**
     * Ready callbacks waiting for installation; entries are added only while sInstalled is false
     * and the list is cleared after dispatch, so each queued callback fires once.
     */
    private static final List<PluginReadyCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Upper bound in milliseconds for waitForInstall; zero or below means no waiting, and
     * install() forces it to 0 when PluginLoader reports a version change.
     */
    private static long sTimeout = 500; // 默认超时时间500ms，单位毫秒

    /**
     * Application context; a non-null value marks init as done, so later init calls return early,
     * and waitForInstall and handleException check it before doing anything.
     */
    private static Context sContext;
    private static boolean sDebug;
    private static String sAppId;
    private static Handler sMainHandler;
    /**
     * Each sSetX flag records that the host called the matching setter, so install replays only
     * values the host actually chose and leaves the plugin's own defaults otherwise.
     */
    private static boolean sSetLocationEnable;
    private static boolean sLocationEnable = true; // 是否允许定位
    /**
     * Set to true in a finally block after every install attempt, even when loading threw or
     * returned null, so it marks the attempt as finished rather than a usable plugin.
     */
    private static boolean sInstalled;
    private static String sToken;
    private static boolean sOpenApi;
    private static boolean sSetOfflineNoticeFactory;
    private static OfflineNoticeCallback sOfflineNoticeFactory;
    private static boolean sSetNightMode;
    private static boolean sNightMode;
    private static boolean sSetBlockNetworkImage;
    private static boolean sBlockNetworkImage;
    private static boolean sSetFlymeToken;
    private static boolean sSetUserAgent;
    private static String sUserAgent;
    private static boolean sSetDebug;
    /**
     * Set by preload(); install calls the plugin's preload when it is true.
     */
    private static boolean sPreload;
    /**
     * Set after the first timed wait, so every later waitForInstall call returns at once whether
     * or not installation has finished.
     */
    private static boolean sWaited;
    private static AdDataLoaderProxy sAdDataLoaderProxy;

    static {
        // Created in the static initializer so getAdDataLoader hands out the same instance even
        // before init has run.
        sAdDataLoaderProxy = new AdDataLoaderProxy();
    }

    private AdManager() {

    }

    /**
     * The first init call wins: later calls return because sContext is already set, even with a
     * different appId. The method is synchronized on the class, shared with the other overload, so
     * two concurrent first calls cannot both start installation.
     */
    public static synchronized void init(Context context, String appId) {
        if (sContext != null) {
            return;
        }

        // An Application is kept as is; any other context is replaced by its application context
        // so the static field holds no shorter-lived context.
        if (context instanceof Application) {
            sContext = context;
        } else {
            sContext = context.getApplicationContext();
        }
        sAppId = appId;
        // When called off the main thread, installPlugin runs the whole install inline, so init
        // returns only after the plugin has loaded.
        installPlugin();

        boolean isDebug = false;
        String hostPackageName = context.getPackageName();

        Log.d("AdLog-Host", "package: " + hostPackageName
                + ", host version: 9.1.1, isDebug: " + isDebug);
    }

    /**
     * 初始化
     */
    public static synchronized void init(Context context, String appId, boolean usePro) {
        // Same steps as the two-argument init except that usePro reaches the plugin's
        // init(Context, boolean); whichever overload runs first decides which plugin init is used.
        if (sContext != null) {
            return;
        }

        if (context instanceof Application) {
            sContext = context;
        } else {
            sContext = context.getApplicationContext();
        }
        sAppId = appId;
        installPlugin(usePro);

        boolean isDebug = false;
        String hostPackageName = context.getPackageName();

        Log.d("AdLog-Host", "package: " + hostPackageName
                + ", host version: 9.1.1, isDebug: " + isDebug);
    }


    /**
     * 设置日志开关
     * @param debug 是否开启
     */
    public static void setDebug(boolean debug) {
        // The value is stored before the sInstalled check so install can replay it if the plugin
        // is not ready yet.
        sDebug = debug;
        sSetDebug = true;
        if (sInstalled) {
            // setDebug3 obtains the loader through getClassLoader, which returns without waiting
            // here because sInstalled is already true.
            PluginProxy.setDebug3(debug);
        }
    }

    /**
     * 获取是否开启日志开关
     * @return 日志开关是否开启（true代表开启，false代表关闭）
     */
    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * 设置加载插件apk执行超时超时时间
     *
     * @param timeout 超时时间，单位毫秒
     */
    public static void setTimeout(long timeout) {
        // Only affects waits that have not happened yet; a value set after install() forced 0
        // replaces that 0.
        sTimeout = timeout;
    }

    /**
     * 加载插件apk初始化
     */
    private static void installPlugin() {
        // 添加一个Runnable，其中包含需要在工作线程中操作的内容
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    install();
                } finally {
                    // Runs in finally so a throwing or failed install still marks the attempt
                    // finished, wakes threads blocked in waitForInstall and dispatches queued
                    // callbacks.
                    synchronized (sLock) {
                        sInstalled = true;
                        sLock.notifyAll();
                        dispatchPluginInstalled();
                    }
                }
            }
        };
        // On the main thread the load moves to a new thread named AdSdk-plugin-load so the UI is
        // not blocked; any other thread runs it inline.
        if (Looper.myLooper() == Looper.getMainLooper()) { // 如果当前线程在主线程中
            new Thread(runnable, "AdSdk-plugin-load").start();
        } else {
            runnable.run();
        }
    }

    /**
     * Identical to installPlugin() except that the runnable calls install(usePro).
     */
    private static void installPlugin(final boolean usePro) {
        // 添加一个Runnable，其中包含需要在工作线程中操作的内容
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    install(usePro);
                } finally {
                    synchronized (sLock) {
                        sInstalled = true;
                        sLock.notifyAll();
                        dispatchPluginInstalled();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) { // 如果当前线程在主线程中
            new Thread(runnable, "AdSdk-plugin-load").start();
        } else {
            runnable.run();
        }
    }

    /**
     * 配置插件加载信息并加载插件
     *
     * @return 用于获取插件内的功能和类的PluginInstance对象
     */
    private static PluginInstance install() {
        // When PluginLoader reports a version change for "9.1.1" the timeout drops to 0, so
        // waitForInstall returns without blocking; otherwise the current timeout is kept.
        sTimeout = PluginLoader.isVersionChanged(sContext, "9.1.1") ? 0 : sTimeout;

        PluginConfig config = new PluginConfig();
        config.setPackageName("com.meizu.advertise.plugin");
        config.setVersionName("9.1.1");
        config.setVersionCode(9001001);
        config.setHostVersion("9.1.1");
        config.setAssetFileName("com.meizu.advertise.plugin.apk");

        config.setDebuggable(false);
        // Update checks are off in the config, although an updater instance is still attached.
        config.setCheckUpdate(false);
        config.setUpdater(new PluginUpdater(sContext));
        /** 加载插件 */
        PluginInstance instance = PluginLoader.load(sContext, config);

        // With a null instance nothing is pushed, yet sInstalled still becomes true; later
        // forwarded calls then go through PluginLoader, and their failures end in handleException.
        if (instance != null) {
            /** 获取插件的classLoader */
            ClassLoader classLoader = instance.getClassLoader();
            /** 创建插件的context */
            Context pluginContext = instance.createPluginContext(sContext);

            // The location flag is pushed before the plugin's init, unlike the other settings, so
            // the value is already in place when that init runs.
            if (sSetLocationEnable) {
                PluginProxy.setLocationEnable2(sLocationEnable, classLoader);
                AdLog.d("install: Proxy.setLocationEnable");
            }

            // 初始化插件中的AdManager
            PluginProxy.initPlugin(pluginContext, classLoader);
            AdLog.d("installApp: Proxy.init");

            // 设置appId
            PluginProxy.setAppId(sAppId, classLoader);
            // Replays each setting the host recorded before installation; setters called after
            // sInstalled is true forward directly instead.
            if (sSetDebug) {
                PluginProxy.setDebug2(sDebug, classLoader);
            }
            if (sSetNightMode) {
                PluginProxy.setNightMode2(sNightMode, classLoader);
            }
            if (sSetFlymeToken) {
                PluginProxy.setFlymeToken2(sToken, sOpenApi, classLoader);
            }
            if (sSetOfflineNoticeFactory) {
                PluginProxy.setOfflineNoticeFactory2(sOfflineNoticeFactory, classLoader);
            }
            if (sPreload) {
                // A preload requested before installation is executed here; its boolean result is
                // not used.
                PluginProxy.preload3(classLoader);
            }
            if (sSetBlockNetworkImage) {
                PluginProxy.setBlockNetworkImage2(sBlockNetworkImage, classLoader);
            }
            if (sSetUserAgent) {
                PluginProxy.setUserAgent2(sUserAgent, classLoader);
            }
        }
        return instance;
    }

    /**
     * Same sequence as install(); only the plugin init call differs by passing usePro.
     */
    private static PluginInstance install(boolean usePro) {
        sTimeout = PluginLoader.isVersionChanged(sContext, "9.1.1") ? 0 : sTimeout;

        PluginConfig config = new PluginConfig();
        config.setPackageName("com.meizu.advertise.plugin");
        config.setVersionName("9.1.1");
        config.setVersionCode(9001001);
        config.setHostVersion("9.1.1");
        config.setAssetFileName("com.meizu.advertise.plugin.apk");

        config.setDebuggable(false);
        config.setCheckUpdate(false);
        config.setUpdater(new PluginUpdater(sContext));
        /** 加载插件 */
        PluginInstance instance = PluginLoader.load(sContext, config);

        if (instance != null) {
            /** 获取插件的classLoader */
            ClassLoader classLoader = instance.getClassLoader();
            /** 创建插件的context */
            Context pluginContext = instance.createPluginContext(sContext);

            if (sSetLocationEnable) {
                PluginProxy.setLocationEnable2(sLocationEnable, classLoader);
                AdLog.d("install: Proxy.setLocationEnable");
            }

            // 初始化插件中的AdManager
            PluginProxy.initPlugin(pluginContext, classLoader, usePro);
            AdLog.d("installApp: Proxy.init");

            // 设置appId
            PluginProxy.setAppId(sAppId, classLoader);
            if (sSetDebug) {
                PluginProxy.setDebug2(sDebug, classLoader);
            }
            if (sSetNightMode) {
                PluginProxy.setNightMode2(sNightMode, classLoader);
            }
            if (sSetFlymeToken) {
                PluginProxy.setFlymeToken2(sToken, sOpenApi, classLoader);
            }
            if (sSetOfflineNoticeFactory) {
                PluginProxy.setOfflineNoticeFactory2(sOfflineNoticeFactory, classLoader);
            }
            if (sPreload) {
                PluginProxy.preload3(classLoader);
            }
            if (sSetBlockNetworkImage) {
                PluginProxy.setBlockNetworkImage2(sBlockNetworkImage, classLoader);
            }
            if (sSetUserAgent) {
                PluginProxy.setUserAgent2(sUserAgent, classLoader);
            }
        }
        return instance;
    }

    /**
     * Wait until plugin initialized finished for {@link #sTimeout}
     *
     * @return false if timeout, true otherwise
     */
    private static boolean waitForInstall() {
        // Returns true without waiting when init has not run, when installation is done, when the
        // timeout is 0 or below, or when an earlier call already waited. Example: sTimeout 500 and
        // an install taking 800 ms; the first caller blocks about 500 ms and gets false, while a
        // second caller at 600 ms returns true immediately because sWaited is set.
        if (sContext == null) {
            AdLog.w("Uninitialized");
            return true;
        }
        if (sInstalled) {
            return true;
        }
        if (sTimeout <= 0) {
            return true;
        }
        if (sWaited) {
            return true;
        }
        synchronized (sLock) {
            // sInstalled is checked again under the lock because it may have flipped between the
            // unsynchronized checks and acquiring sLock.
            if (!sInstalled) {
                try {
                    sLock.wait(sTimeout);
                } catch (InterruptedException e) {
                    AdLog.d("Interrupted!", e);
                } finally {
                    // Set in finally so an interrupted wait also counts as the single allowed
                    // wait.
                    sWaited = true;
                }
                if (!sInstalled) {
                    AdLog.w("plugin is not installed complete.");
                    return false;
                }
            }
        }
        return true;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Both completion hooks just issue a GET to the given URL on a background thread; nothing is
     * returned to the caller.
     */
    public static void onDownloadComplete(String url) {
        sendRequestWithHttpURLConnection(url);
    }

    public static void onInstallComplete(String url) {
        sendRequestWithHttpURLConnection(url);
    }

    /**
     * Each call starts its own thread; connect and read are each bounded by 8000 ms, and any
     * exception, including a malformed URL, is printed and not rethrown.
     */
    private static void sendRequestWithHttpURLConnection(String targetUrl) {
        // 开启线程来发起网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(targetUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both are null-checked because the failure can occur before either is
                    // assigned; the reader is closed before the connection is disconnected.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 得到插件的ClassLoader
     *
     * @throws Exception 获取失败时抛出
     */
    public static ClassLoader getClassLoader() throws Exception {
        // The result of waitForInstall is not checked; the lookup goes to PluginLoader by package
        // name, and any failure there propagates as the declared exception.
        waitForInstall();
        return PluginLoader.getClassLoader("com.meizu.advertise.plugin");
    }

    public static Context newPluginContext(Context context) throws Exception {
        waitForInstall();
        // Same wait as getClassLoader, then PluginLoader builds a context for the plugin package
        // from the given context.
        return PluginLoader.createPluginContext(context, "com.meizu.advertise.plugin");
    }

    public static void handleException(Exception e) {
        // Every PluginProxy catch block ends here; before init it only logs a warning, otherwise
        // the exception goes to PluginLoader together with the context and plugin package name.
        if (sContext == null) {
            AdLog.w("Uninitialized!");
            return;
        }
        AdLog.d("handle exception", e);
        PluginLoader.handleException(sContext, e, "com.meizu.advertise.plugin");
    }

    /**
     * Set night mode
     *
     * @param nightMode night mode
     */
    public static void setNightMode(boolean nightMode) {
        // The setNightMode fields follow the same record-then-forward pattern as setDebug.
        sNightMode = nightMode;
        sSetNightMode = true;
        if (sInstalled) {
            PluginProxy.setNightMode3(nightMode);
        }
    }

    public static boolean isNightMode() {
        // After installation the plugin answers, giving false if reflection fails; before it, the
        // recorded value counts only if the host set one, so an unset mode reads false.
        if (sInstalled) {
            return PluginProxy.isNightMode2();
        }
        return sSetNightMode && sNightMode;
    }

    /**
     * Preload plugin
     *
     * @return true if success, otherwise return false.
     */
    public static boolean preload() {
        // The request is always recorded so install will run it; the return value is true only
        // when already installed and the plugin's preload returns true, so before installation it
        // is false even though preload will happen later.
        sPreload = true;
        return sInstalled && PluginProxy.preload2();
    }

    public static AdLoader getAdDataLoader() {
        return sAdDataLoaderProxy;
    }

    /**
     * 设置是否允许定位
     *
     * @param enable 是否允许定位
     */
    public static void setLocationEnable(boolean enable) {
        // sLocationEnable defaults to true, but it is pushed to the plugin only after the host has
        // set it.
        sLocationEnable = enable;
        sSetLocationEnable = true;
        if (sInstalled) {
            PluginProxy.setLocationEnable3(enable);
            AdLog.d("installApp: Proxy.setLocationEnable");
        }
    }

    /**
     * 获取是否允许定位
     *
     * @return 是否允许定位
     */
    public static boolean isLocationEnable() {
        // Returns the host's recorded value, not a value read back from the plugin.
        return sLocationEnable;
    }

    public static void runOnMainThread(Runnable runnable) {
        // The main-looper Handler is created on first use; post queues the runnable even when the
        // caller is already on the main thread.
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(runnable);
    }

    /**
     * Token and openApi are stored together and replayed together by install.
     */
    public static void setFlymeToken(String token, boolean openApi) {
        sToken = token;
        sOpenApi = openApi;
        sSetFlymeToken = true;
        if (sInstalled) {
            PluginProxy.setFlymeToken3(token, openApi);
        }
    }

    /**
     * 针对广告插件统计的转发
     */
    private static void onEventLib(String appId, String text, Map<String, String> map) {
        // For "data_load" events, the request start time stored in requestTimes under the mzid
        // value turns the absolute request_time into durations. Example: stored start 1000,
        // request_time "1300", elapsedRealtime 1450 gives request_time "300" and back_time "150",
        // and the entry is removed. The map must be mutable and request_time must parse as a long.
        if (appId.equals("data_load")) {
            String trackId = map.get("mzid");
            String endTimeStr = map.get("request_time");

            AdDataLoaderProxy loader = (AdDataLoaderProxy) getAdDataLoader();
            HashMap<String, Long> times = loader.requestTimes;
            if (times.containsKey(trackId)) {
                long startTime = times.get(trackId);
                long endTime = Long.parseLong(endTimeStr);
                long requestLoop = endTime - startTime;
                long backRequestLoop = SystemClock.elapsedRealtime() - Long.parseLong(endTimeStr);
                map.put("request_time", String.valueOf(requestLoop));
                map.put("back_time", String.valueOf(backRequestLoop));
                times.remove(trackId);
            }
        }

        // Every event, adjusted or not, is forwarded with the fixed package name
        // "com.meizu.advertise".
        com.meizu.statsapp.v3.UsageStatsSdk.getInstance().onEvent(appId, text, map, "com.meizu.advertise");
    }

    /**
     * 上报统计事件
     */
    private static void onEvent(String eventId, String lableId, Map<String, String> modifiedLongIdKeyMap) {
        // The event and page helpers pass sContext to UsageStatsProxy, so they depend on init
        // having run.
        UsageStatsProxy.getEventInstance(sContext, true).onEvent(eventId, lableId, modifiedLongIdKeyMap);
    }

    /**
     * 记录当前界面
     *
     * @param pageName
     */
    private static void onPageStart(String pageName){
        UsageStatsProxy.getInstance(sContext, true).onPageStart(pageName);
    }

    /**
     * 上报当前界面
     *
     * @param pageName
     */
    private static void onPageStop(String pageName) {
        UsageStatsProxy.getInstance(sContext, true).onPageStop(pageName);
    }

    /**
     * Set factory for offline collect notice
     *
     * @param factory A factory for offline collect notice
     */
    public static void setOfflineNoticeFactory(OfflineNoticeCallback factory) {
        // The factory is wrapped into a plugin-side proxy only when forwarded, either here or
        // during install.
        sOfflineNoticeFactory = factory;
        sSetOfflineNoticeFactory = true;
        if (sInstalled) {
            PluginProxy.setOfflineNoticeFactory3(factory);
        }
    }

    /**
     * Block or load network image.
     *
     * @param blockNetworkImage block network image or not
     */
    public static void setBlockNetworkImage(boolean blockNetworkImage) {
        sBlockNetworkImage = blockNetworkImage;
        sSetBlockNetworkImage = true;
        if (sInstalled) {
            PluginProxy.setBlockNetworkImage3(blockNetworkImage);
        }
    }

    public static boolean isBlockNetworkImage() {
        // Returns the recorded value, false until the host sets it.
        return sBlockNetworkImage;
    }

    /**
     * Set user agent
     *
     * @param userAgent user agent
     */
    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
        sSetUserAgent = true;
        if (sInstalled) {
            PluginProxy.setUserAgent3(userAgent);
        }
    }

    /**
     * 广告下载安装事件上报
     */
    public static void installApp(int eventType, String pkgName, int versionCode, String trackId) {
        // No sInstalled check here; before installation the call goes through getClassLoader and
        // may block in waitForInstall.
        PluginProxy.installApp2(eventType, pkgName, versionCode, trackId);
    }

    /**
     * 设置广告进度状态回调
     */
    public static void setAdStatusListener(StatusChangeListener listener, String mId) {
        // Like installApp, this goes through getClassLoader and may wait for installation; the
        // listener is wrapped into a plugin-side proxy before being passed.
        PluginProxy.setAdStatusListener2(listener, mId);
    }

    /**
     * 移除广告进度状态回调
     */
    public static void removeAdStatusListener(String mId) {
        // Listeners are removed by the same mId string used when registering.
        PluginProxy.removeAdStatusListener2(mId);
    }

    /**
     * 获取广告数据
     */
    public static AdData getData(Intent intent) {
        // Unlike the other lookups, this returns null before installation instead of waiting.
        if (sInstalled) {
            return PluginProxy.getData2(intent);
        }
        return null;
    }

    /**
     * 获取广告请求信息
     */
    public static String buildAdRequest() {
        // Returns null when the plugin call fails.
        return PluginProxy.buildAdRequest2();
    }

    /**
     * 获取插件API版本号
     */
    public static int getApiVersion() {
        // Returns 0 when the plugin call fails.
        return PluginProxy.getApiVersion2();
    }

    /**
     * 解析广告响应信息
     */
    public static AdData parseAdResponse(String response, String trackId) {
        // Returns null when the plugin call fails or the plugin returns null.
        return PluginProxy.parseAdResponse2(response, trackId);
    }

    /**
     * Called under sLock from the install runnable; each non-null callback is posted to the main
     * thread rather than run on the install thread, and the list is cleared so none fires twice.
     */
    private static void dispatchPluginInstalled() {
        for (final AdManager.PluginReadyCallback callback : callbacks) {
            if (callback != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReady();
                    }
                });
            }
        }
        callbacks.clear();
    }

    /**
     * After installation the callback runs synchronously on the caller's thread while sLock is
     * held; before it, the callback is queued once, with duplicates detected by equals, and later
     * runs on the main thread.
     */
    public static void executeWhenPluginReady(PluginReadyCallback callback) {
        synchronized (sLock) {
            if (sInstalled) {
                AdLog.d("executeWhenPluginReady: plugin installed");
                callback.onReady();
            } else {
                AdLog.d("executeWhenPluginReady: plugin not installed");
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }
    }

    public static void release() {
        // Goes through getClassLoader, so it may wait for installation first.
        PluginProxy.release2();
    }

    /**
     * Each method calls a static method of the plugin class com.meizu.advertise.plugin.AdManager
     * by name and parameter types through Reflect. Variants that take a ClassLoader use the one
     * given, which install passes fresh from the loaded instance; the rest obtain it from
     * AdManager.getClassLoader. Exceptions go to AdManager.handleException and a default of false,
     * 0 or null is returned.
     */
    public static class PluginProxy {

        /**
         * AdManager.init(context)
         */
        static void initPlugin(Context context, ClassLoader classLoader) {
            try {
                // Picks the plugin's init(Context); a missing method or a throwing init is
                // reported through handleException and installation continues with setAppId.
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("init", Context.class)
                        .invoke(null, context);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        /**
         * AdManager.init(context, usePro)
         */
        static void initPlugin(Context context, ClassLoader classLoader, boolean usePro) {
            try {
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("init", Context.class, boolean.class)
                        .invoke(null, context, usePro);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static void setAppId(String appId, ClassLoader classLoader) {
            try {
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("setAppId", String.class)
                        .invoke(null, appId);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static void setNightMode2(boolean mode, ClassLoader classLoader) {
            try {
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("setNightMode", boolean.class)
                        .invoke(null, mode);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static void setNightMode3(boolean mode) {
            try {
                PluginProxy.setNightMode2(mode, AdManager.getClassLoader());
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static boolean isNightMode2() {
            try {
                // The boxed result is unboxed inside the try, so a null result also ends in the
                // catch block and yields false.
                return (Boolean) Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                        .getMethod("isNightMode")
                        .invoke(null);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return false;
        }

        static boolean preload3(ClassLoader classLoader) {
            try {
                // A null or non-Boolean result also ends in the catch block and yields false.
                return (Boolean) Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("preload")
                        .invoke(null);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return false;
        }

        static boolean preload2() {
            try {
                // Same plugin call as preload3, but with the loader obtained through
                // AdManager.getClassLoader.
                return PluginProxy.preload3(AdManager.getClassLoader());
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return false;
        }

        static void setLocationEnable2(boolean enable, ClassLoader classLoader) {
            try {
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("setLocationEnable", boolean.class)
                        .invoke(null, enable);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static void setLocationEnable3(boolean enable) {
            try {
                PluginProxy.setLocationEnable2(enable, AdManager.getClassLoader());
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        public static Object getAdDataLoader2() {
            try {
                //得到插件AdManager提供的AdDataLoader
                return Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                        .getMethod("getAdDataLoader")
                        .invoke(null);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        static void setFlymeToken2(String token, boolean openApi, ClassLoader classLoader) {
            try {
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("setFlymeToken", String.class, boolean.class)
                        .invoke(null, token, openApi);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static void setFlymeToken3(String token, boolean openApi) {
            try {
                PluginProxy.setFlymeToken2(token, openApi, AdManager.getClassLoader());
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static void setDebug2(boolean debug, ClassLoader classLoader) {
            try {
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("setDebug", boolean.class)
                        .invoke(null, debug);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static void setDebug3(boolean debug) {
            try {
                PluginProxy.setDebug2(debug, AdManager.getClassLoader());
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static void setOfflineNoticeFactory3(OfflineNoticeCallback factory) {
            try {
                PluginProxy.setOfflineNoticeFactory2(factory, AdManager.getClassLoader());
            } catch (Exception ex) {
                AdManager.handleException(ex);
            }
        }

        static void setOfflineNoticeFactory2(OfflineNoticeCallback factoryInstance, ClassLoader classLoader) {
            try {
                // The plugin method is looked up by this interface type, and the host callback is
                // wrapped by createProxy so the plugin receives an object of a type it recognises.
                Class factory = OfflineNoticeCallback.OfflineNoticeProxy.getOfflineNoticeClass();
                // 包装成插件可识别的对象
                Object factoryProxy = OfflineNoticeCallback.OfflineNoticeProxy.createProxy(factoryInstance);

                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("setOfflineNoticeFactory", factory)
                        .invoke(null, factoryProxy);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static void setBlockNetworkImage2(boolean blockNetworkImage, ClassLoader classLoader) {
            try {
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("setBlockNetworkImage", boolean.class)
                        .invoke(null, blockNetworkImage);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static void setBlockNetworkImage3(boolean blockNetworkImage) {
            try {
                PluginProxy.setBlockNetworkImage2(blockNetworkImage, AdManager.getClassLoader());
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        static AdData getData2(Intent intent) {
            try {
                // The raw plugin object is wrapped into the host AdData type; failures give null.
                return AdData.PluginAdData.wrap(
                        Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                                .getMethod("getData", Intent.class)
                                .invoke(null, intent));
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        public static void setUserAgent3(String userAgent) {
            try {
                PluginProxy.setUserAgent2(userAgent, AdManager.getClassLoader());
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        /**
         * 安装应用触发
         */
        public static void installApp2(final int eventType, final String pkgName, final int versionCode, final String trackId) {
            ClassLoader classLoader = null;
            try {
                // The loader is fetched first, so this call may block in waitForInstall before the
                // reflective call.
                classLoader = AdManager.getClassLoader();
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("installApp", int.class, String.class, int.class, String.class)
                        .invoke(null, eventType, pkgName, versionCode, trackId);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        /**
         * 设置广告进度状态回调
         */
        public static void setAdStatusListener2(final StatusChangeListener listener, String mId) {
            Class listenerClazz;
            Object proxy;
            try {
                // The plugin method is resolved by this listener type, and the host listener is
                // wrapped into a proxy the plugin can accept.
                listenerClazz = StatusChangeListener.StatusChangeProxy.getStatusChangeListenerClass();
                proxy = StatusChangeListener.StatusChangeProxy.createProxy(listener);

                Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                        .getMethod("setAdStatusListener", listenerClazz, String.class)
                        .invoke(null, proxy, mId);
            } catch (Exception e) {
                handleException(e);
            }
        }

        /**
         * 移除广告进度状态回调
         */
        public static void removeAdStatusListener2(String mId) {
            try {
                Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                        .getMethod("removeAdStatusListener", String.class)
                        .invoke(null, mId);
            } catch (Exception e) {
                handleException(e);
            }
        }

        /**
         * Private, so the host reaches it only through install and setUserAgent3.
         */
        private static void setUserAgent2(String userAgent, ClassLoader classLoader) {
            try {
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.AdManager")
                        .getMethod("setUserAgent", String.class)
                        .invoke(null, userAgent);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        private static void release2() {
            try {
                Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                        .getMethod("release")
                        .invoke(null);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        /**
         * 获取广告请求信息
         */
        static String buildAdRequest2() {
            try {
                return (String) Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                        .getMethod("buildAdRequest")
                        .invoke(null);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        /**
         * 获取插件API版本号
         */
        static int getApiVersion2() {
            try {
                // The boxed result is unboxed inside the try, so a null result yields 0 through
                // the catch block.
                return (Integer) Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                        .getMethod("getApiVersion")
                        .invoke(null);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        /**
         * 解析广告响应信息
         */
        static AdData parseAdResponse2(String response, String requestBuilder) {
            try {
                // The second argument is forwarded as the plugin's second String parameter;
                // AdManager.parseAdResponse passes the trackId here.
                Object object = Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager")
                        .getMethod("parseAdResponse", String.class, String.class)
                        .invoke(null, response, requestBuilder);
                // A null plugin result is not wrapped and null is returned.
                if (object != null) {
                    return AdData.PluginAdData.wrap(object);
                }
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }
    }

    /**
     * Callback for executeWhenPluginReady; onReady runs either on the caller's thread immediately
     * or later on the main thread.
     */
    public interface PluginReadyCallback {
        /**
         * 已准备执行
         */
        void onReady();
    }
}
