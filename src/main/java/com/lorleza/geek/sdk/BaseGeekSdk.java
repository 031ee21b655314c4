/*
 * Exposes the SDK as static entry points over the shared GeekCore singleton. Where a method guards
 * anything, it reads that core's initialized, loading or released flags, then posts a task to a
 * HandlerHolder handler, calls a GeekCore static method, or reports a result code through
 * notifyCallback. init checks its arguments in a fixed order on the caller's thread and hands
 * registration to GeekCore.InitTask on handler 0, so its success arrives later through the
 * callback. Config loading and clearing, and scan start and stop, are skipped silently unless the
 * core is initialized.
 */
package com.lorleza.geek.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.scene.CacheStore;
import com.lorleza.geek.sdk.scene.ErrorReporter;
import com.lorleza.geek.sdk.scene.FenceManager2;
import com.lorleza.geek.sdk.scene.GeekCore;
import com.lorleza.geek.sdk.scene.HandlerHolder;
import com.lorleza.geek.sdk.scene.SceneLogger;
import com.lorleza.geek.sdk.scene.WifiScanner;
import com.lorleza.geek.sdk.util.CoordinateConverter;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import org.json.JSONObject;

/**
 * Geek SDK
 */
public class BaseGeekSdk {
    /***************************************
     * 坐标系-百度系坐标;
     */
    public static final String COORDINATE_BD09 = "BD09";

    /***************************************
     * 坐标系-wgs84国际坐标系;
     */
    public static final String COORDINATE_WGS84 = "WGS84";

    /***************************************
     * 坐标系-高德坐标系;
     */
    public static final String COORDINATE_GCJ02 = "GCJ02";

    /**
     * 参数，上下文
     */
    public static final String CONTEXT = "Context";

    /**
     * 初始化参数，文件路径
     */
    public static final String FILE_PATH = "filePath";

    /**
     * 初始化参数，上下文
     */
    public static final String INIT_PARAM_CONTEXT = CONTEXT;
    /**
     * 初始化参数，token
     */
    public static final String INIT_PARAM_TOKEN = "token";
    /**
     * 初始化参数，注册地址
     */
    public static final String INIT_PARAM_REGISTER_URL = "registerUrl";
    /**
     * 初始化参数，上报自动联网所在场景地址
     */
    public static final String INIT_PARAM_SCENE_URL = "sceneUrl";
    /**
     * 初始化参数，上报自动联网状态地址
     */
    public static final String INIT_PARAM_STATE_URL = "uploadStateUrl";
    /**
     * 初始化参数，获取缓存地址
     */
    public static final String INIT_PARAM_CACHE_URL = "cacheUrl";
    /**
     * 初始化参数，FTP下载地址
     */
    public static final String INIT_PARAM_FTP_URL = "ftpUrl";
    /**
     * 初始化参数，获取配置参数地址
     */
    public static final String INIT_PARAM_CONFIG_URL = "configUrl";

    /**
     * 初始化参数，获取城市码表地址
     */
    public static final String INIT_PARAM_CITY_URL = "cityUrl";


    /**
     * 初始化参数，日志上传地址
     */
    public static final String INIT_PARAM_LOG_URL = "logUrl";


    /**
     * 初始化参数，UUID
     */
    public static final String INIT_PARAM_UUID = "uuid";

    public static final String INIT_PARAM_IMEI = "imei";

    public static final String INIT_PARAM_OAID = "oaid";

    /**
     * 初始化参数，AndroidId
     */
    public static final String INIT_PARAM_ANDROID_ID = "androidId";

    /***************************************
     * 查询附近POI经度;
     */
    public static final String NEARBY_POI_URL_PARAM_LNG = "lng";

    /***************************************
     * 查询附近POI纬度;
     */
    public static final String NEARBY_POI_URL_PARAM_LAT = "lat";

    /***************************************
     * 坐标系;
     */
    public static final String NEARBY_POI_URL_PARAM_COORDINATE = "coordinate";
    /***************************************
     * 生成查询附近POI接口的URL所需参数-距离;
     */
    public static final String NEARBY_POI_URL_PARAM_DISTANCE = "distance";
    /***************************************
     * 生成查询附近POI接口的URL所需参数-子类型列表;
     */
    public static final String NEARBY_POI_URL_PARAM_CATEGORY_LIST = "categoryList";
    /***************************************
     * 生成查询附近POI接口的URL所需参数-父类型列表;
     */
    public static final String NEARBY_POI_URL_PARAM_PARENT_CATEGORY_LIST = "parentCategoryList";

    /**
     * 初始化 GeekSDK
     *
     */
    public static void init(JSONObject args, BaseGeekCallback callback) {
        // Checks run in this order, and the first failure reports its code on EVENT_SDK_INIT and
        // returns: already initialized 1021, initializing 1022, null args 1020, missing or null
        // context 1017, no token 1019, token mismatch 1010, empty OAID 1027, and any throwable 2.
        // For example, a second call after success reports 1021 even when args is null, because
        // the state checks come before the argument checks.
        GeekCore core = GeekCore.getInstance();
        // The start time is recorded before any check, so even a rejected call overwrites the
        // start time of an earlier attempt.
        core.initStartTime = System.currentTimeMillis();
        DebugLogBuffer.logResource(R.string.geek_sdk_log_start_init);
        // The callback is swapped in before the state checks, so rejection codes from a repeated
        // call reach the newly passed callback. Passing null keeps whichever callback was set
        // before.
        if (callback != null) {
            core.callback = callback;
        }
        if (core.initialized) {
            core.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_REGISTERED);
            return;
        }
        if (core.loading) {
            core.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_REGISTERING);
            return;
        }
        if (args == null) {
            core.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_PARAMS_JSON_NULL);
            return;
        }
        // has only tests whether the key is present. A value that is not a Context makes the cast
        // below throw ClassCastException, which the catch turns into INIT_RESULT_FAILED rather
        // than INIT_RESULT_CONTEXT_NULL.
        if (!args.has(Constants.KEY_CONTEXT)) {
            core.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_CONTEXT_NULL);
            return;
        }
        try {
            core.context = (Context) args.opt(Constants.KEY_CONTEXT);
            // UIContext is optional and never checked, so it stays null when the key is absent.
            core.uiContext = (Context) args.opt("UIContext");
            if (core.context == null) {
                core.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_CONTEXT_NULL);
                return;
            }
            // optString returns an empty string for an absent key, so a missing token and an empty
            // one take the same path.
            String token = args.optString(Constants.KEY_TOKEN);
            if (TextUtils.isEmpty(token)) {
                // 未传入token时从本地读取
                core.context = core.context.getApplicationContext();
                token = core.getAppKey();
            }
            // Only null is rejected here. An empty value returned by getAppKey is not reported as
            // TOKEN_NOT_FOUND and goes on to the mismatch check.
            if (token == null) {
                core.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_TOKEN_NOT_FOUND);
                return;
            }
            if (GeekCore.isTokenMismatch(token)) {
                core.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_TOKEN_MISMATCH);
                return;
            }
            // The OAID is stored on the core before it is validated, so a rejected call leaves the
            // core holding the empty value.
            core.oaid = args.optString(Constants.KEY_OAID);
            if (TextUtils.isEmpty(core.oaid)) {
                core.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_OAID_IS_NULL);
                return;
            }
            // Registration is posted to handler 0 rather than run inline. init therefore returns
            // before any result other than the rejections above has been delivered.
            HandlerHolder.getInstance().getHandler(0).post(new GeekCore.InitTask(core));
        } catch (Throwable e) {
            e.printStackTrace();
            core.notifyCallback(BaseGeekCallback.EVENT_SDK_INIT, BaseGeekCallback.INIT_RESULT_FAILED);
            ErrorReporter.getInstance();
            ErrorReporter.report(e);
        }
    }

    /**
     * 释放 GeekSDK
     */
    public static void release() {
        // Delegates entirely to GeekCore.release, with no flag checked in this method.
        GeekCore.release();
    }

    /**
     * 清除配置数据
     */
    public static void clearConfigData() {
        // When the core is not initialized, the request is dropped with no callback, so the caller
        // gets no signal that nothing ran.
        GeekCore core = GeekCore.getInstance();
        if (core.initialized) {
            HandlerHolder.getInstance().getHandler(0).post(new GeekCore.ClearConfigTask(core));
        }
    }

    /**
     * 加载配置数据
     */
    public static void loadConfigData() {
        // Uses the same gate as clearConfigData: the load is queued on handler 0 only after
        // initialization, and otherwise nothing happens.
        GeekCore core = GeekCore.getInstance();
        if (core.initialized) {
            HandlerHolder.getInstance().getHandler(0).post(new GeekCore.LoadConfigTask(core));
        }
    }

    /**
     * 查询滤包规则
     */
    public static void queryOrderUrl() {
        // The returned instance is not used, and the query itself is a static GeekCore call.
        // Unlike the config methods, this method checks no initialization flag.
        GeekCore.getInstance();
        GeekCore.queryOrderUrl();
    }

    /**
     * 查询过滤规则
     */
    public static void queryFilterRule() {
        // Follows the same pattern as queryOrderUrl, delegating to the static filter rule query
        // with no check in this method.
        GeekCore.getInstance();
        GeekCore.queryFilterRule();
    }

    /**
     * 查询过滤规则版本
     */
    public static void queryFilterRuleVersion() {
        GeekCore.getInstance();
        GeekCore.queryFilterRuleVersion();
    }

    /**
     * 查询附近POI
     *
     * @param lat   纬度
     * @param lng   经度
     * @param coordinate    坐标系
     */
    public static void queryNearbyPoi(double lat, double lng, String coordinate) {
        // The coordinates and the coordinate name are passed through unchanged. Unlike
        // querySceneByFence, there is no sign check and no conversion to WGS84 here.
        GeekCore.getInstance();
        GeekCore.queryNearbyPoi(lat, lng, coordinate);
    }

    /**
     * 初始化查询附近POI接口连接串
     *
     * @param args 查询附近POI接口连接串的构造参数
     */
    public static void queryNearbyPoiUrl(JSONObject args) {
        // args goes to GeekCore unvalidated, so a null JSONObject reaches queryNearbyPoiUrl as it
        // is.
        GeekCore.getInstance();
        GeekCore.queryNearbyPoiUrl(args);
    }

    /**
     * 上传日志
     */
    public static void uploadLog() {
        // Unlike the config methods, the upload task is posted even when the core is not
        // initialized.
        GeekCore core = GeekCore.getInstance();
        HandlerHolder.getInstance().getHandler(0).post(new GeekCore.UploadLogTask(core));
    }

    /**
     * 通过指纹库方式识别场景
     */
    public static void querySceneByFingerprint() {
        // There is no initialization check. A WiFi scan is requested at once, and FingerprintTask
        // runs 1000 ms later on handler 9, a fixed delay that is not tied to when the scan
        // finishes.
        CacheStore cacheStore = CacheStore.getInstance();
        WifiScanner.getInstance().scanImmediately("");
        HandlerHolder.getInstance().getHandler(9).postDelayed(new CacheStore.FingerprintTask(cacheStore), 1000L);
    }

    /**
     * 通过围栏sdk定位识别场景
     */
    public static void querySceneByFence() {
        // Fence recognition starts only when the core is initialized and not released. Otherwise
        // the caller gets QUERY_SCENE_BY_FENCE_RESULT_REQUIRE_INIT (12001).
        GeekCore core = GeekCore.getInstance();
        if (core.initialized && !core.released) {
            if (core.debugLogEnabled) {
                SceneLogger.getInstance().log("\u901a\u8fc7\u56f4\u680f\u5feb\u901f\u8bc6\u522b\u626b\u63cfWiFi");
            }
            FenceManager2.getInstance().startDiscern();
            return;
        }
        core.notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_SCENE_BY_FENCE, BaseGeekCallback.QUERY_SCENE_BY_FENCE_RESULT_REQUIRE_INIT);
    }

    /**
     * 传入经纬度坐标来识别场景
     * @param lat
     * @param lng
     * @param coordinate
     */
    public static void querySceneByFence(double lat,double lng,String coordinate) {
        // Uses the same initialization gate as the no-argument overload, but the caller's position
        // goes to checkPosition instead of startDiscern.
        GeekCore core = GeekCore.getInstance();
        if (core.initialized && !core.released) {
            if (core.debugLogEnabled) {
                SceneLogger.getInstance().log("querySceneByFence\u901a\u8fc7\u56f4\u680f\u5feb\u901f\u8bc6\u522b\u626b\u63cfWiFi");
            }
            FenceManager2 fenceManager = FenceManager2.getInstance();
            // Zero or negative values are reported as 12005. A point such as lat 31.2, lng -0.5
            // therefore never reaches the fence check.
            if (!(lat <= 0.0) && !(lng <= 0.0)) {
                if (GeekCore.getInstance().released) {
                    GeekCore.getInstance().notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_SCENE_BY_FENCE, BaseGeekCallback.QUERY_SCENE_BY_FENCE_RESULT_REQUIRE_INIT);
                    return;
                }
                // 非WGS84坐标先转换
                switch (coordinate) {
                    // BD09 and GCJ02 input is converted to WGS84 first, so the fence check gets
                    // WGS84 values for these two systems.
                    case "BD09": {
                        // The converted pair is [lat, lng]; checkPosition takes longitude first.
                        double[] converted = CoordinateConverter.bd09ToWgs84(lat, lng);
                        fenceManager.checkPosition(converted[1], converted[0]);
                        return;
                    }
                    case "GCJ02": {
                        double[] converted = CoordinateConverter.gcj02ToWgs84(lat, lng);
                        fenceManager.checkPosition(converted[1], converted[0]);
                        return;
                    }
                    default:
                        // The default passes the caller's values with no conversion, reordered so
                        // longitude comes first as checkPosition expects.
                        fenceManager.checkPosition(lng, lat);
                        return;
                }
            }
            // Reached only when the core is initialized and either coordinate is zero or negative.
            GeekCore.getInstance().notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_SCENE_BY_FENCE, BaseGeekCallback.QUERY_SCENE_BY_FENCE_RESULT_COORDINATE_ANOMALY);
            return;
        }
        core.notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_SCENE_BY_FENCE, BaseGeekCallback.QUERY_SCENE_BY_FENCE_RESULT_REQUIRE_INIT);
    }

    /**
     * 停止场景扫描
     */
    public static void stopScanScene(){
        // Only initialized is checked, not released, so after release this still queues
        // StopScanTask if that flag remains set.
        GeekCore core = GeekCore.getInstance();
        if (core.initialized) {
            HandlerHolder.getInstance().getHandler(0).post(new GeekCore.StopScanTask(core));
        }
    }

    /**
     * 启动场景扫描
     */
    public static void startScanScene(){
        // Mirrors stopScanScene: StartScanTask is queued on handler 0 only when the core is
        // initialized, with no callback otherwise.
        GeekCore core = GeekCore.getInstance();
        if (core.initialized) {
            HandlerHolder.getInstance().getHandler(0).post(new GeekCore.StartScanTask(core));
        }
    }
}
