/*
 * Collects the request parameters that describe the device and the installed video app. Values
 * read from package metadata or the build are cached. The SDK and VIP levels come from meta-data
 * in the video app's manifest, and the device model and OS display string are URL-encoded as
 * UTF-8.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.flyme.quickappsdk.directservice.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class VideoCardUtil {
    private static final String PACKAGE = "com.meizu.media.video";
    private static final String TAG = "VideoCardUtil";

    /**
     * -1 means not yet read. These statics live for the whole process, so once a read succeeds it
     * is never repeated.
     */
    private static int supportVip = -1;
    private static int supportSdk = -1;
    private static String osDisplay = null;

    public static HashMap<String, String> collectParams(Context context) {
        // String concatenation turns a null version name into the text "null" rather than a null
        // map value.
        String version = "" + AppUtil.getVersionName(context, PACKAGE);
        String deviceType = getDeviceType();
        // These locals shadow the static caches of the same names and hold the values the getters
        // return.
        int supportSdk = getSupportSdk(context);
        int supportVip = getSupportVip(context);
        String imei = DeviceInfo.getImei(context);
        String sn = DeviceInfo.getSerialNumber();
        String os = getOsDisplay();
        int done = 0;
        int r_cp = 0;

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("version", version);
        paramsMap.put("deviceType", deviceType);
        paramsMap.put("supportSDK", "" + supportSdk);
        paramsMap.put("vip", "" + supportVip);
        paramsMap.put("imei", imei);
        paramsMap.put("sn", sn);
        paramsMap.put("os", os);
        paramsMap.put("platform", "" + done);
        paramsMap.put("r-cp", "" + r_cp);
        return paramsMap;
    }

    /**
     * If the video app is not installed, the value is fixed at 48 and cached, so later calls
     * return 48 without looking again.
     */
    public static int getSupportSdk(Context context) {
        if (supportSdk == -1) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(PACKAGE, PackageManager.GET_META_DATA);
                supportSdk = applicationInfo.metaData
                        .getInt("com.meizu.media.video.support_sdk_cp");
                Log.d(TAG, "video onCreate sdk value: " + supportSdk);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "video onCreate NameNotFoundException: " + e);
                supportSdk = 48;
            }
        }
        return supportSdk;
    }

    public static int getSupportVip(Context context) {
        if (supportVip == -1) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(PACKAGE, PackageManager.GET_META_DATA);
                supportVip = applicationInfo.metaData
                        .getInt("com.meizu.media.video.support_vip");
                Log.d(TAG, "video onCreate vip value: " + supportVip);
            } catch (PackageManager.NameNotFoundException e) {
                // Unlike getSupportSdk, this stores no fallback. The value stays -1, and the next
                // call queries the package manager again.
                Log.e(TAG, "video onCreate NameNotFoundException: " + e);
            }
        }
        return supportVip;
    }

    public static String getOsDisplay() {
        if (osDisplay == null) {
            // Build.DISPLAY is encoded once and cached; if encoding fails, the raw value is kept.
            osDisplay = Build.DISPLAY;
            try {
                osDisplay = URLEncoder.encode(osDisplay, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return osDisplay;
    }

    /**
     * Not cached, so the model is encoded again on every call.
     */
    public static String getDeviceType() {
        String deviceType = MzFeatures.model;
        try {
            deviceType = URLEncoder.encode(deviceType, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return deviceType;
    }
}
