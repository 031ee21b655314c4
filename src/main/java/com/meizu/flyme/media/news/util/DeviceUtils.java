/*
 * Reads device identifiers and network addresses, caching each identifier in a static field after
 * its first lookup. Vendor-specific values are tried through ReflectHelper before standard Android
 * APIs, and getDeviceSignature combines the IMEI and serial and passes them to
 * EncryptUtils.encrypt. Serial and IMEI failures are cached as empty strings, so they are not
 * retried, whereas getAndroidId leaves its field null and tries again on the next call.
 */
package com.meizu.flyme.media.news.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.helper.ReflectHelper;
import com.meizu.flyme.media.news.lite.NewsFullManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

@SuppressLint("MissingPermission")
public class DeviceUtils {
    /**
     * A null value in these caches means not looked up yet; any non-null value, an empty string
     * included, is returned as is from then on.
     */
    private static String serial;
    private static String imei;
    private static String buildMask;
    private static String model;
    private static String androidId;
    private static Boolean flyme;

    public static String getSerial() {
        if (serial == null) {
            try {
                // From API 26 the serial comes from Build.getSerial(), which needs a phone-state
                // permission and throws SecurityException without it; the catch turns that into an
                // empty serial.
                if (Build.VERSION.SDK_INT >= 26) {
                    serial = Build.getSerial();
                } else {
                    serial = Build.SERIAL;
                }
            } catch (Exception e) {
                serial = "";
            }
        }
        return serial;
    }

    public static String getImei() {
        if (imei == null) {
            // The vendor telephony class is tried first; only a null result from that reflective
            // call leads to the standard TelephonyManager path.
            Object object = ReflectHelper.forName("android.telephony.MzTelephonyManager").invokeMethod("getDeviceId");
            if (object != null) {
                imei = object.toString();
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) NewsFullManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    try {
                        // The call is chosen by API level: getImei(0) from 26, getDeviceId(0) from
                        // 23, and the no-argument getDeviceId() before that, with slot 0 asked for
                        // in both slot-aware calls.
                        if (Build.VERSION.SDK_INT >= 26) {
                            imei = telephonyManager.getImei(0);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            imei = telephonyManager.getDeviceId(0);
                        } else {
                            imei = telephonyManager.getDeviceId();
                        }
                    } catch (Exception e) {
                        imei = "";
                    }
                } else {
                    imei = "";
                }
            }
        }
        return imei;
    }

    public static String getDeviceSignature() {
        // Example: with no IMEI and no serial the plain text is "imei=&sn="; a null result from
        // encrypt goes through nullToEmpty.
        return UrlUtils.nullToEmpty(EncryptUtils.encrypt("imei=" + getImei() + "&sn=" + getSerial()));
    }

    public static String getBuildMask() {
        if (buildMask == null) {
            buildMask = UrlUtils.firstNotEmpty(getSystemProperty("ro.build.mask.id"), Build.DISPLAY);
        }
        return buildMask;
    }

    private static String getSystemProperty(String param) {
        ReflectHelper reflectHelper = ReflectHelper.forName("android.os.SystemProperties");
        // Calls SystemProperties.get(String) reflectively, with the property name as the single
        // String argument.
        return (String) reflectHelper.call("get", String.class, param);
    }

    public static String getModel() {
        // The vendor model field is read only on a Flyme ROM; elsewhere Build.MODEL is used.
        if (model == null) {
            String mzModel = isFlymeRom() ? (String) ReflectHelper.forName("android.os.BuildExt").getField("MZ_MODEL") : null;
            // A vendor value of "unknown", in any letter case, is treated like a missing one and
            // replaced by Build.MODEL.
            if (TextUtils.isEmpty(mzModel) || mzModel.equalsIgnoreCase("unknown")) {
                mzModel = Build.MODEL;
            }
            model = UrlUtils.nullToEmpty(mzModel);
        }
        return model;
    }

    public static boolean isFlymeRom() {
        if (flyme == null) {
            Object object = ReflectHelper.forName("android.os.BuildExt").invokeMethod("isFlymeRom");
            // A null reflective result counts as false, and the answer is kept in the Boolean so
            // the reflection runs once.
            flyme = object != null && (Boolean) object;
        }
        return flyme;
    }

    public static String getIpAddress(Context context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Without an available network the result is an empty string; on Wi-Fi the address
            // comes from WifiInfo, otherwise from the interface scan.
            return NetworkUtils.isWifi(context) ? getWifiIpAddress(context) : getGprsIpAddress();
        }
        return "";
    }

    public static String getGprsIpAddress() {
        String address = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // Returns the first non-loopback address of any interface in enumeration order, which
            // may be an IPv6 address; null comes back when none is found or when an exception,
            // logged here, occurs.
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        address = inetAddress.getHostAddress();
                        return address;
                    }
                }
            }
        } catch (Exception ex) {
            NewsLog.logError("getGprsIpAddress", ex.toString());
        }
        return address;
    }

    public static String getWifiIpAddress(Context context) {
        String address = "";
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                address = formatIpAddress(info.getIpAddress());
            }
        }
        return address;
    }

    public static String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF)
                + "." + ((ipAddress >> 24) & 0xFF);
    }

    public static String getAndroidId() {
        if (androidId == null) {
            Context context = NewsFullManager.getInstance().getContext();
            // An exception is only logged and leaves the field null, so the lookup runs again on
            // the next call; the return passes through nullToEmpty.
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
                NewsLog.logWarn("NewsDeviceUtils", "getOpenUDID " + ex);
            }
        }
        return UrlUtils.nullToEmpty(androidId);
    }
}
