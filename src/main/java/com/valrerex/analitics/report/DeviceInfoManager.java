/*
 * Process-wide singleton that owns the ReportCache and the two upload callbacks the cache calls
 * with finished JSON packages. Data enters through sendEvent and initDeviceInfo. report starts a
 * TempRecordCleaner thread with this instance, and that thread reaches the pending records through
 * the package-private accessors at the end of the class. flushTempRecords has the cache build and
 * send the report package and then the custom-event packages. Packages that fail to send wait in
 * the temp maps, keyed by the time of the failure.
 */
package com.valrerex.analitics.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import com.valrerex.analitics.config.ForkManager;
import com.valrerex.analitics.core.cache.CusUploadCallback;
import com.valrerex.analitics.core.cache.ReportUploadCallback;
import com.valrerex.analitics.model.ClientField;
import com.valrerex.analitics.model.DeviceField;
import com.valrerex.analitics.model.ParamMap;
import com.valrerex.analitics.model.SdkField;
import com.valrerex.analitics.sdk.AnaliticsSdk;
import com.valrerex.analitics.util.CommonUtils2;
import com.valrerex.analitics.util.DataCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Keeps the report cache of this process and uploads it: events go into the cache, and each report
 * (every 60 s, or when the cache is full) first drops expired unsent records, then builds and sends
 * the packages. A package that can't be sent stays a temporary record until it expires.
 */
public class DeviceInfoManager {

    private static DeviceInfoManager instance;

    private final Context context;
    private final ReportCache reportCache = new ReportCache();

    /** Records that could not be sent expire after one minute. */
    final long expireMillis = 60 * 1000L;
    final Handler cleanHandler;

    /**
     * Concurrent maps, because the upload callbacks and the cleaner thread reach them from
     * different threads; each key is the System.currentTimeMillis() value taken when a send
     * failed.
     */
    private final Map<Long, JSONObject> tempRecords = new ConcurrentHashMap<>();
    private final Map<Long, JSONObject> tempCusRecords = new ConcurrentHashMap<>();
    /**
     * Holds the cache file name of each failed custom package under the same key as
     * tempCusRecords, so the two maps must always change together.
     */
    private final Map<Long, String> cusRecordNames = new ConcurrentHashMap<>();

    private final ReportUploadCallback reportCallback = new ReportUploadCallback() {
        @Override
        public void upload(String json, boolean isExit) {
            try {
                JSONObject record = new JSONObject(json);
                // The report buffers are cleared once the package text has parsed and before the
                // send, so these events are not built into the next package; if the send fails,
                // the whole package is kept instead.
                reportCache.clearBuffers();
                if (!DataCache.getInstance().send(record)) {
                    // DataCache.send has already appended a failed package to its cache file, and
                    // this keeps a second copy in memory under the failure time.
                    tempRecords.put(System.currentTimeMillis(), record);
                }
            } catch (Exception e) {
                Logger.log("error when upload report : " + e.getMessage());
            }
        }
    };

    private final CusUploadCallback cusCallback = new CusUploadCallback() {
        @Override
        public void upload(String json, boolean isCustom, String forkKey) {
            try {
                JSONObject record = new JSONObject(json);
                if (!DataCache.getInstance().sendFork(record, forkKey)) {
                    long now = System.currentTimeMillis();
                    tempCusRecords.put(now, record);
                    // Storing the fork's log file name under the same timestamp lets
                    // removeTempCusRecord drop both entries together.
                    cusRecordNames.put(now, ForkManager.getInstance().getCustomLogName(forkKey));
                }
            } catch (Exception e) {
                Logger.log("error when upload custom events : " + e.getMessage());
            }
        }
    };

    /**
     * Lazy creation under the class lock; only the first caller's context is used, and the
     * constructor reduces it to the application context.
     */
    public static synchronized DeviceInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoManager(context);
        }
        return instance;
    }

    private DeviceInfoManager(Context context) {
        // Keeping the application context rather than an Activity stops the singleton from holding
        // on to a screen.
        this.context = context.getApplicationContext();
        this.cleanHandler = new CleanHandler(this);
        reportCache.clearBuffers();
        reportCache.clearCusBuffers();
    }

    public ReportCache getReportCache() {
        return reportCache;
    }

    public void sendEvent(String eventName, ParamMap paramMap, int duration, String forkKey) {
        reportCache.addCustomEvent(eventName, paramMap, duration, forkKey);
    }

    /**
     * Drops expired temporary records on a worker thread; the clean handler then flushes.
     */
    public void report() {
        // Each call starts a new thread, so calls made close together run their cleaners at the
        // same time.
        new TempRecordCleaner(this).start();
    }

    public void onCacheFull() {
        report();
    }

    void flushTempRecords() {
        // Asks for the report package first and then the custom-event packages, each with this
        // instance's matching callback.
        reportCache.uploadReport(reportCallback, context, false, false);
        reportCache.uploadCustomEvents(cusCallback, context, true, false);
    }

    public void onExit() {
        // Clears only the report buffers and leaves the custom-event buffers as they are.
        reportCache.clearBuffers();
    }

    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // A missing connectivity service, no active network and a disconnected network all
            // give "none".
            return "none";
        }
        // Every connected type other than Wi-Fi, Ethernet for example, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * Puts the fixed device, client and session values into the report cache.
     */
    public void initDeviceInfo(Context context) {
        // Runs first so that CommonUtils2 already holds a session id and imei before any values
        // are gathered.
        CommonUtils2.ensureSession();
        String appVersion = CommonUtils2.getAppVersion(context);
        reportCache.putDeviceField(new DeviceField("appVersion", appVersion));
        reportCache.putDeviceField(new DeviceField("appchannel", AnaliticsSdk.getChannelId()));
        reportCache.putDeviceField(new DeviceField("osversion", String.valueOf(Build.VERSION.SDK_INT)));
        reportCache.putDeviceField(new DeviceField("phoneMode", Build.MODEL));
        reportCache.putDeviceField(new DeviceField("udid", CommonUtils2.getUdid(context)));
        reportCache.putClientField(new ClientField("apppkg", context.getPackageName()));
        reportCache.putClientField(new ClientField("clientId", AnaliticsSdk.getClientId()));
        // The package name, app version and client id are each written to two sections, so both
        // sections carry the same values; the app version is read once above for this.
        reportCache.putSdkSessionField(new SdkField("apppkg", context.getPackageName()));
        reportCache.putSdkSessionField(new SdkField("appVersion", appVersion));
        reportCache.putSdkSessionField(new SdkField("clientId", AnaliticsSdk.getClientId()));
        reportCache.putSdkSessionField(new SdkField("sdkVersion", "3.2.4.8"));
    }

    Map<Long, JSONObject> getTempRecords() {
        return tempRecords;
    }

    boolean hasTempRecords() {
        return !tempRecords.isEmpty();
    }

    void removeTempRecord(Long key) {
        tempRecords.remove(key);
    }

    Map<Long, JSONObject> getTempCusRecords() {
        return tempCusRecords;
    }

    boolean hasTempCusRecords() {
        return !tempCusRecords.isEmpty();
    }

    String getCusRecordName(Long key) {
        return cusRecordNames.get(key);
    }

    void removeTempCusRecord(Long key) {
        tempCusRecords.remove(key);
        cusRecordNames.remove(key);
    }
}
