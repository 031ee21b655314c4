/*
 * Holds process-wide SDK settings as mutable static fields: server address and endpoint paths,
 * on/off flags stored as ints, numeric thresholds and the scan window. The save methods only write
 * a key and value through Prefs and never change these fields. load restores just sceneType.
 * Address selection goes through baseUrl, which starts at defaultUrl and can be switched to the
 * backup host.
 */
package com.lorleza.geek.sdk.config;

import android.content.Context;

import com.lorleza.geek.sdk.util.Prefs;

/**
 * SDK 运行参数：服务端地址与接口路径、各项开关和阈值。
 * 开关与阈值由服务端配置下发后保存（saveXxx），启动时从本地恢复（load）。
 */
public final class Config {
    /** 主地址 */
    public static final String defaultUrl = "https://geek.lorleza.example";
    /** 备用地址，主地址所在网络受限时切换 */
    public static final String backupHost = "geek-backup.lorleza.example";
    public static String baseUrl = defaultUrl;
    /**
     * serverHost also starts at defaultUrl and is not changed by switchToBackupHost, so the two
     * differ after a switch.
     */
    public static String serverHost = defaultUrl;

    public static final String initPath = "/sdk/register";
    public static final String cacheConfigPath = "/sdk/cacheConfig";
    public static final String reportLocationPath = "/sdk/reportLocation";
    public static final String configPath = "/sdk/config";
    public static final String locatePath = "/sdk/locate";
    public static final String orderUrlPath = "/sdk/orderUrl";
    public static final String filterRulePath = "/sdk/filterRule";
    public static final String filterRuleVersionPath = "/sdk/filterRuleVersion";
    public static final String nearbyPoiUrlPath = "/sdk/nearbyPoiUrl";
    public static final String uploadPath = "/sdk/upload";

    /** 定位间隔（ms） */
    public static final long BASE_VALUE = 30000L;
    public static final long OFFSET = 1000L;
    public static final long WAIT_INTERVAL = 60000L;
    public static final long WAIT_FACTOR = 2L;

    public static int sceneType;
    public static int httpClientMode;
    public static int networkCheckSwitch = 1;
    public static int includeUploaded;
    public static String presetDeviceId;
    public static String presetUuid;
    /**
     * 1024 * 1024 = 1,048,576.
     */
    public static long maxLogSize = 1024L * 1024L;

    public static boolean retryEnabled = true;
    public static int maxRetryCount = 3;
    public static long retryWindow = 60000L;
    public static long minInitInterval = 5000L;

    /**
     * Flags are plain ints, matching saveFlag. The defaults are 1 where written and 0 otherwise,
     * because Java zero-initializes static int fields.
     */
    public static int cacheFlag = 1;
    public static int cacheCheckFlag = 1;
    public static int cacheFileExpireDays = 7;
    public static int sensorFlag = 1;
    public static int wifiFlag = 1;
    public static int pollFlag = 1;
    public static int reportFlag = 1;
    public static int cellLogFlag;
    public static int sceneLogFlag;
    public static int strongSignalFlag;
    public static int controllerFlag = 1;
    public static int leaveCheckFlag = 1;
    public static int shopEnterFlag = 1;
    public static int enableCheckFlag = 1;
    public static int enabledFlag = 1;
    public static int foregroundFlag;
    public static int foregroundOnlySwitch;
    public static int isScanningFlag;
    public static int scanningFlag;
    public static int locatingFlag;
    public static int matchFlag = 1;
    public static int motionDetectorFlag = 1;
    public static int motionFlag = 1;
    public static int motionReadyFlag = 1;
    public static int receiverFlag = 1;
    public static int screenOnScanFlag = 1;
    public static int stopScanThreadFlag;
    public static int delayWifiCallbackFlag;
    public static int scanDisabled;
    public static int wifiEventMode;

    public static float bufferDistance = 50f;
    public static float distanceOffset = 10f;
    public static double diffPercentThreshold = 30.0;
    public static double noIntersectionPercentThreshold = 30.0;
    public static double similarityThreshold = 0.6;
    public static int stepThreshold = 20;
    public static int cellStepThreshold = 50;
    public static long stepCheckDelay = 60000L;
    public static long wifiScanDelay = 30000L;

    public static long defaultWindowStart = 60000L;
    public static long defaultWindowDelay = 300000L;
    /**
     * Both stay 0 until setScanWindow is called; nothing here copies the default window values
     * into them.
     */
    public static long scanWindowStart;
    public static long scanWindowDelay;

    private static final String PREF_SCENE_TYPE = "geek_scene_type";

    private Config() {
    }

    public static void load(Context context) {
        // The current field value is the fallback, so with no stored key sceneType keeps what it
        // held, initially 0.
        sceneType = Prefs.getInt(context, PREF_SCENE_TYPE, sceneType);
    }

    public static void switchToBackupHost() {
        // Replaces the whole baseUrl with https plus backupHost. Nothing here switches back to
        // defaultUrl, and a second call gives the same result.
        baseUrl = "https://" + backupHost;
    }

    public static void setScanWindow(long start, long delay) {
        // Values are stored as given, with no range check.
        scanWindowStart = start;
        scanWindowDelay = delay;
    }

    public static void saveString(Context context, String key, String value) {
        Prefs.putString(context, key, value);
    }

    /**
     * Behaves exactly as saveString.
     */
    public static void saveConfigString(Context context, String key, String value) {
        Prefs.putString(context, key, value);
    }

    public static void removeKey(Context context, String key) {
        // Clears by storing null through putString rather than a separate removal, so the outcome
        // depends on how Prefs treats a null value.
        Prefs.putString(context, key, null);
    }

    public static void saveFlag(Context context, String key, int value) {
        // saveFlag, saveCount, saveLimit, saveRssi and saveThreshold all store an int under the
        // key; only their names differ.
        Prefs.putInt(context, key, value);
    }

    public static void saveCount(Context context, String key, int value) {
        Prefs.putInt(context, key, value);
    }

    public static void saveLimit(Context context, String key, int value) {
        Prefs.putInt(context, key, value);
    }

    public static void saveRssi(Context context, String key, int value) {
        Prefs.putInt(context, key, value);
    }

    public static void saveThreshold(Context context, String key, int value) {
        Prefs.putInt(context, key, value);
    }

    public static void saveDouble(Context context, String key, double value) {
        // Stored through putDouble; the static double thresholds above are not updated by this
        // call.
        Prefs.putDouble(context, key, value);
    }

    public static void saveLong(Context context, String key, long value) {
        // saveLong and saveLongLimit both store the long unchanged.
        Prefs.putLong(context, key, value);
    }

    public static void saveLongLimit(Context context, String key, long value) {
        Prefs.putLong(context, key, value);
    }
}
