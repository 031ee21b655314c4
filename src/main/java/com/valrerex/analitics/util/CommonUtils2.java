/*
 * Static holder for state the SDK shares across classes (application context, user and session
 * values, clock offsets), plus small device lookups. The helpers that take no Context read
 * appContext, so it must be set before ensureSession, the no-argument getAppVersion, getPromotion
 * or getPreloadedChannelId run. Device ids are kept in the "deviceConfigure" preferences and
 * channel values in "commonConfigure".
 */
package com.valrerex.analitics.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The SDK's shared state (context, user, session, clock offsets) and device helpers.
 */
public class CommonUtils2 {

    public static Context appContext;
    public static boolean initialized;

    public static String imei;
    /**
     * userId, account and accountType start as empty strings, while loginName, loginType and
     * sessionId start as null.
     */
    public static String userId = "";
    public static String account = "";
    public static String accountType = "";
    public static String loginName;
    public static String loginType;
    public static String sessionId;
    public static String picIp;
    public static String lastClientInfo;

    /** Server time minus device time. */
    public static long timeDiff;
    /** Shift of the device clock, measured when the user changes the time. */
    public static long timeOffset;

    /**
     * Makes a session id when there is none yet.
     */
    public static void ensureSession() {
        // A new id is the stored device uuid followed by the current time in milliseconds, for
        // example 32 hex characters plus 13 digits. An existing non-empty id is kept for the life
        // of the process.
        if (sessionId == null || sessionId.length() == 0) {
            sessionId = getUuid(appContext) + System.currentTimeMillis();
        }
        // The preference default is an empty string, so after the first call imei is never null
        // and is never read from storage again.
        if (imei == null) {
            imei = appContext.getSharedPreferences("deviceConfigure", Context.MODE_PRIVATE).getString("imei", "");
        }
    }

    /**
     * A device id made once and kept in the preferences.
     */
    public static String getUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("deviceConfigure", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (uuid.length() == 0) {
            // A random UUID with its dashes removed is 32 hex characters. commit writes it
            // synchronously, so later calls and later runs get the same id.
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static String getUdid(Context context) {
        // Returns the same value as getUuid, so the udid and the session id prefix share one
        // stored id.
        return getUuid(context);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getAppVersion() {
        return getAppVersion(appContext);
    }

    public static String getAppVersion(Context context) {
        try {
            // Falls back to an empty string only when the package is not found; the versionName
            // read here can itself be null if none is declared.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPromotion() {
        return appContext.getSharedPreferences("commonConfigure", Context.MODE_PRIVATE).getString("promotion", "");
    }

    public static String getPreloadedChannelId() {
        return appContext.getSharedPreferences("commonConfigure", Context.MODE_PRIVATE).getString("preloadedChannelId", "");
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also false when the notification service is unavailable.
        return nm != null && nm.areNotificationsEnabled();
    }

    /**
     * The key under which a fork address's events are cached and routed.
     */
    public static String generateForkKey(String addr) {
        // Hashing turns any address into a 32-character hex key, and the same address always gives
        // the same key.
        return md5(addr);
    }

    public static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff maps the signed byte to 0–255, so each byte yields exactly two
                // lowercase hex digits: -1 becomes 255, which prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure returns an empty string rather than throwing.
            return "";
        }
    }
}
