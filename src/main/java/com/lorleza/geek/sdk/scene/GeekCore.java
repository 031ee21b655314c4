/*
 * Process-wide singleton that runs SDK start-up, scene scanning and server queries, and delivers
 * every result to the host app as a JSON payload through notifyCallback or postCallback on the
 * main looper. initialize checks the context, the network probe and a persisted failure back-off,
 * then verifies that local cache files decrypt. It then asks LocationProvider for a location, and
 * either that callback or a one-second timeout leads to uploadScanResults. A code-0 reply to that
 * upload is stored by parseServerConfig into Config, pushed into many scanner singletons by
 * applyConfigFlags, and its cache lists go through applyCacheData to the per-type cache managers.
 * startScan, stopScan, setPaused and resume need initialized to be set first, and release tears
 * down every singleton on a background executor before nulling the instance.
 */
package com.lorleza.geek.sdk.scene;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorleza.geek.sdk.BaseGeekCallback;
import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.data.AbstractTokenHttpTask;
import com.lorleza.geek.sdk.data.CacheConfigManager;
import com.lorleza.geek.sdk.data.ConfigKeys;
import com.lorleza.geek.sdk.data.HttpClientManager;
import com.lorleza.geek.sdk.data.LocationDataParser;
import com.lorleza.geek.sdk.data.LocationRequestFactory;
import com.lorleza.geek.sdk.database.SqlRecords;
import com.lorleza.geek.sdk.event.EventBus2;
import com.lorleza.geek.sdk.event.TaskCallback;
import com.lorleza.geek.sdk.event.WifiObserverRegistry;
import com.lorleza.geek.sdk.location.LocationProvider;
import com.lorleza.geek.sdk.location.LocationStore;
import com.lorleza.geek.sdk.model.ApCacheData;
import com.lorleza.geek.sdk.model.ScanConfig;
import com.lorleza.geek.sdk.model.SceneStats;
import com.lorleza.geek.sdk.util.CacheKeys;
import com.lorleza.geek.sdk.util.CellInfoProvider;
import com.lorleza.geek.sdk.util.DebugLogBuffer;
import com.lorleza.geek.sdk.util.LogBuffer;
import com.lorleza.geek.sdk.util.LogHelper;
import com.lorleza.geek.sdk.util.NetworkProbe;
import com.lorleza.geek.sdk.util.Prefs;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeekCore {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object;
     * release sets it back to null, so the next getInstance call builds a fresh GeekCore whose
     * fields start at their defaults.
     */
    private static volatile GeekCore instance;
    /**
     * Monitor shared by callback delivery in postCallback, setPaused, resume and the release
     * teardown, so a queued callback cannot run while release is clearing the fields it reads.
     */
    private final Object lock = new Object();
    /**
     * Host receiver for all results; notifyCallback and postCallback return without doing anything
     * while it is null, and release clears it.
     */
    public BaseGeekCallback callback;
    public Context context;
    public Context appContext;
    /**
     * Set only by markInitialized; it gates startScan, stopScan, setPaused, resume and the server
     * queries, and it decides whether upload failures are reported as init results.
     */
    public volatile boolean initialized;
    boolean cacheEnabled;
    /**
     * These two default to true until applyConfigFlags overwrites them from Config; the other
     * flags start false.
     */
    boolean sensorEnabled = true;
    public boolean wifiEnabled = true;
    /**
     * In startScan this flag, together with a non-zero uploaded-record count, starts the
     * FenceManager2 upload.
     */
    public boolean pollEnabled;
    public boolean reportEnabled;
    public String appKey;
    public String sessionId = null;
    /**
     * Time taken when initialize checks the interval since the last saved init time.
     */
    public long currentTime;
    public long startTime;
    /**
     * When set, initialize applies the minimum-interval reuse and the failure back-off before
     * contacting the server; it is refreshed from Config.cacheCheckFlag in initialize and in
     * applyConfigFlags.
     */
    boolean cacheCheckEnabled;
    /**
     * Failed init uploads in the current window: incremented on a network error or on an unusable
     * reply before init, reset by a code-0 reply or when the window expires, persisted by
     * saveThrottleState and reloaded only while it is still 0.
     */
    int failCount;
    /**
     * Both this and lastLoadTime are reset whenever a config is applied, either from a fresh
     * server reply or by the reuse path in initialize.
     */
    int loadCount;
    long lastLoadTime;
    /**
     * Last value accepted by setScanInterval, which also writes it to preferences.
     */
    public int scanInterval;
    /**
     * Timeout posted one second after each location request; it calls handleLocationResult with
     * null, so the upload still happens without a location result.
     */
    Runnable retryTask;
    /**
     * Millisecond timestamp with two roles: while not throttled it marks when the current failure
     * window began, while throttled it marks when the back-off ends; 0 means no window is open.
     */
    long nextRetryTime;
    /**
     * Length of the current back-off, 10 to 29 whole minutes in milliseconds; saveThrottleState
     * does not store it, so after a fresh instance it is 0 and the throttle check compares only
     * against nextRetryTime.
     */
    int retryBackoff;
    /**
     * True while init requests are suppressed; reloaded from preferences only while false, and
     * persisted by saveThrottleState.
     */
    boolean throttled = false;
    /**
     * Created lazily on the main looper by postCallback and dropped by release, so callbacks are
     * always delivered on the main thread.
     */
    private Handler mainHandler;
    /**
     * SoftRefTask reused by setPaused(true) to restart scanning after Config.defaultWindowDelay.
     */
    private Runnable pauseTask;
    /**
     * Location listener that passes the location result to handleLocationResult; the same instance
     * is registered and later removed, so it is created once.
     */
    TaskCallback scanCallback;
    /**
     * Pause state owned by setPaused and resume; startScan also clears it.
     */
    volatile boolean paused;
    /**
     * True while initialize or an init upload is running; a second initialize call in that time is
     * turned away with code 1022.
     */
    public volatile boolean loading;
    /**
     * Starts true; startScan clears it and stopScan sets it again.
     */
    public volatile boolean scanPaused = true;
    public long initStartTime;
    public Context uiContext;
    public String oaid;
    /**
     * Checked by queryNearbyPoi and queryServer to reject calls; InitTask clears it before running
     * initialize.
     */
    public volatile boolean released;
    public boolean debugLogEnabled;

    private GeekCore() {
    }

    /**
     * Double-checked locking: the unsynchronized read keeps later calls cheap, and the second
     * check under the class lock stops two threads from both constructing an instance.
     */
    public static GeekCore getInstance() {
        if (instance == null) {
            synchronized (GeekCore.class) {
                if (instance == null) {
                    instance = new GeekCore();
                }
            }
        }
        return instance;
    }

    /**
     * Sends a coordinate report and answers under event 113: 11306 when the last attempt was under
     * 30 seconds ago, 11301 while a report is in flight, 2 for non-positive coordinates, 11304 on
     * a network error, 11305 on an exception, or the raw reply via postResult.
     */
    public static void reportLocation(double longitude, double latitude, String dataJson) {
        final CacheStore cacheStore = CacheStore.getInstance();
        try {
            // Worked example: a call at 0 s starts a request, a call at 10 s gets 11306, and a
            // call at 31 s passes this check and then gets 11301 only if the first request has not
            // finished yet.
            if (System.currentTimeMillis() - cacheStore.lastReportTime < 30000L) {
                GeekCore.getInstance().notifyCallback(113, 11306);
                return;
            }
            // The timestamp is taken before the in-flight check, so even a call rejected with
            // 11301 restarts the 30-second window.
            cacheStore.lastReportTime = System.currentTimeMillis();
            if (cacheStore.reporting) {
                GeekCore.getInstance().notifyCallback(113, 11301);
                return;
            }
            // From here every exit clears reporting again (bad coordinates, success, error or
            // exception), so one failed report never blocks later ones.
            cacheStore.reporting = true;
            // Only strictly positive values pass; a latitude or longitude of 0 or below is
            // rejected with code 2 before any request is built.
            if (latitude <= 0 || longitude <= 0) {
                cacheStore.reporting = false;
                GeekCore.getInstance().notifyCallback(113, 2);
                return;
            }
            // A new random UUID per call is passed to LocationRequestFactory as the request id.
            String customId = UUID.randomUUID().toString();
            final JSONObject json = LocationRequestFactory.buildRequest(customId, latitude, longitude);
            JSONObject generalJson = new JSONObject();
            // The position value is longitude followed by latitude, concatenated into a single
            // string.
            generalJson.put(Constants.KEY_POSITION, longitude + "" + latitude);
            generalJson.put("", dataJson);
            json.put(LocationRequestFactory.GENERAL_KEY, generalJson);

            // The request URL is built from Config.reportLocationPath by ConfigFetcher; the
            // listener runs when HttpClientManager finishes, not inside this call.
            HttpClientManager.enqueueRequest(ConfigFetcher.getInstance().buildUrl(Config.reportLocationPath), json.toString(),
                    new AbstractTokenHttpTask.TokenResultListener() {
                        @Override
                        public void onSuccess(String result) {
                            cacheStore.reporting = false;
                            GeekCore.getInstance().postResult(113, result);
                        }

                        @Override
                        public void onError(Throwable ex, int errorType) {
                            cacheStore.reporting = false;
                            GeekCore.getInstance().notifyCallback(113, 11304);
                        }
                    });
        } catch (Throwable ex) {
            ex.printStackTrace();
            cacheStore.reporting = false;
            GeekCore.getInstance().notifyCallback(113, 11305);
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * Routes the cache descriptions from a server reply to each cache manager: for the Wi-Fi,
     * fence, cell and Bluetooth lists it compares the stored md5 with the server md5 and either
     * keeps local data or starts a download via CacheConfigManager.loadCacheFile, then it chooses
     * an AP list for ApDataManager. A null argument does nothing.
     */
    private static void applyCacheData(CacheConfigManager.CacheLists cacheLists) {
        if (cacheLists == null) {
            return;
        }
        List<ApCacheData> wifiList = cacheLists.wifiList;
        SsidCacheManager ssidCacheManager = SsidCacheManager.getInstance();
        // Entries are walked in order; an entry whose md5 matches the stored value reuses the
        // local file and ends the loop, any other entry becomes cacheData and is downloaded, and
        // the loop goes on. Example: with [A, B] where only B matches, A is downloaded, then B
        // loads the local cache and the loop stops.
        if (wifiList != null && wifiList.size() > 0) {
            int num = wifiList.size();
            for (int i = 0; i < num; i++) {
                ApCacheData cache = wifiList.get(i);
                if (cache != null) {
                    // The version and md5 comparisons run only when the local cache file check
                    // passes; otherwise every non-null entry is downloaded in turn and cacheData
                    // ends as the last one.
                    if (CacheKeys.fileExists("")) {
                        String md5 = Prefs.getString(GeekCore.getInstance().context, "", "");
                        // Same version and same md5: nothing is fetched and the existing file is
                        // loaded in the background.
                        if (TextUtils.equals(ssidCacheManager.cacheVersion, String.valueOf(cache.version)) &&
                                TextUtils.equals(md5, cache.md5)) {
                            LogBuffer.logResource(R.string.geek_sdk_log_ssid_data_version_same);
                            ssidCacheManager.loadCacheAsync();
                            break;
                        } else if (!TextUtils.equals(ssidCacheManager.cacheVersion, String.valueOf(cache.version)) && TextUtils.equals(md5, cache.md5)) {
                            ssidCacheManager.loadCacheAsync();
                            ssidCacheManager.updateCacheMeta(cache);
                            LogBuffer.logResource(R.string.geek_sdk_log_cache_data_version_not_same_content_same);
                            break;
                        }
                    }
                    ssidCacheManager.cacheData = cache;
                    CacheConfigManager.loadCacheFile(cache, ssidCacheManager, true, cache.cityId);
                } else {
                    // Null entries are logged with their index and skipped.
                    LogBuffer.logFormatted(R.string.geek_sdk_log_ssid_data_cache_file_error, i);
                }
            }
        } else {
            // With no Wi-Fi list in the reply, whatever is already on disk is loaded so scanning
            // still has SSID data.
            ssidCacheManager.loadCacheAsync();
            LogBuffer.logResource(R.string.geek_sdk_log_ssid_data_parse_error);
        }
        FenceManager fd = FenceManager.getInstance();
        List<ApCacheData> boundaryList = cacheLists.boundaryList;
        if (boundaryList != null && !boundaryList.isEmpty()) {
            // Only the first fence entry is considered; further entries are ignored.
            ApCacheData fda = boundaryList.get(0);
            // A cityId of 0 is replaced by FenceManager.getSavedFenceCount, and that value then
            // builds the md5 key and the download target.
            if (fda.cityId == 0) {
                int savedCity = FenceManager.getSavedFenceCount();
                LogHelper.logFormatted(R.string.cache_fence_city, savedCity);
                fda.cityId = savedCity;
            }
            // fenceInfo is set before the md5 comparison, so FenceManager holds the server entry
            // whether or not a download starts.
            fd.fenceInfo = fda;
            String savedMd5 = Prefs.getString(getInstance().context, FenceManager.buildKey(fda.cityId), "");
            // Example: a stored md5 equal to the server md5 skips the download; any other stored
            // value, including none saved yet, sets fenceDownloading and fetches the file for that
            // city.
            if (TextUtils.equals(savedMd5, fda.md5)) {
                LogBuffer.logResource(R.string.geek_sdk_log_fence_md5_same_do_not_update);
            } else {
                fd.fenceDownloading = true;
                CacheConfigManager.loadCacheFile(fda, fd, true, fda.cityId);
            }
        } else {
            DebugLogBuffer.logResource(R.string.geek_sdk_log_no_fence_data_from_server);
        }

        CellCache cellCache = CellCache.getInstance();
        List<ApCacheData> cellList = cacheLists.cellList;
        if (cellList != null && !cellList.isEmpty()) {
            // Same rule as the fence block: only the first cell entry counts and a cityId of 0
            // falls back to CellCache.getSavedCity.
            ApCacheData cda = cellList.get(0);
            if (cda.cityId == 0) {
                int savedCity = CellCache.getSavedCity();
                LogHelper.logFormatted(R.string.cache_cell_city, savedCity);
                cda.cityId = savedCity;
            }
            // The server md5 is stored on CellCache even when the download is skipped.
            cellCache.md5 = cda.md5;
            String savedCellMd5 = Prefs.getString(getInstance().context, CellCache.buildKey(cda.cityId), "");
            if (TextUtils.equals(savedCellMd5, cda.md5)) {
                LogBuffer.logResource(R.string.geek_sdk_log_cell_md5_same_do_not_update);
            } else {
                cellCache.downloading = true;
                CacheConfigManager.loadCacheFile(cda, cellCache, true, cda.cityId);
            }
        } else {
            DebugLogBuffer.logResource(R.string.geek_sdk_log_no_cell_data_from_server);
        }
        BleCache bleCacheManager = BleCache.getInstance();
        // The Bluetooth step is wrapped so an exception there is reported and the AP step below
        // still runs.
        try {
            List<ApCacheData> bleList = cacheLists.bluetoothList;
            if (bleList != null && !bleList.isEmpty()) {
                ApCacheData cda = bleList.get(0);
                if (cda.cityId == 0) {
                    int savedCity = BleCache.getSavedCity();
                    LogHelper.logFormatted(R.string.cache_ble_city, savedCity);
                    cda.cityId = savedCity;
                }
                bleCacheManager.md5 = cda.md5;
                String savedBleMd5 = Prefs.getString(getInstance().context, BleCache.buildKey(cda.cityId), "");
                // The stored md5 is compared with the value just copied onto bleCacheManager,
                // which is the server md5.
                if (TextUtils.equals(savedBleMd5, bleCacheManager.md5)) {
                    LogBuffer.logResource(R.string.ble_cache_contentsame);
                } else {
                    LogHelper.logResource(R.string.cache_ble_startload);
                    CacheConfigManager.loadCacheFile(cda, bleCacheManager, true, cda.cityId);
                }
            } else {
                DebugLogBuffer.logResource(R.string.ble_cache_notdata);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(e);
        }

        // AP data choice: the difference list (lbsList) is used only when the local database
        // already holds records, otherwise the full list (gpsList). Example: a count of 0 with
        // both lists present loads gpsList with true; lbsList present but a count of 0 and no
        // gpsList loads nothing.
        ApDataManager wifiManager = ApDataManager.getInstance();
        if (cacheLists != null) {
            List<ApCacheData> gpsData = cacheLists.gpsList;
            List<ApCacheData> lbsData = cacheLists.lbsList;
            long ap_count = SqlRecords.countRecords();
            LogHelper.logIfEnabled("" + ap_count, true);
            if (lbsData != null && lbsData.size() > 0 && ap_count > 0) {
                LogHelper.logFormatted(R.string.geek_sdk_log_cache_download_ap_diff_data);
                wifiManager.loadCache(lbsData, false);
            } else if (gpsData != null && gpsData.size() > 0) {
                LogHelper.logFormatted(R.string.geek_sdk_log_cache_download_ap_data);
                wifiManager.loadCache(gpsData, true);
            }
        }
    }

    /**
     * Start-up sequence, run by InitTask; each outcome is reported under event 101: 1022 when
     * already loading, 1017 without a context, 1008 when the network probe fails, 1 when a recent
     * init is reused, 1004 while backed off. Otherwise it checks cache decryption and schedules
     * the location request that leads to uploadScanResults.
     */
    void initialize() {
        // A second call while one is running is turned away without touching loading, so the
        // running attempt keeps its state.
        if (loading) {
            notifyCallback(101, 1022);
            return;
        }
        loading = true;
        Context ctx = context;
        boolean cacheValid = false;
        if (ctx == null) {
            notifyCallback(101, 1017);
            loading = false;
            return;
        }
        // Saved configuration is loaded first, so cacheCheckFlag and the intervals below come from
        // the last accepted server reply.
        Config.load(context);
        // Initialisation continues only when NetworkProbe.isNetworkRestricted returns true;
        // otherwise it stops here with 1008.
        if (!NetworkProbe.isNetworkRestricted()) {
            notifyCallback(101, 1008);
            loading = false;
            return;
        }
        cacheCheckEnabled = Config.cacheCheckFlag == 1;
        if (cacheCheckEnabled) {
            long lastInitTime = Prefs.getLong(context, "", 0L);
            currentTime = System.currentTimeMillis();
            long elapsed = currentTime - lastInitTime;
            DebugLogBuffer.log("" + lastInitTime + "" + elapsed);
            // A negative gap means the saved time is ahead of the clock; saving now resets that
            // baseline, and the negative gap is still below any non-negative minInitInterval, so
            // this run takes the reuse branch.
            if (elapsed < 0L) {
                saveLoadTime();
            }
            // A recent init is reused without asking the server again
            if (elapsed < Config.minInitInterval) {
                // The reuse path marks the SDK initialized, reports 1, reapplies the saved flags
                // with the default scan window and refills the scene scan configs, all without a
                // request; if the network check fails it reports 1008 instead.
                if (NetworkProbe.isNetworkRestricted()) {
                    markInitialized();
                    notifyCallback(101, 1);
                    logInitResult(1);
                    applyConfigFlags();
                    Config.setScanWindow(Config.defaultWindowStart, Config.defaultWindowDelay);
                    loadCount = 0;
                    lastLoadTime = System.currentTimeMillis();
                    List<ScanConfig> scanConfigList = SceneManager.getInstance().fillMissingTimestamps(context, null);
                    SceneManager.getInstance().applyScanConfig(scanConfigList);
                } else {
                    notifyCallback(101, 1008);
                }
                loading = false;
                return;
            }
            // Each of the three throttle values is read from preferences only while its in-memory
            // value is still the default, so state already held by this instance wins over the
            // stored copy.
            if (!throttled) {
                throttled = Prefs.getBoolean(context, "");
            }
            if (nextRetryTime == 0L) {
                nextRetryTime = Prefs.getLong(context, "", 0L);
            }
            if (failCount == 0) {
                failCount = Prefs.getInt(context, "", 0);
            }
            // Too many failed requests: wait until the back-off time has passed
            if (throttled) {
                // nextRetryTime minus retryBackoff is when the back-off began. Example: throttled
                // at minute 0 with a 15-minute back-off, a call at minute 10 gets 1004 and a call
                // at minute 16 clears the state and continues. A clock set back before minute 0
                // restarts the back-off from now and also gets 1004.
                long now = System.currentTimeMillis();
                if (now - (nextRetryTime - retryBackoff) < 0L) {
                    nextRetryTime = now;
                    loading = false;
                    notifyCallback(101, 1004);
                    return;
                }
                if (now - nextRetryTime < 0L) {
                    loading = false;
                    notifyCallback(101, 1004);
                    return;
                }
                DebugLogBuffer.log("");
                throttled = false;
                nextRetryTime = 0L;
                failCount = 0;
            } else if (nextRetryTime != 0L) {
                long now = System.currentTimeMillis();
                if (now - nextRetryTime < 0L) {
                    nextRetryTime = now;
                }
                if (now - nextRetryTime < Config.retryWindow) {
                    if (failCount >= Config.maxRetryCount) {
                        DebugLogBuffer.log("");
                        notifyCallback(101, 1004);
                        // nextInt(20) gives 0 to 19, so the back-off is 10 to 29 minutes; for
                        // example a draw of 5 gives 15 * 60 * 1000 = 900000 ms.
                        retryBackoff = (new Random().nextInt(20) + 10) * 60 * 1000;
                        nextRetryTime = System.currentTimeMillis() + retryBackoff;
                        throttled = true;
                        loading = false;
                        return;
                    }
                } else {
                    loading = false;
                    throttled = false;
                    nextRetryTime = 0L;
                    failCount = 0;
                }
            }
        }
        // The SSID, AP, fence and cell cache files must decrypt, checked in that order; the first
        // failure ends the checks, and cacheValid becomes true only if all four pass.
        LogBuffer.logResource(R.string.geek_sdk_log_check_if_there_is_a_problem_with_local_cache_file_encryption);
        SsidCacheManager.getInstance();
        if (SsidCacheManager.checkCacheEncryption()) {
            ApDataManager.getInstance();
            boolean apCacheValid = CacheKeys.canDecrypt(CacheKeys.apCachePath(ApDataManager.getCityId()));
            if (!apCacheValid) {
                LogBuffer.logResource(R.string.geek_sdk_log_ap_cache_file_encryption_and_decryption_error);
            }
            if (apCacheValid) {
                FenceManager.getInstance();
                boolean fenceCacheValid = CacheKeys.canDecrypt(CacheKeys.fenceCachePath(FenceManager.getSavedFenceCount()));
                if (!fenceCacheValid) {
                    LogBuffer.log("");
                }
                if (fenceCacheValid) {
                    CellCache.getInstance();
                    boolean cellCacheValid = CacheKeys.canDecrypt(CacheKeys.cellCachePath(CellCache.getSavedCity()));
                    if (!cellCacheValid) {
                        LogBuffer.log("");
                    }
                    if (cellCacheValid) {
                        cacheValid = true;
                    }
                }
            }
        }
        // Any failed decryption resets the SSID cache and clears CacheStore, so unreadable local
        // data is dropped before the server reply refills it through applyCacheData.
        if (!cacheValid) {
            SsidCacheManager.getInstance().resetCache();
            CacheStore.getInstance();
            CacheStore.clearCache();
        }
        // A cached file without a usable array, as judged by hasCachedArray, also resets the SSID
        // cache even when every decryption check passed.
        if (!hasCachedArray()) {
            SsidCacheManager.getInstance().resetCache();
        }
        // Both runnables are created once and reused, because handleLocationResult must remove
        // exactly the instances that were registered with LocationProvider and posted to handler
        // 0.
        if (retryTask == null) {
            retryTask = new Runnable() {
                @Override
                public void run() {
                    handleLocationResult(null);
                }
            };
        }
        if (scanCallback == null) {
            scanCallback = new TaskCallback() {
                @Override
                public void onResult(String result) {
                    handleLocationResult(result);
                }
            };
        }
        // Requests a location with checkGps true; the upload then starts from scanCallback or from
        // retryTask after one second.
        scheduleLoad(context, scanCallback, retryTask, true);
    }

    /**
     * Reached from the location callback with its result or from the timeout with null; whichever
     * arrives first stops locating, unregisters scanCallback and removes the pending timeout, so
     * normally only one upload starts per request. Cleanup errors are reported and the upload
     * still runs.
     */
    private void handleLocationResult(String location) {
        try {
            LocationProvider.getInstance().stopLocating();
            LocationProvider.getInstance().removeCallback(scanCallback);
            HandlerHolder.getInstance().getHandler(0).removeCallbacks(retryTask);
        } catch (Throwable ex) {
            ex.printStackTrace();
            ErrorReporter.getInstance().report(ex);
        }
        uploadScanResults(location);
    }

    public static void applyConfig(final JSONObject json) {
        CacheStore.getInstance().applyConfig(json);
    }

    /**
     * defaultFlag must not be null, because it calls equals on the argument; any value other than
     * Constants.DEFAULT_FLAG returns true.
     */
    public static boolean isNotDefaultFlag(String defaultFlag) {
        return !defaultFlag.equals(Constants.DEFAULT_FLAG);
    }

    /**
     * Stores a server config reply. It returns true only when the reply moved the SDK to another
     * host and the upload was sent again; it returns false after a normal save and after any
     * exception, and the caller then applies the reply's cache data.
     */
    private boolean parseServerConfig(String rawData, String locationJson) {
        try {
            JSONObject json = new JSONObject(rawData);
            String customData = json.optString(ConfigKeys.CUSTOM_DATA, Constants.DEFAULT_CUSTOM_DATA);
            // The server moved the SDK to another host: store it and request again
            if (customData != null && !customData.equals("") && Config.serverHost != null
                    && !Config.serverHost.equals(customData)) {
                Config.saveString(context, "", customData);
                uploadScanResults(locationJson);
                return true;
            }

            // Every key is read with optInt, optLong, optDouble or optString, so an absent or
            // non-convertible key yields the default written here instead of throwing; the server
            // only has to send the values it wants to change.
            int apPerSecond = json.optInt(ConfigKeys.AP_PER_SECOND, 0);
            int debugEnabled = json.optInt(ConfigKeys.DEBUG_ENABLED, 1);
            int wifiEnabled = json.optInt(ConfigKeys.WIFI_ENABLED, 1);
            int fastScan = json.optInt(ConfigKeys.FAST_SCAN, 0);
            int reportEnabled = json.optInt(ConfigKeys.REPORT_ENABLED, 1);
            int cachePoll1 = json.optInt(ConfigKeys.CACHE_POLL_1, 0);
            int cachePoll2 = json.optInt(ConfigKeys.CACHE_POLL_2, 0);
            int cachePoll3 = json.optInt(ConfigKeys.CACHE_POLL_3, 0);
            int cachePoll4 = json.optInt(ConfigKeys.CACHE_POLL_4, 0);
            int cacheType1 = json.optInt(ConfigKeys.CACHE_TYPE_1, 0);
            int cacheType2 = json.optInt(ConfigKeys.CACHE_TYPE_2, 0);
            int cacheType3 = json.optInt(ConfigKeys.CACHE_TYPE_3, 0);
            int cacheEnabled1 = json.optInt(ConfigKeys.CACHE_ENABLED_1, 1);
            int cacheEnabled2 = json.optInt(ConfigKeys.CACHE_ENABLED_2, 1);
            int cacheEnabled3 = json.optInt(ConfigKeys.CACHE_ENABLED_3, 1);
            int pollType1 = json.optInt(ConfigKeys.POLL_TYPE_1, 0);
            int pollType2 = json.optInt(ConfigKeys.POLL_TYPE_2, 0);
            int pollType3 = json.optInt(ConfigKeys.POLL_TYPE_3, 0);
            int pollType4 = json.optInt(ConfigKeys.POLL_TYPE_4, 0);
            int pollType5 = json.optInt(ConfigKeys.POLL_TYPE_5, 1);
            int pollType6 = json.optInt(ConfigKeys.POLL_TYPE_6, 0);
            int pollExInt1 = json.optInt(ConfigKeys.POLL_EX_INT_1, 1);
            int pollExInt2 = json.optInt(ConfigKeys.POLL_EX_INT_2, 1);
            int pollExInt3 = json.optInt(ConfigKeys.POLL_EX_INT_3, 1);
            int pollExInt4 = json.optInt(ConfigKeys.POLL_EX_INT_4, 1);
            int reportLogEnabled = json.optInt(ConfigKeys.REPORT_LOG_ENABLED, 0);
            int uploadZip = json.optInt(ConfigKeys.UPLOAD_ZIP, 1);
            int wifiFilterEnabled = json.optInt(ConfigKeys.WIFI_FILTER_ENABLED, 0);
            int wifiFilterMode = json.optInt(ConfigKeys.WIFI_FILTER_MODE, 0);
            int screenOnScanEnabled = json.optInt(ConfigKeys.SCREEN_ON_SCAN_ENABLED, 0);
            int geofenceEnabled = json.optInt(ConfigKeys.GEOFENCE_ENABLED, 1);
            int iosEnabled = json.optInt(ConfigKeys.IOS_ENABLED, 1);
            int iosScanType = json.optInt(ConfigKeys.IOS_SCAN_TYPE, 1);
            int iosLogEnabled = json.optInt(ConfigKeys.IOS_LOG_ENABLED, 1);
            int preFenceEnabled = json.optInt(ConfigKeys.PRE_FENCE_ENABLED, 1);
            int geofenceRadius = json.optInt(ConfigKeys.GEOFENCE_RADIUS, 1);
            int strongSignalOnly = json.optInt(ConfigKeys.STRONG_SIGNAL_ONLY, 0);
            // From here the defaults are negative integers, and they are stored through saveRssi
            // below rather than saveFlag.
            int locationEnabled = json.optInt(ConfigKeys.LOCATION_ENABLED, -65);
            int locationThreshold1 = json.optInt(ConfigKeys.LOCATION_THRESHOLD_1, -75);
            int locationThreshold2 = json.optInt(ConfigKeys.LOCATION_THRESHOLD_2, -75);
            int fenceEnabled = json.optInt(ConfigKeys.FENCE_ENABLED, -65);
            int fenceThreshold1 = json.optInt(ConfigKeys.FENCE_THRESHOLD_1, -75);
            int fenceThreshold2 = json.optInt(ConfigKeys.FENCE_THRESHOLD_2, -77);
            int nearbyThreshold = json.optInt(ConfigKeys.NEARBY_THRESHOLD, -75);
            int bleEnabled = json.optInt(ConfigKeys.BLE_ENABLED, -60);
            int bleThreshold1 = json.optInt(ConfigKeys.BLE_THRESHOLD_1, -68);
            int bleThreshold2 = json.optInt(ConfigKeys.BLE_THRESHOLD_2, -70);
            int bleThreshold3 = json.optInt(ConfigKeys.BLE_THRESHOLD_3, -75);
            int bleRange1 = json.optInt(ConfigKeys.BLE_RANGE_1, -62);
            int bleRange2 = json.optInt(ConfigKeys.BLE_RANGE_2, -75);
            int bleRange3 = json.optInt(ConfigKeys.BLE_RANGE_3, -77);
            int bleRange4 = json.optInt(ConfigKeys.BLE_RANGE_4, -55);
            int cellType1 = json.optInt(ConfigKeys.CELL_TYPE_1, 3);
            int cellType2 = json.optInt(ConfigKeys.CELL_TYPE_2, 2);
            int cellType3 = json.optInt(ConfigKeys.CELL_TYPE_3, 2);
            int cellType4 = json.optInt(ConfigKeys.CELL_TYPE_4, 1);
            int cellType5 = json.optInt(ConfigKeys.CELL_TYPE_5, 2);
            int cellType6 = json.optInt(ConfigKeys.CELL_TYPE_6, 1);
            int cellType7 = json.optInt(ConfigKeys.CELL_TYPE_7, 2);
            int cellType8 = json.optInt(ConfigKeys.CELL_TYPE_8, 3);
            int cellType9 = json.optInt(ConfigKeys.CELL_TYPE_9, 2);
            int cellType10 = json.optInt(ConfigKeys.CELL_TYPE_10, 3);
            int cellType11 = json.optInt(ConfigKeys.CELL_TYPE_11, 2);
            int bandThreshold1 = json.optInt(ConfigKeys.BAND_THRESHOLD_1, 5);
            int bandThreshold2 = json.optInt(ConfigKeys.BAND_THRESHOLD_2, 4);
            int bandThreshold3 = json.optInt(ConfigKeys.BAND_THRESHOLD_3, 2);
            int bandThreshold4 = json.optInt(ConfigKeys.BAND_THRESHOLD_4, 1);
            int bandThreshold5 = json.optInt(ConfigKeys.BAND_THRESHOLD_5, 2);
            int bandThreshold6 = json.optInt(ConfigKeys.BAND_THRESHOLD_6, 1);
            int bandThreshold7 = json.optInt(ConfigKeys.BAND_THRESHOLD_7, 3);
            int bandThreshold8 = json.optInt(ConfigKeys.BAND_THRESHOLD_8, 2);
            int bandThreshold9 = json.optInt(ConfigKeys.BAND_THRESHOLD_9, 3);
            int bandThreshold10 = json.optInt(ConfigKeys.BAND_THRESHOLD_10, 2);
            int bandThreshold11 = json.optInt(ConfigKeys.BAND_THRESHOLD_11, 3);
            int bandThreshold12 = json.optInt(ConfigKeys.BAND_THRESHOLD_12, 2);
            int bandThreshold13 = json.optInt(ConfigKeys.BAND_THRESHOLD_13, 3);
            int bandThreshold14 = json.optInt(ConfigKeys.BAND_THRESHOLD_14, 2);
            int bandThreshold15 = json.optInt(ConfigKeys.BAND_THRESHOLD_15, 2);
            int bandThreshold16 = json.optInt(ConfigKeys.BAND_THRESHOLD_16, 2);
            long fenceInterval = json.optLong(ConfigKeys.FENCE_INTERVAL, 21600000L);
            long fenceTimeout = json.optLong(ConfigKeys.FENCE_TIMEOUT, 21600000L);
            long fenceMaxDuration = json.optLong(ConfigKeys.FENCE_MAX_DURATION, 180000L);
            long scanIntervalLong = json.optLong(ConfigKeys.SCAN_INTERVAL_LONG, 2000L);
            long bleSyncInterval = json.optLong(ConfigKeys.BLE_SYNC_INTERVAL, 300000L);
            long geofenceInterval = json.optLong(ConfigKeys.GEOFENCE_INTERVAL, 3L);
            long cellSyncInterval = json.optLong(ConfigKeys.CELL_SYNC_INTERVAL, 300000L);
            long scanInterval1 = json.optLong(ConfigKeys.SCAN_INTERVAL_1, 18000000L);
            long scanInterval2 = json.optLong(ConfigKeys.SCAN_INTERVAL_2, 18000000L);
            long motionThreshold = json.optLong(ConfigKeys.MOTION_THRESHOLD, 0L);
            long motionDebounce = json.optLong(ConfigKeys.MOTION_DEBOUNCE, 0L);
            long motionBuffer = json.optLong(ConfigKeys.MOTION_BUFFER, 300000L);
            long motionStability = json.optLong(ConfigKeys.MOTION_STABILITY, 180000L);
            long motionTimeout = json.optLong(ConfigKeys.MOTION_TIMEOUT, 120000L);
            long bleCacheTimeout = json.optLong(ConfigKeys.BLE_CACHE_TIMEOUT, 7L);
            long stayDuration = json.optLong(ConfigKeys.STAY_DURATION, 5000L);
            long scanPassInterval = json.optLong(ConfigKeys.SCAN_PASS_INTERVAL, 1000L);
            long fenceSyncInterval = json.optLong(ConfigKeys.FENCE_SYNC_INTERVAL, 1800000L);
            long fenceSyncStop = json.optLong(ConfigKeys.FENCE_SYNC_STOP, 10000L);
            long geofenceCountMin = json.optLong(ConfigKeys.GEOFENCE_COUNT_MIN, 10L);
            // These optString calls have no fallback, so absent keys come back as empty text
            // rather than null.
            String scanConfig = json.optString(ConfigKeys.SCAN_CONFIG);
            String geofenceConfig = json.optString(ConfigKeys.GEOFENCE_CONFIG);
            String wifiListConfig = json.optString(ConfigKeys.WIFI_LIST_CONFIG);
            String fenceMgrConfig = json.optString(ConfigKeys.FENCE_MGR_CONFIG);
            String stayConfig = json.optString(ConfigKeys.STAY_CONFIG);
            String cellConfig = json.optString(ConfigKeys.CELL_CONFIG);
            String extensionFields = json.optString(ConfigKeys.EXTENSION_FIELDS, Constants.DEFAULT_EXTENSION_FIELDS);
            String historyData = json.optString(ConfigKeys.HISTORY_DATA, Constants.DEFAULT_HISTORY_DATA);
            String appConfig = json.optString(ConfigKeys.APP_CONFIG, Constants.DEFAULT_APP_CONFIG);
            int similarityThreshold = json.optInt(ConfigKeys.SIMILARITY_THRESHOLD, 55);
            double similarityRatio = json.optDouble(ConfigKeys.SIMILARITY_RATIO, 0.995);
            int nearRssi = json.optInt(ConfigKeys.NEAR_RSSI, -60);
            int signalRange = json.optInt(ConfigKeys.SIGNAL_RANGE, 100);
            int uploadFlag = json.optInt(ConfigKeys.UPLOAD_FLAG, 1);
            long requestTimeout = json.optLong(ConfigKeys.REQUEST_TIMEOUT, 30000L);
            long refreshInterval = json.optLong(ConfigKeys.REFRESH_INTERVAL, 300000L);
            long expireInterval = json.optLong(ConfigKeys.EXPIRE_INTERVAL, 10800000L);
            long scanIntervalMs = json.optLong(ConfigKeys.SCAN_INTERVAL_MS, 60000L);
            String featureFlags = json.optString(ConfigKeys.FEATURE_FLAGS, "");
            long geofenceTimeout = json.optLong(ConfigKeys.GEOFENCE_TIMEOUT, 30000L);
            long geofenceSyncInterval = json.optLong(ConfigKeys.GEOFENCE_SYNC_INTERVAL, 20L);
            long geofenceRadiusMin = json.optLong(ConfigKeys.GEOFENCE_RADIUS_MIN, 5L);
            long cellMaxDistance = json.optLong(ConfigKeys.CELL_MAX_DISTANCE, 1800000L);
            long locationResendInterval = json.optLong(ConfigKeys.LOCATION_RESEND_INTERVAL, 60000L);
            long cellStaleThreshold = json.optLong(ConfigKeys.CELL_STALE_THRESHOLD, 60000L);
            long cellAgeThreshold = json.optLong(ConfigKeys.CELL_AGE_THRESHOLD, 4L);
            long wifiSsidThreshold = json.optLong(ConfigKeys.WIFI_SSID_THRESHOLD, 300000L);
            int cellMinDuration = json.optInt(ConfigKeys.CELL_MIN_DURATION, 60);
            long bleFenceInterval = json.optLong(ConfigKeys.BLE_FENCE_INTERVAL, 60000L);
            int wifiFilterPattern = json.optInt("", -100);
            long reportTimeout = json.optLong("", 2000L);
            int bleOnly = json.optInt(ConfigKeys.BLE_ONLY, 1);
            int logWriteMode = json.optInt(ConfigKeys.LOG_WRITE_MODE, 2000);
            int foregroundScanEnabled = json.optInt(ConfigKeys.FOREGROUND_SCAN_ENABLED, -70);
            int wifiScanTimeout = json.optInt(ConfigKeys.WIFI_SCAN_TIMEOUT, 20);
            int maxThreads = json.optInt(ConfigKeys.MAX_THREADS, 5);
            long cacheMax = json.optLong(ConfigKeys.CACHE_MAX, 15000L);
            long logFlushInterval = json.optLong(ConfigKeys.LOG_FLUSH_INTERVAL, 15000L);
            long wifiCompensation = json.optLong(ConfigKeys.WIFI_COMPENSATION, 1000L);
            long motionScanWindow = json.optLong(ConfigKeys.MOTION_SCAN_WINDOW, 3600000L);
            long motionScanStop = json.optLong(ConfigKeys.MOTION_SCAN_STOP, 300000L);
            long motionScanDelay = json.optLong(ConfigKeys.MOTION_SCAN_DELAY, 300000L);
            int batchScanEnabled = json.optInt(ConfigKeys.BATCH_SCAN_ENABLED, 20);
            int wifiNoDataRssi = json.optInt(ConfigKeys.WIFI_NO_DATA_RSSI, -70);
            int movementDetectorEnabled = json.optInt(ConfigKeys.MOVEMENT_DETECTOR_ENABLED, 1);
            long movementDetectorInterval = json.optLong(ConfigKeys.MOVEMENT_DETECTOR_INTERVAL, 180000L);
            int moveThreshold = json.optInt(ConfigKeys.MOVE_THRESHOLD, 0);
            int movementDetectorTimeout = json.optInt(ConfigKeys.MOVEMENT_DETECTOR_TIMEOUT, 0);
            long movementDetectorSleep = json.optLong(ConfigKeys.MOVEMENT_DETECTOR_SLEEP, 1800000L);
            long movementDetectorWake = json.optLong(ConfigKeys.MOVEMENT_DETECTOR_WAKE, 300000L);
            int retryCount = json.optInt(ConfigKeys.RETRY_COUNT, 5);
            int movementDetectorStable = json.optInt(ConfigKeys.MOVEMENT_DETECTOR_STABLE, 0);
            long movementDetectorExpire = json.optLong(ConfigKeys.MOVEMENT_DETECTOR_EXPIRE, 30000L);
            long screenOnScanEnabledLong = json.optLong(ConfigKeys.SCREEN_ON_SCAN_ENABLED_LONG, 300000L);
            long movementDetectorStop = json.optLong(ConfigKeys.MOVEMENT_DETECTOR_STOP, 30000L);
            long lastRequestInterval = json.optLong(ConfigKeys.LAST_REQUEST_INTERVAL, 10000L);
            int wifiImmediateScanLimit = json.optInt(ConfigKeys.WIFI_IMMEDIATE_SCAN_LIMIT, 6);
            long geofenceMaxRange = json.optLong(ConfigKeys.GEOFENCE_MAX_RANGE, 60000L);
            int timeInterval = json.optInt(ConfigKeys.TIME_INTERVAL, 50);
            int timeThreshold = json.optInt(ConfigKeys.TIME_THRESHOLD, 262144);

            // Every value is written with a saver chosen by its kind (flag, rssi, count, long,
            // limited long, limit, string, threshold, double); all writes finish before
            // applyConfigFlags, which reads the Config flag fields.
            Config.saveFlag(context, "", apPerSecond);
            Config.saveFlag(context, "", debugEnabled);
            Config.saveFlag(context, "", wifiEnabled);
            Config.saveFlag(context, "", fastScan);
            Config.saveFlag(context, "", reportEnabled);
            Config.saveFlag(context, "", cachePoll1);
            Config.saveFlag(context, "", cachePoll2);
            Config.saveFlag(context, "", cachePoll3);
            Config.saveFlag(context, "", cachePoll4);
            Config.saveFlag(context, "", cacheType1);
            Config.saveFlag(context, "", cacheType2);
            Config.saveFlag(context, "", cacheType3);
            Config.saveFlag(context, "", cacheEnabled2);
            Config.saveFlag(context, "", cacheEnabled3);
            Config.saveFlag(context, "", cacheEnabled1);
            Config.saveFlag(context, "", pollType1);
            Config.saveFlag(context, "", pollType2);
            Config.saveFlag(context, "", pollType3);
            Config.saveFlag(context, "", pollType4);
            Config.saveFlag(context, "", pollType5);
            Config.saveFlag(context, "", pollType6);
            Config.saveFlag(context, "", pollExInt1);
            Config.saveFlag(context, "", pollExInt2);
            Config.saveFlag(context, "", pollExInt3);
            Config.saveFlag(context, "", pollExInt4);
            Config.saveFlag(context, "", bleOnly);
            Config.saveFlag(context, "", reportLogEnabled);
            Config.saveFlag(context, "", uploadZip);
            Config.saveFlag(context, "", movementDetectorEnabled);
            Config.saveFlag(context, "", wifiFilterMode);
            Config.saveFlag(context, "", moveThreshold);
            Config.saveFlag(context, "", wifiFilterEnabled);
            Config.saveFlag(context, "", movementDetectorTimeout);
            Config.saveFlag(context, "", screenOnScanEnabled);
            Config.saveFlag(context, "", geofenceEnabled);
            Config.saveFlag(context, "", iosEnabled);
            Config.saveFlag(context, "", iosScanType);
            Config.saveFlag(context, "", iosLogEnabled);
            Config.saveFlag(context, "", preFenceEnabled);
            Config.saveFlag(context, "", geofenceRadius);
            Config.saveFlag(context, "", strongSignalOnly);
            Config.saveRssi(context, "", locationEnabled);
            Config.saveRssi(context, "", locationThreshold1);
            Config.saveRssi(context, "", locationThreshold2);
            Config.saveRssi(context, "", fenceEnabled);
            Config.saveRssi(context, "", fenceThreshold1);
            Config.saveRssi(context, "", fenceThreshold2);
            Config.saveRssi(context, "", nearbyThreshold);
            Config.saveRssi(context, "", bleEnabled);
            Config.saveRssi(context, "", bleThreshold1);
            Config.saveRssi(context, "", bleThreshold2);
            Config.saveRssi(context, "", bleThreshold3);
            Config.saveRssi(context, "", bleRange1);
            Config.saveRssi(context, "", bleRange2);
            Config.saveRssi(context, "", bleRange3);
            Config.saveRssi(context, "", bleRange4);
            Config.saveCount(context, "", cellType1);
            Config.saveCount(context, "", cellType2);
            Config.saveCount(context, "", cellType3);
            Config.saveCount(context, "", cellType4);
            Config.saveCount(context, "", cellType5);
            Config.saveCount(context, "", cellType6);
            Config.saveCount(context, "", cellType7);
            Config.saveCount(context, "", cellType8);
            Config.saveCount(context, "", cellType9);
            Config.saveCount(context, "", cellType10);
            Config.saveCount(context, "", cellType11);
            Config.saveCount(context, "", bandThreshold1);
            Config.saveCount(context, "", bandThreshold2);
            Config.saveCount(context, "", bandThreshold3);
            Config.saveCount(context, "", bandThreshold4);
            Config.saveCount(context, "", bandThreshold5);
            Config.saveCount(context, "", bandThreshold6);
            Config.saveCount(context, "", bandThreshold7);
            Config.saveCount(context, "", bandThreshold8);
            Config.saveCount(context, "", bandThreshold9);
            Config.saveCount(context, "", bandThreshold10);
            Config.saveCount(context, "", bandThreshold11);
            Config.saveCount(context, "", bandThreshold12);
            Config.saveCount(context, "", bandThreshold13);
            Config.saveCount(context, "", bandThreshold14);
            Config.saveCount(context, "", bandThreshold15);
            Config.saveCount(context, "", bandThreshold16);
            Config.saveLong(context, "", fenceInterval);
            Config.saveLong(context, "", fenceTimeout);
            Config.saveLong(context, "", fenceMaxDuration);
            Config.saveLong(context, "", scanIntervalLong);
            Config.saveLong(context, "", bleSyncInterval);
            Config.saveLong(context, "", geofenceInterval);
            Config.saveLong(context, "", cellSyncInterval);
            Config.saveLong(context, "", scanInterval1);
            Config.saveLong(context, "", scanInterval2);
            Config.saveLong(context, "", motionThreshold);
            Config.saveLong(context, "", motionDebounce);
            Config.saveLong(context, "", motionBuffer);
            Config.saveLong(context, "", motionStability);
            Config.saveLong(context, "", motionTimeout);
            Config.saveLong(context, "", bleCacheTimeout);
            Config.saveLong(context, "", stayDuration);
            Config.saveLong(context, "", scanPassInterval);
            Config.saveLong(context, "", movementDetectorInterval);
            Config.saveLong(context, "", screenOnScanEnabledLong);
            Config.saveLong(context, "", movementDetectorStop);
            Config.saveLong(context, "", fenceSyncInterval);
            Config.saveLong(context, "", fenceSyncStop);
            Config.saveLongLimit(context, "", geofenceCountMin);
            // customData is stored here as well, including when it is empty or equal to the
            // current host.
            Config.saveString(context, "", customData);
            Config.saveString(context, "", scanConfig);
            Config.saveString(context, "", geofenceConfig);
            Config.saveString(context, "", wifiListConfig);
            Config.saveString(context, "", fenceMgrConfig);
            Config.saveString(context, "", stayConfig);
            Config.saveString(context, "", cellConfig);
            Config.saveString(context, "", extensionFields);
            Config.saveString(context, "", historyData);
            Config.saveString(context, "", appConfig);
            // One stored entry is removed on each accepted reply.
            Config.removeKey(context, "");
            Config.saveThreshold(context, "", similarityThreshold);
            Config.saveDouble(context, "", similarityRatio);
            Config.saveLong(context, "", requestTimeout);
            Config.saveLong(context, "", expireInterval);
            Config.saveLong(context, "", scanIntervalMs);
            Config.saveLong(context, "", refreshInterval);
            Config.saveRssi(context, "", nearRssi);
            Config.saveRssi(context, "", signalRange);
            Config.saveConfigString(context, "", featureFlags);
            Config.saveFlag(context, "", uploadFlag);
            Config.saveLong(context, "", geofenceTimeout);
            Config.saveLongLimit(context, "", geofenceSyncInterval);
            Config.saveLongLimit(context, "", geofenceRadiusMin);
            Config.saveLong(context, "", cellMaxDistance);
            Config.saveLong(context, "", locationResendInterval);
            Config.saveLong(context, "", cellStaleThreshold);
            Config.saveLong(context, "", cellAgeThreshold);
            Config.saveLong(context, "", wifiSsidThreshold);
            Config.saveLimit(context, "", cellMinDuration);
            Config.saveLimit(context, "", wifiFilterPattern);
            Config.saveLong(context, "", bleFenceInterval);
            Config.saveLong(context, "", reportTimeout);
            Config.saveLimit(context, "", logWriteMode);
            Config.saveLimit(context, "", wifiScanTimeout);
            Config.saveRssi(context, "", foregroundScanEnabled);
            Config.saveLong(context, "", cacheMax);
            Config.saveCount(context, "", maxThreads);
            Config.saveLong(context, "", logFlushInterval);
            Config.saveLong(context, "", wifiCompensation);
            Config.saveLong(context, "", motionScanWindow);
            Config.saveLong(context, "", motionScanStop);
            Config.saveLong(context, "", motionScanDelay);
            Config.saveLong(context, "", movementDetectorExpire);
            Config.saveLimit(context, "", batchScanEnabled);
            Config.saveRssi(context, "", wifiNoDataRssi);
            Config.saveLong(context, "", movementDetectorSleep);
            Config.saveLong(context, "", movementDetectorWake);
            Config.saveCount(context, "", retryCount);
            Config.saveFlag(context, "", movementDetectorStable);
            Config.saveLong(context, "", lastRequestInterval);
            Config.saveLimit(context, "", wifiImmediateScanLimit);
            Config.saveLong(context, "", geofenceMaxRange);
            Config.saveLimit(context, "", timeInterval);
            Config.saveLimit(context, "", timeThreshold);

            // Flags are applied first, then the scan window comes from motionThreshold and
            // motionDebounce (both default 0), unlike the reuse path in initialize, which uses the
            // default window values.
            applyConfigFlags();
            Config.setScanWindow(motionThreshold, motionDebounce);
            loadCount = 0;
            lastLoadTime = System.currentTimeMillis();
            Context ctx = context;
            // One-time step: while the stored integer is still 0 it writes a long of 0 and a
            // string, then sets the integer to 1, so later replies skip it until that preference
            // is cleared.
            int oldVersion = Prefs.getInt(ctx, "", 0);
            DebugLogBuffer.log("" + oldVersion);
            if (oldVersion == 0) {
                Prefs.putLong(GeekCore.getInstance().context, "", 0L);
                Prefs.putString(ctx, "", "");
                Prefs.putInt(ctx, "", 1);
            }
            // Scene scan configs are refilled and applied on every accepted reply, not only on the
            // first one.
            List<ScanConfig> scanConfigList = SceneManager.getInstance().fillMissingTimestamps(context, null);
            SceneManager.getInstance().applyScanConfig(scanConfigList);
            // Only the first accepted reply reports init success and saves the load time; later
            // replies in the same session update settings quietly.
            if (!initialized) {
                markInitialized();
                notifyCallback(101, 1);
                logInitResult(1);
                saveLoadTime();
            }
        } catch (Throwable ex) {
            ErrorReporter.getInstance().report(ex);
        }
        return false;
    }

    /**
     * Starts CacheStore; LoadConfigTask runs this, and pauseService and resumeService below
     * forward to the same object.
     */
    public static void startService() {
        CacheStore.getInstance().start();
    }

    static void logInitResult(int code) {
        DebugLogBuffer.logFormatted(R.string.geek_sdk_log_init_result, code);
    }

    public static void pauseService() {
        CacheStore.getInstance().pause();
    }

    public static void resumeService() {
        CacheStore.getInstance().resume();
    }

    /**
     * Teardown runs on TaskExecutor, so the caller returns at once while it happens later under
     * instance.lock. Logs are flushed and state saved while the context is still set, then each
     * singleton is released, the receiver is unregistered and the Bluetooth records are cleared;
     * the instance fields are nulled last.
     */
    public static void release() {
        if (instance != null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (instance != null) {
                        synchronized (instance.lock) {
                            try {
                                DebugLogBuffer.logResource(R.string.geek_sdk_log_success_to_release);
                                LogBuffer.flushLog();
                                DebugLogBuffer.flushLog();
                                // Both saves read the context, so they must run before the fields
                                // are cleared at the end of the block.
                                instance.saveThrottleState();
                                saveReleaseTime();
                                WifiScanner.release();
                                ScanManager.release();
                                HandlerHolder.release();
                                ErrorReporter.release();
                                SceneManager.release();
                                LocationProvider.release();
                                SqlRecords.releaseDatabase();
                                SsidCacheManager.releaseInstance();
                                ApDataManager.reset();
                                AssetConfigCache.clear();
                                SceneLogManager.release();
                                StepCounter2.destroy();
                                ApMatcher.release();
                                CellCache.release();
                                MotionDetector.release();
                                CacheStore.release();
                                ConfigFetcher.release();
                                MoveDetector.release();
                                MovementChecker.release();
                                ScanCache.release();
                                WifiObserverRegistry.release();
                                EventBus2.release();
                                FenceManager2.destroy();
                                FenceManager.release();
                                LocationStore.release();
                                RegularScanScheduler.destroy();
                                ReceiverManager receiverManager = ReceiverManager.getInstance();
                                // Receiver teardown has its own try, so an error there is reported
                                // and StepCounter and CacheManager are still released.
                                try {
                                    receiverManager.stopListening();
                                    // unregisterReceiver runs only when registered is true, and
                                    // receiver and registered change together under
                                    // receiverManager.lock.
                                    synchronized (receiverManager.lock) {
                                        if (receiverManager.registered) {
                                            receiverManager.context.unregisterReceiver(receiverManager.receiver);
                                            receiverManager.receiver = null;
                                            receiverManager.registered = false;
                                        }
                                    }
                                    receiverManager.context = null;
                                    BleCache bleCache = BleCache.getInstance();
                                    // Bluetooth records are cleared and dropped under the BleCache
                                    // class monitor.
                                    synchronized (BleCache.class) {
                                        if (bleCache.records != null) {
                                            bleCache.records.clear();
                                        }
                                        bleCache.records = null;
                                    }
                                } catch (Exception e) {
                                    ErrorReporter.getInstance().report(e);
                                }
                                StepCounter.destroy();
                                CacheManager.InstanceHolder.INSTANCE.release();
                                // The instance is cleared only after every release step; an
                                // exception earlier in the block skips this, and that exception is
                                // swallowed.
                                if (instance != null) {
                                    instance.mainHandler = null;
                                    instance.retryTask = null;
                                    instance.pauseTask = null;
                                    instance.scanCallback = null;
                                    instance.callback = null;
                                    instance.context = null;
                                    instance = null;
                                }
                            } catch (Throwable throwable_) {
                                // release is best effort
                            }
                        }
                    }
                }
            });
        }
    }

    private static void saveReleaseTime() {
        // Reads the context through getInstance, so it must run before release clears the context.
        Prefs.putLong(getInstance().context, "", System.currentTimeMillis());
    }

    /**
     * Stores the three values that initialize reloads lazily; retryBackoff is not stored.
     */
    private void saveThrottleState() {
        Prefs.putLong(context, "", nextRetryTime);
        Prefs.putBoolean(context, "", throttled);
        Prefs.putInt(context, "", failCount);
    }

    /**
     * Returns true only when the cached file holds a non-empty JSON array whose first object
     * element carries the expected array. Example: [null, {with array}] gives true, [{without},
     * {with}] gives false, because the loop returns at the first object it finds; unreadable JSON
     * gives false.
     */
    static boolean hasCachedArray() {
        String cacheJson = CacheKeys.readFile("");
        if (TextUtils.isEmpty(cacheJson)) {
            return false;
        }
        try {
            JSONArray jsonArray = new JSONArray(cacheJson);
            int len = jsonArray.length();
            if (jsonArray.length() <= 0) {
                return false;
            }
            for (int i = 0; i < len; i++) {
                JSONObject branch = jsonArray.optJSONObject(i);
                if (branch != null) {
                    return branch.optJSONArray("") != null;
                }
            }
            return false;
        } catch (Throwable throwable_) {
            throwable_.printStackTrace();
            return false;
        }
    }

    /**
     * Records the current time as the last init; initialize calls it when the saved time lies in
     * the future, and parseServerConfig calls it on the first success.
     */
    final void saveLoadTime() {
        Prefs.putLong(context, "", System.currentTimeMillis());
    }

    /**
     * Copies Config integer flags, where 1 means on, into this object and into many scanner
     * singletons. Both motion detectors turn on only when motionFlag is 1, a context exists and
     * the device reports the feature; otherwise their started flag is forced false. Saved averages
     * are restored, and sensor objects are created once and kept across calls.
     */
    final void applyConfigFlags() {
        cacheEnabled = Config.cacheFlag == 1;
        sensorEnabled = Config.sensorFlag == 1;
        wifiEnabled = Config.wifiFlag == 1;
        pollEnabled = Config.pollFlag == 1;
        reportEnabled = Config.reportFlag == 1;
        cacheCheckEnabled = Config.cacheCheckFlag == 1;
        ApMatcher.getInstance().matchEnabled = Config.matchFlag == 1;
        SceneLogManager.getInstance().onlyStrongSignals = Config.strongSignalFlag == 1;
        final MoveDetector moveDetector = MoveDetector.getInstance();
        moveDetector.stateLock_started = Config.motionFlag == 1;
        if (moveDetector.stateLock_started) {
            Context ctx = getInstance().context;
            if (ctx != null) {
                // Without the feature the detector stays off, and its sensor manager, sensor and
                // listener are not created.
                moveDetector.hasSensor = ctx.getPackageManager().hasSystemFeature("");
                DebugLogBuffer.logFormatted(R.string.geek_sdk_log_check_sensor, String.valueOf(moveDetector.hasSensor));
                if (moveDetector.hasSensor) {
                    Context prefsContext = getInstance().context;
                    if (prefsContext != null) {
                        moveDetector.sqrtAverage = Prefs.getDouble(prefsContext, "", 0.0);
                        moveDetector.checkTime = Prefs.getLong(prefsContext, "", 0L);
                    }
                    Context sensorContext = getInstance().context;
                    if (sensorContext != null && moveDetector.hasSensor) {
                        if (moveDetector.sensorManager == null) {
                            moveDetector.sensorManager = (SensorManager) sensorContext.getSystemService("");
                        }
                        if (moveDetector.sensor == null) {
                            // Type 1 is Sensor.TYPE_ACCELEROMETER; getDefaultSensor returns null
                            // when the device has none.
                            moveDetector.sensor = moveDetector.sensorManager.getDefaultSensor(1);
                        }
                    }
                    // The listener is built once and reused on later calls, so repeated config
                    // replies do not create new listeners.
                    if (moveDetector.hasSensor && moveDetector.sensorListener == null) {
                        moveDetector.sensorListener = new MoveDetector.AccelListener(moveDetector);
                    }
                } else {
                    moveDetector.stateLock_started = false;
                }
            } else {
                moveDetector.stateLock_started = false;
            }
        }
        final MovementChecker movementChecker = MovementChecker.getInstance();
        // MovementChecker follows the same motionFlag and the same feature check as MoveDetector,
        // with its own saved average and sensor fields.
        movementChecker.started = Config.motionFlag == 1;
        if (movementChecker.started) {
            Context ctx = getInstance().context;
            if (ctx != null) {
                movementChecker.hasSensor = ctx.getPackageManager().hasSystemFeature("");
                DebugLogBuffer.logFormattedWithPrefix(Constants.TAG_SENSOR, R.string.geek_sdk_log_check_sensor,
                        String.valueOf(movementChecker.hasSensor));
                if (movementChecker.hasSensor) {
                    Context prefsContext = getInstance().context;
                    if (prefsContext != null) {
                        movementChecker.averageMagnitude = Prefs.getDouble(prefsContext, "", 0.0);
                    }
                    Context sensorContext = getInstance().context;
                    if (sensorContext != null && movementChecker.hasSensor) {
                        if (movementChecker.sensorManager == null) {
                            movementChecker.sensorManager = (SensorManager) sensorContext.getSystemService("");
                        }
                        if (movementChecker.accelerometer == null) {
                            movementChecker.accelerometer = movementChecker.sensorManager.getDefaultSensor(1);
                        }
                    }
                    if (movementChecker.hasSensor && movementChecker.sensorListener == null) {
                        movementChecker.sensorListener = new SensorListener(movementChecker);
                    }
                } else {
                    movementChecker.started = false;
                }
            } else {
                movementChecker.started = false;
            }
        }
        MoveDetector.getInstance().stateLock_ready = Config.motionReadyFlag == 1;
        MovementChecker.getInstance().ready = Config.motionReadyFlag == 1;
        SceneManager.getInstance().enableCheck = Config.enableCheckFlag == 1;
        SceneManager.getInstance().scanning = Config.scanningFlag == 1;
        SceneManager.getInstance().locating = Config.locatingFlag == 1;
        // stopScanThreadFlag is copied into ScanManager.paused; the next three values are also
        // logged so the applied setting shows up in the debug log.
        ScanManager.getInstance().paused = Config.stopScanThreadFlag == 1;
        DebugLogBuffer.logFormatted(R.string.geek_sdk_log_should_stop_scan_thread,
                ScanManager.getInstance().paused);
        ScanManager.getInstance().foregroundScan = Config.screenOnScanFlag == 1;
        DebugLogBuffer.logFormatted(R.string.geek_sdk_log_screen_on_scan,
                ScanManager.getInstance().foregroundScan);
        ScanManager.getInstance().wifiCallbackEnabled = Config.delayWifiCallbackFlag == 1;
        DebugLogBuffer.logFormatted(R.string.geek_sdk_log_should_delay_handle_wifi_callback,
                ScanManager.getInstance().wifiCallbackEnabled);
        SceneManager.getInstance().enabled = Config.enabledFlag == 1;
        SceneManager.getInstance().foreground = Config.foregroundFlag == 1;
        SceneLogManager.getInstance().writeCellLog = Config.cellLogFlag == 1;
        SceneManager.getInstance().hasShopEntered = Config.shopEnterFlag == 1;
        SceneManager.getInstance().isScanning = Config.isScanningFlag == 1;
        SceneManager.getInstance().checkingLeave = Config.leaveCheckFlag == 1;
        ScanController.getInstance().shopEnterCheck = Config.shopEnterFlag == 1;
        ScanController.getInstance().leaveCheck = Config.leaveCheckFlag == 1;
        ScanController.getInstance().extendedCheck = Config.controllerFlag == 1;
        ReceiverManager.getInstance().enabled = Config.receiverFlag == 1;
        MotionDetector.getInstance().enabled = Config.motionDetectorFlag == 1;
        SceneLogManager.getInstance().enabled = Config.sceneLogFlag == 1;
    }

    /**
     * Begins scene scanning and returns false before init. It clears both pause flags, and under
     * scanManager.lock registers ScanManager as a Wi-Fi observer and its broadcast receiver once.
     * It then runs an immediate scan when SSID data is loaded, starts the scene, matcher and
     * receiver managers, and starts uploads when enabled.
     */
    final boolean startScan() {
        if (!initialized) {
            return false;
        }
        scanPaused = false;
        paused = false;
        DebugLogBuffer.logResource(R.string.geek_sdk_log_start_to_scan_scene);
        LogBuffer.logResource(R.string.geek_sdk_log_start_to_scan_scene);
        ScanManager scanManager = ScanManager.getInstance();
        synchronized (scanManager.lock) {
            // The started flag makes this block run once per ScanManager start, even if startScan
            // is called repeatedly.
            if (!scanManager.started) {
                scanManager.started = true;
                WifiObserverRegistry registry = WifiObserverRegistry.getInstance();
                // Removing before adding keeps ScanManager in the observer list only once.
                registry.removeObserver(scanManager);
                if (registry.observers == null) {
                    registry.observers = new ArrayList<>();
                }
                registry.observers.add(scanManager);
                try {
                    // The receiver is registered only if not already registered and a context
                    // exists; a registration failure is reported and the rest of startScan still
                    // runs.
                    if (!scanManager.receiverRegistered) {
                        Context ctx = getInstance().context;
                        if (ctx != null) {
                            if (scanManager.receiver == null) {
                                scanManager.receiver = scanManager.new ScanReceiver();
                            }
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("");
                            filter.addAction("");
                            ctx.registerReceiver(scanManager.receiver, filter);
                            scanManager.receiverRegistered = true;
                        }
                    }
                } catch (Throwable ex) {
                    ErrorReporter.getInstance().report(ex);
                }
                DebugLogBuffer.logResource(R.string.geek_sdk_log_register_wifi_callback_observer);
            }
        }
        List<SceneStats> wifiList = SsidCacheManager.getInstance().ssidList;
        // An immediate scan is requested only when SSID cache data is already in memory.
        if (wifiList != null && wifiList.size() > 0) {
            WifiScanner.getInstance().scanImmediately("");
        }
        SceneManager.getInstance();
        SceneManager.onScanStarted();
        ApMatcher.getInstance().start();
        ReceiverManager.getInstance().register(getInstance().context);
        // Uploading starts only when polling is on and SqlRecords reports at least one uploaded
        // record.
        if (pollEnabled && SqlRecords.countUploaded() > 0L) {
            FenceManager2.getInstance().startUpload();
        }
        return true;
    }

    /**
     * Ends scene scanning and returns false before init. It sets scanPaused, drops every pending
     * HandlerHolder task, including a scheduled pauseTask or retry timeout, resets log sending,
     * deactivates the motion detector and stops ScanManager; the paused flag is left unchanged.
     */
    final boolean stopScan() {
        if (!initialized) {
            return false;
        }
        scanPaused = true;
        HandlerHolder.getInstance().removeAllTasks();
        SceneLogManager.getInstance().resetSending();
        MotionDetector.getInstance().active = false;
        DebugLogBuffer.logResource(R.string.geek_sdk_log_stop_to_scan_scene);
        LogBuffer.logResource(R.string.geek_sdk_log_stop_to_scan_scene);
        ScanManager.getInstance().stopScan();
        return true;
    }

    final void markInitialized() {
        // The flag is set before the Wi-Fi receiver is registered, so code reached from that
        // registration already sees the SDK as initialized.
        initialized = true;
        WifiScanner.getInstance().registerReceiver();
    }

    public final void setScanInterval(int interval) {
        // A value of 0, an unchanged value or a null context is ignored. Example: with 30 stored,
        // setScanInterval(30) writes nothing, while 45 replaces it and is saved.
        if (context != null && interval != 0 && scanInterval != interval) {
            scanInterval = interval;
            Prefs.putInt(context, "", interval);
        }
    }

    /**
     * Builds a payload of the form {code: resultCode} and posts it; only the init success pair
     * (101, 1) also attaches a data object carrying the UUID from CellInfoProvider.
     */
    public final void notifyCallback(int type, int resultCode) {
        if (callback == null) {
            return;
        }
        JSONObject payload = CellInfoProvider.newJsonObject(Constants.KEY_CODE, resultCode);
        if (resultCode == 1 && type == 101) {
            try {
                JSONObject cacheData = new JSONObject();
                cacheData.put(Constants.KEY_INFO, CellInfoProvider.getUuid());
                payload.put(Constants.KEY_DATA, cacheData);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        postCallback(type, payload);
    }

    /**
     * Always delivers through a main-looper Handler, so the host receives callbacks on the main
     * thread whatever thread called this; the callback is read again under lock when the post
     * runs, so one cleared by release in between is not called.
     */
    public final void postCallback(final int type, final JSONObject payload) {
        if (callback == null) {
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        LogBuffer.log("" + type);
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (callback != null) {
                            callback.onCallback(type, payload);
                            LogBuffer.log("" + payload.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts a task to handler 0 that registers locationCallback with LocationProvider once (the
     * contains check blocks duplicates) and requests a location, then posts timeoutTask on the
     * same handler one second later. A null locationCallback skips the registration but still
     * requests a location.
     */
    public final void scheduleLoad(final Context context, final TaskCallback locationCallback,
                                   Runnable timeoutTask, final boolean checkGps) {
        try {
            HandlerHolder.getInstance().getHandler(0).post(new Runnable() {
                @Override
                public void run() {
                    LocationProvider locationProvider = LocationProvider.getInstance();
                    TaskCallback callback = locationCallback;
                    if (callback != null) {
                        try {
                            if (locationProvider.callbacks == null) {
                                locationProvider.callbacks = new ArrayList<TaskCallback>();
                            }
                            if (!locationProvider.callbacks.contains(callback)) {
                                locationProvider.callbacks.add(callback);
                            }
                            DebugLogBuffer.log("" + Thread.currentThread().getName() + ""
                                    + android.os.Process.myPid());
                        } catch (Exception exception_) {
                            ErrorReporter.getInstance().report(exception_);
                        }
                    }
                    LocationProvider.getInstance().requestLocation(context, checkGps, false);
                }
            });
            // The timeout is posted right after the request task; if the location result arrives
            // first, handleLocationResult removes it.
            HandlerHolder.getInstance().getHandler(0).postDelayed(timeoutTask, 1000L);
        } catch (Throwable throwable_) {
            ErrorReporter.getInstance().report(throwable_);
        }
    }

    /**
     * Pauses scanning under lock; nothing happens before init or when already paused. Both modes
     * stop both motion detectors, clear samples, reset log sending and deactivate the motion
     * detector. Only temporary mode also drops pending handler tasks, schedules pauseTask after
     * Config.defaultWindowDelay and resets shop-entry data; otherwise the pause lasts until resume
     * is called.
     */
    public final void setPaused(boolean temporary) {
        synchronized (lock) {
            if (!initialized || paused) {
                return;
            }
            paused = true;
            MoveDetector.getInstance().stop(3);
            MovementChecker.getInstance().stopChecking(3);
            MovementChecker.getInstance().clearSamples();
            if (temporary) {
                // Pending tasks are dropped here, before pauseTask is posted further down, so the
                // new post is not removed with them.
                HandlerHolder.getInstance().removeAllTasks();
            }
            SceneLogManager.getInstance().resetSending();
            MotionDetector.getInstance().active = false;
            if (!temporary) {
                return;
            }
            if (pauseTask == null) {
                pauseTask = new SoftRefTask(this);
            }
            // Removing before posting keeps at most one pauseTask pending when a pause follows an
            // earlier one.
            HandlerHolder.getInstance().getHandler(0).removeCallbacks(pauseTask);
            HandlerHolder.getInstance().getHandler(0).postDelayed(pauseTask, Config.defaultWindowDelay);
            SceneManager.getInstance().resetEnterShopData();
        }
    }

    /**
     * Reads the key from the manifest meta-data of the app's own package; it returns null without
     * a context, without meta-data, or when the lookup throws.
     */
    public final String getAppKey() {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.getString(Constants.META_APP_KEY);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            ErrorReporter.getInstance().report(throwable);
        }
        return null;
    }

    /**
     * Requests cache config for a city. A good reply (not an error response, code 0, lists
     * present) is copied list by list into CacheConfigManager.CacheLists and passed to
     * applyCacheData. On failure it switches to the backup host and asks again with the same city,
     * and it stops once the failing URL already contains Config.backupHost.
     */
    public final void requestConfig(final int cityId) {
        String requestJson = LocationDataParser.buildLocationRequest(cityId);
        final String url = ConfigFetcher.getInstance().buildUrl(Config.cacheConfigPath);
        HttpClientManager.enqueueRequest(url, requestJson,
                new AbstractTokenHttpTask.TokenResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        if (CellInfoProvider.isErrorResponse(result)) return;
                        LocationDataParser.CacheConfigData parsed = LocationDataParser.parseCacheConfig(result);
                        // A non-zero code or absent lists drop the reply with no callback.
                        if (parsed.code != 0 || parsed.cacheLists == null) return;
                        LocationDataParser.ScanCacheLists src = parsed.cacheLists;
                        CacheConfigManager.CacheLists lists = new CacheConfigManager.CacheLists();
                        lists.wifiList = src.wifiList;
                        lists.gpsList = src.gpsList;
                        lists.lbsList = src.lbsList;
                        lists.boundaryList = src.boundaryList;
                        lists.cellList = src.cellList;
                        lists.bluetoothList = src.bluetoothList;
                        applyCacheData(lists);
                    }

                    @Override
                    public void onError(Throwable throwable, int httpCode) {
                        ConfigFetcher fetcher = ConfigFetcher.getInstance();
                        if (url != null && url.contains(Config.backupHost)) return;
                        // The backup retry and ConfigFetcher.scheduleFetch happen only when the
                        // network probe returns true; otherwise the error ends here silently.
                        if (NetworkProbe.isNetworkRestricted()) {
                            Config.switchToBackupHost();
                            GeekCore.getInstance().requestConfig(cityId);
                            fetcher.scheduleFetch();
                        }
                    }
                });
    }

    /**
     * Posts the current Wi-Fi scan results to the init path and applies the reply. locationConfig
     * is the location result as text, or null when the timeout fired first. Failures raise
     * failCount, open the retry window and may retry once on the backup host.
     */
    public final void uploadScanResults(final String locationConfig) {
        loading = true;
        List<ScanResult> results = WifiScanner.getInstance().getScanResults();
        String body = CacheConfigManager.buildScanJson(results);
        final String url = ConfigFetcher.getInstance().buildUrl(Config.initPath);
        HttpClientManager.enqueueRequest(url, body, new AbstractTokenHttpTask.TokenResultListener() {
            @Override
            public void onSuccess(String result) {
                boolean applied = false;
                if (!TextUtils.isEmpty(result)) {
                    CacheConfigManager.ConfigResponse response = CacheConfigManager.parseConfig(result);
                    // A code-0 reply ends the failure window before the config is applied, even if
                    // the reply has no config object.
                    if (response.code == 0) {
                        nextRetryTime = 0;
                        failCount = 0;
                        CacheConfigManager.ConfigData config = response.config;
                        if (config != null) {
                            long serverTime = config.serverTime;
                            Context ctx = getInstance().context;
                            if (ctx != null) Prefs.putLong(ctx, "", serverTime);

                            int serverInterval = 0;
                            // A non-empty locationConfig is parsed as a decimal integer and takes
                            // priority over config.cityId. Example: "15" sets 15; null with cityId
                            // 8 sets 8; 0 from both leaves the interval unchanged.
                            if (!TextUtils.isEmpty(locationConfig)) {
                                serverInterval = Integer.valueOf(locationConfig);
                            }

                            int benchConfidence = config.cityId;
                            if (serverInterval == 0) {
                                setScanInterval(benchConfidence);
                            } else {
                                setScanInterval(serverInterval);
                            }

                            // A true result means parseServerConfig already sent the upload again
                            // for a new host, so this reply's cache data is skipped.
                            applied = parseServerConfig(config.configData, locationConfig);
                            if (!applied) {
                                applyCacheData(config.cacheData);
                            }
                        }
                    }
                }

                // This branch runs only before init and without a host move: an empty reply, a
                // non-zero code, no config object, or an exception in parseServerConfig before it
                // set initialized. It reports 1009, counts a failure and opens the retry window if
                // none is open.
                if (!initialized && !applied) {
                    notifyCallback(101, 1009);
                    logInitResult(1009);
                    failCount++;
                    if (nextRetryTime == 0) {
                        nextRetryTime = System.currentTimeMillis();
                    }
                }
                loading = false;
            }

            @Override
            public void onError(Throwable throwable, int httpCode) {
                // Every network error counts as a failure and opens the window, then one of three
                // outcomes follows: give up, give up because retries are off, or switch to the
                // backup host and upload again.
                failCount++;
                if (nextRetryTime == 0) {
                    nextRetryTime = System.currentTimeMillis();
                }
                ConfigFetcher fetcher = ConfigFetcher.getInstance();
                // && binds before ||, so this gives up when the URL is already on the backup host
                // or when the network probe returns false, and reports 2 only before init.
                if (url != null && url.contains(Config.backupHost) || !NetworkProbe.isNetworkRestricted()) {
                    GeekCore c = GeekCore.getInstance();
                    c.loading = false;
                    if (!c.initialized) {
                        c.notifyCallback(101, 2);
                        logInitResult(2);
                    }
                } else if (!Config.retryEnabled) {
                    GeekCore c3 = GeekCore.getInstance();
                    c3.loading = false;
                    if (!c3.initialized) {
                        c3.notifyCallback(101, 2);
                    }
                } else {
                    Config.switchToBackupHost();
                    GeekCore.getInstance().uploadScanResults(locationConfig);
                    fetcher.scheduleFetch();
                }
            }
        });
    }

    /**
     * Ends a pause under lock and schedules a Wi-Fi scan after 100 ms; nothing happens before init
     * or when not paused, and scanPaused is left as it is.
     */
    public final void resume() {
        synchronized (lock) {
            if (!initialized || !paused) {
                return;
            }
            paused = false;
            WifiScanner.getInstance().scheduleScan(100L, false, "");
        }
    }

    /**
     * 授权校验：token 须与由 SDK 密钥算出的值一致，算不出时一律视为不一致
     */
    public static boolean isTokenMismatch(String token) {
        String expected = CellInfoProvider.getSecretHash();
        // Returns false only when both strings are non-empty and exactly equal, compared
        // case-sensitively.
        return TextUtils.isEmpty(token) || TextUtils.isEmpty(expected) || !token.equals(expected);
    }

    /**
     * 查询附近 POI，结果以 113 事件回调
     */
    public static void queryNearbyPoi(double lat, double lng, String coordinate) {
        // Before init or after release the failure code is posted here; otherwise reportLocation
        // applies its 30-second limit and in-flight guard and answers under event 113.
        GeekCore core = getInstance();
        if (!core.initialized || core.released) {
            core.notifyCallback(BaseGeekCallback.EVENT_SDK_QUERY_NEARBY_POI, BaseGeekCallback.QUERY_NEARBY_POI_FAILED);
            return;
        }
        // Arguments are passed as longitude, then latitude, matching the reportLocation signature.
        reportLocation(lng, lat, coordinate);
    }

    public static void queryOrderUrl() {
        // This and the next two methods only choose the path, the event and the two failure codes
        // for queryServer, and they send an empty JSON body.
        queryServer(Config.orderUrlPath, BaseGeekCallback.EVENT_SDK_QUERY_ORDER_URL,
                BaseGeekCallback.QUERY_ORDER_URL_RESULT_REQUIRE_INIT, BaseGeekCallback.QUERY_ORDER_URL_RESULT_NETWORK_EXCEPTION, null);
    }

    public static void queryFilterRule() {
        queryServer(Config.filterRulePath, BaseGeekCallback.EVENT_SDK_QUERY_FILTER_RULE,
                BaseGeekCallback.QUERY_FILTER_RULE_RESULT_REQUIRE_INIT, BaseGeekCallback.QUERY_FILTER_RULE_RESULT_NETWORK_EXCEPTION, null);
    }

    public static void queryFilterRuleVersion() {
        queryServer(Config.filterRuleVersionPath, BaseGeekCallback.EVENT_SDK_QUERY_FILTER_RULE_VERSION,
                BaseGeekCallback.QUERY_FILTER_RULE_VERSION_RESULT_REQUIRE_INIT, BaseGeekCallback.QUERY_FILTER_RULE_VERSION_RESULT_NETWORK_EXCEPTION, null);
    }

    public static void queryNearbyPoiUrl(JSONObject args) {
        // Failure codes are RESULT_FAILED both before init and on a network error, and the
        // caller's args become the request body.
        queryServer(Config.nearbyPoiUrlPath, BaseGeekCallback.EVENT_SDK_QUERY_NEARBY_POI_URL,
                BaseGeekCallback.RESULT_FAILED, BaseGeekCallback.RESULT_FAILED, args);
    }

    /** 向服务端查询一项数据，应答的 data 随事件回调 */
    private static void queryServer(String path, final int event, int requireInitCode, final int networkErrorCode, JSONObject args) {
        // Before init or after release it only posts requireInitCode; otherwise it sends args (or
        // an empty JSON object) to the path, then posts the raw reply on success or
        // networkErrorCode on error, both under the given event.
        final GeekCore core = getInstance();
        if (!core.initialized || core.released) {
            core.notifyCallback(event, requireInitCode);
            return;
        }
        String body = args != null ? args.toString() : new JSONObject().toString();
        HttpClientManager.enqueueRequest(ConfigFetcher.buildUrl(path), body, new AbstractTokenHttpTask.TokenResultListener() {
            @Override
            public void onSuccess(String result) {
                core.postResult(event, result);
            }

            @Override
            public void onError(Throwable ex, int errorType) {
                core.notifyCallback(event, networkErrorCode);
            }
        });
    }

    /** 回调成功结果，data 为服务端应答 */
    final void postResult(int event, String data) {
        // The reply is stored as a string under KEY_DATA, not parsed, so the host receives the
        // server text exactly as it came.
        JSONObject payload = CellInfoProvider.newJsonObject(Constants.KEY_CODE, BaseGeekCallback.RESULT_SUCCESS);
        try {
            payload.put(Constants.KEY_DATA, data);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        postCallback(event, payload);
    }

    /** 初始化（handler 0） */
    public static final class InitTask implements Runnable {
        private final GeekCore core;

        public InitTask(GeekCore core) {
            this.core = core;
        }

        @Override
        public void run() {
            // released is cleared before initialize runs, so queryServer and queryNearbyPoi accept
            // calls once init succeeds.
            core.released = false;
            core.initialize();
        }
    }

    /** 加载配置数据 */
    public static final class LoadConfigTask implements Runnable {
        public LoadConfigTask(GeekCore core) {
        }

        @Override
        public void run() {
            // Runs startService, which starts CacheStore.
            startService();
        }
    }

    /** 清除配置数据 */
    public static final class ClearConfigTask implements Runnable {
        public ClearConfigTask(GeekCore core) {
        }

        @Override
        public void run() {
            // Clears the CacheStore cache through its static method.
            CacheStore.clearCache();
        }
    }

    /** 启动场景扫描 */
    public static final class StartScanTask implements Runnable {
        private final GeekCore core;

        public StartScanTask(GeekCore core) {
            this.core = core;
        }

        @Override
        public void run() {
            // The boolean result is discarded, so before init this task does nothing visible.
            core.startScan();
        }
    }

    /** 停止场景扫描 */
    public static final class StopScanTask implements Runnable {
        private final GeekCore core;

        public StopScanTask(GeekCore core) {
            this.core = core;
        }

        @Override
        public void run() {
            core.stopScan();
        }
    }

    /** 保存并上传日志 */
    public static final class UploadLogTask implements Runnable {
        private final GeekCore core;

        public UploadLogTask(GeekCore core) {
            this.core = core;
        }

        @Override
        public void run() {
            // Both log buffers are flushed before the success code is posted; the callback reports
            // success whatever the flush did.
            LogBuffer.flushLog();
            DebugLogBuffer.flushLog();
            core.notifyCallback(BaseGeekCallback.EVENT_SDK_UPLOAD_LOG, BaseGeekCallback.RESULT_SUCCESS);
        }
    }

    /**
     * Timer task posted by setPaused(true); it keeps its owner only through a SoftReference and
     * does nothing if that reference has been cleared.
     */
    private static final class SoftRefTask implements Runnable {
        SoftReference<GeekCore> ref;

        SoftRefTask(GeekCore owner) {
            this.ref = new SoftReference<GeekCore>(owner);
        }

        @Override
        public void run() {
            GeekCore gc = ref.get();
            if (gc != null) {
                // The scan thread is restarted first, then resume clears paused and schedules a
                // scan; resume does nothing if the SDK was resumed or released in the meantime.
                SceneManager.getInstance().startScanThread();
                gc.resume();
            }
        }
    }
}
