/*
 * Reads telephony, SIM and network details for a two-slot device, mostly through ReflectUtils
 * because many of the calls are hidden platform APIs whose names and signatures vary with the SDK
 * level. Slot numbers 0 and 1 are turned into subscription IDs by getSubId, and those IDs feed the
 * per-subscription queries for IMSI, SIM state, radio state and line number. Most reflected calls
 * catch their failures and map them to fallback values such as -1, 0, empty strings, false or
 * null, so callers must check results rather than expect exceptions. The telephony manager, device
 * ID, MAC address and Android ID are cached in static fields after their first read.
 */
package com.meizu.assistant.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class PhoneUtils {
    public static final Uri netContactSceneInfoUri = Uri.parse("content://com.meizu.netcontactservice.sceneinfo.provider");
    public static final int invalidSimSlotIndex;
    public static final int invalidSubscriptionId;
    public static final String[] resultColumns = {"result_imsi", "result_phone"};
    public static final Uri sceneInfoUri = Uri.parse("content://com.meizu.sceneinfo.provider.directory");
    private static String androidId;
    private static String deviceId;
    private static String macAddress;
    private static TelephonyManager telephonyManager;

    static {
        // Reads the platform's invalid-ID constants reflectively and falls back to -1 for each one
        // that cannot be read; these values later mark "no subscription" and "no slot".
        int subscriptionId = -1;
        try {
            subscriptionId = ReflectUtils.getField("android.telephony.SubscriptionManager", "INVALID_SUBSCRIPTION_ID").getInt(null);
        } catch (Exception unused) {
        }
        invalidSubscriptionId = subscriptionId;
        int slotIndex = -1;
        try {
            slotIndex = ReflectUtils.getField("android.telephony.SubscriptionManager", "INVALID_SIM_SLOT_INDEX").getInt(null);
        } catch (Exception unused2) {
        }
        invalidSimSlotIndex = slotIndex;
    }

    /**
     * Caches the first TelephonyManager obtained, so later calls ignore the context they pass.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService("phone");
        }
        return telephonyManager;
    }

    /**
     * Asks the hidden SubscriptionManager.getSubId for the subscriptions in a slot and keeps only
     * the first; a null or empty array, or any reflection failure, gives -1.
     */
    public static int getSubId(int slot) {
        try {
            int[] subIds = (int[]) ReflectUtils.getMethod("android.telephony.SubscriptionManager", "getSubId", Integer.TYPE).invoke(null, slot);
            if (subIds != null && subIds.length > 0) {
                return subIds[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Above SDK 25 the hidden method is named getSlotIndex, otherwise getSlotId. On failure it
     * returns 0, the same value as the first slot.
     */
    public static int getSlotIndex(int subId) {
        try {
            if (Build.VERSION.SDK_INT > 25) {
                return ((Integer) ReflectUtils.invokeStaticMethod("android.telephony.SubscriptionManager", Integer.valueOf(subId), "getSlotIndex", Integer.TYPE)).intValue();
            }
            return ((Integer) ReflectUtils.invokeStaticMethod("android.telephony.SubscriptionManager", Integer.valueOf(subId), "getSlotId", Integer.TYPE)).intValue();
        } catch (Exception e) {
            Log.w("AssistantPhoneUtil", "getSlotId :" + e.getMessage());
            return 0;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService("phone");
        return manager != null ? manager.getSubscriberId() : "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String cached = deviceId;
        if (cached != null) {
            return cached;
        }
        try {
            deviceId = (String) ReflectUtils.getMethod("android.telephony.MzTelephonyManager", "getDeviceId", new Class[0]).invoke(null, new Object[0]);
        } catch (Exception unused) {
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        }
        return deviceId;
    }

    /**
     * A subscription ID equal to the platform's invalid constant returns an empty string without a
     * lookup; reflection failures also give an empty string.
     */
    public static String getSubscriberIdForSubId(Context context, int subId) {
        if (invalidSubscriptionId == subId) {
            return "";
        }
        try {
            return (String) ReflectUtils.invokeMethod(getTelephonyManager(context), Integer.valueOf(subId), "getSubscriberId", Integer.TYPE);
        } catch (Exception unused) {
            return "";
        }
    }

    public static String getSubscriberIdBySlot(Context context, int slot) {
        return getSubscriberIdForSubId(context, getSubId(slot));
    }

    /**
     * Checks slot 0 and then slot 1; a slot with an empty IMSI never matches, so a null or empty
     * argument always yields invalidSimSlotIndex. For example, if only slot 1 reports the same
     * IMSI as the argument, the result is 1.
     */
    public static int getSimSlotForImsi(Context context, String imsi) {
        String subscriberIdBySlot = getSubscriberIdBySlot(context, 0);
        if (!TextUtils.isEmpty(subscriberIdBySlot) && TextUtils.equals(subscriberIdBySlot, imsi)) {
            return 0;
        }
        String subscriberIdBySlot2 = getSubscriberIdBySlot(context, 1);
        if (!TextUtils.isEmpty(subscriberIdBySlot2) && TextUtils.equals(subscriberIdBySlot2, imsi)) {
            return 1;
        }
        return invalidSimSlotIndex;
    }

    /**
     * Calls the hidden per-subscription overload getSimSerialNumber(int) and returns null if it is
     * missing or fails.
     */
    public static String getSimSerialNumber(Context context, int subId) {
        TelephonyManager sTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method method = ReflectUtils.getMethod(TelephonyManager.class, "getSimSerialNumber", Integer.TYPE);
            return (String)method.invoke(sTelephonyManager, subId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On failure it returns 0, which never equals the ready state that isSimAvailable checks for.
     */
    public static int getSimState(Context context, int slot) {
        try {
            return ((Integer) ReflectUtils.invokeMethod(getTelephonyManager(context), Integer.valueOf(slot), "getSimState", Integer.TYPE)).intValue();
        } catch (Exception e) {
            Log.w("AssistantPhoneUtil", "", e);
            return 0;
        }
    }

    /**
     * Below SDK 22, or when the reflected call fails, it returns 0.
     */
    public static int getDefaultDataPhoneId(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 22) {
                return ((Integer) ReflectUtils.invokeMethod((SubscriptionManager) context.getSystemService("telephony_subscription_service"), "getDefaultDataPhoneId")).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the internal telephony interface object, or null when the hidden accessor cannot be
     * called.
     */
    private static Object getITelephony(Context context) {
        try {
            return ReflectUtils.invokeMethod(getTelephonyManager(context), "getITelephony");
        } catch (NoSuchMethodException | IllegalArgumentException unused) {
            return null;
        }
    }

    /**
     * Above SDK 22 the hidden isRadioOnForSubscriber takes the subscription ID and the caller's
     * package name; on older levels it takes only the ID. A missing interface or a failed call
     * gives false.
     */
    public static boolean isRadioOnForSubscriber(Context context, int subId, String packageName) {
        try {
            Object iTelephony = getITelephony(context);
            if (Build.VERSION.SDK_INT > 22) {
                if (iTelephony != null) {
                    return ((Boolean) ReflectUtils.invokeMethod(iTelephony, new Object[]{Integer.valueOf(subId), packageName}, "isRadioOnForSubscriber", Integer.TYPE, String.class)).booleanValue();
                }
            } else if (iTelephony != null) {
                return ((Boolean) ReflectUtils.invokeMethod(iTelephony, Integer.valueOf(subId), "isRadioOnForSubscriber", Integer.TYPE)).booleanValue();
            }
        } catch (NoSuchMethodException | IllegalArgumentException unused) {
            Log.w("AssistantPhoneUtil", "isRadioOnForSubscriber exception");
        }
        return false;
    }

    /**
     * A slot counts as available only when its radio is on, its SIM state is ready and the
     * external-SIM property for that slot is not set. For example, radio on, state 5 and property
     * "0" give true, while the same with property "1" gives false.
     */
    public static boolean isSimAvailable(Context context, int slot) {
        boolean available = false;
        try {
            available = isRadioOnForSubscriber(context, getSubId(slot), context.getPackageName());
            // 5 is TelephonyManager.SIM_STATE_READY; the SIM state is queried in any case
            available = getSimState(context, slot) == 5 & available;
        } catch (Exception e) {
            Log.w("AssistantPhoneUtil", "isSIMAvailable", e);
        }
        return (!available || isExternalSimEnabled(slot)) ? false : true;
    }

    /**
     * Defaults the property to "0", so only an explicit "1" counts as enabled.
     */
    public static boolean isExternalSimEnabled(int phoneId) {
        return "1".equals(getTelephonyProperty(phoneId, "gsm.external.sim.enabled", "0"));
    }

    /**
     * Calls the hidden static TelephonyManager.getTelephonyProperty(int, String, String);
     * ReflectUtils turns every failure into IllegalArgumentException, which is caught here so the
     * default is returned.
     */
    public static String getTelephonyProperty(int phoneId, String property, String defaultValue) {
        try {
            return (String) ReflectUtils.invokeStaticMethod("android.telephony.TelephonyManager", new Object[]{Integer.valueOf(phoneId), property, defaultValue}, "getTelephonyProperty", Integer.TYPE, String.class, String.class);
        } catch (NoSuchMethodException | IllegalArgumentException unused) {
            Log.w("AssistantPhoneUtil", "getTelephonyProperty exception");
            return defaultValue;
        }
    }

    /**
     * Checks slots 0 and 1 separately, so the result is 0, 1 or 2.
     */
    public static int getActiveSimCount(Context context) {
        int count = 0;
        if (isSimAvailable(context, 0)) {
            count = 1;
        }
        return isSimAvailable(context, 1) ? count + 1 : count;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        if (macAddress == null) {
            macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        }
        return macAddress;
    }

    @SuppressLint({"HardwareIds"})
    public static String getAndroidId(Context context) {
        if (androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        return androidId;
    }

    @SuppressLint({"MissingPermission"})
    public static String getIpAddress(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return null;
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            try {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress nextElement = inetAddresses.nextElement();
                        if (!nextElement.isLoopbackAddress() && (nextElement instanceof Inet4Address)) {
                            return nextElement.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return intToIpString(((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getIpAddress());
        }
        return null;
    }

    public static String intToIpString(int ip) {
        return (ip & 255) + "." + ((ip >> 8) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 24) & 255);
    }

    /**
     * Prefers the SIM's line number and falls back to querying the scene-info provider with the
     * slot's IMSI when getLine1Number returns an empty string, which it also does for numbers that
     * fail validation.
     */
    public static String getPhoneNumber(Context context, int slot) {
        String phoneNumber = getLine1Number(context, slot);
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = getPhoneNumberFromSceneInfo(context, slot);
        }
        Log.d("AssistantPhoneUtil", "phoneNumber:" + phoneNumber);
        return phoneNumber;
    }

    private static String getPhoneNumberFromSceneInfo(Context context, int slot) {
        return queryPhoneFromSceneInfo(context, getSubscriberIdBySlot(context, slot), sceneInfoUri);
    }

    /**
     * Builds the query URI by appending a phone_query path and the imsi and source parameters to
     * the given base. Returns an empty string when the cursor is null or empty or the query
     * throws, and the cursor is closed in every case.
     */
    private static String queryPhoneFromSceneInfo(Context context, String imsi, Uri sceneInfoUri) {
        String ret = "";
        Uri uri = sceneInfoUri.buildUpon().appendPath("phone_query").appendQueryParameter("imsi", imsi).appendQueryParameter("source", "com.meizu.assistant").build();
        AssistantLog.debug("AssistantPhoneUtil", "uri:" + uri);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // the phone number is in the second column of the first row
            if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                ret = cursor.getString(1);
            }
        } catch (Exception e) {
            Log.w("AssistantPhoneUtil", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Collects the validated line numbers of slots 0 and 1, skipping empty and duplicate values,
     * so the list holds at most two entries; unlike getPhoneNumber it never consults the
     * scene-info provider.
     */
    public static List<String> getPhoneNumbers(Context context) {
        List<String> phoneNumbers = new ArrayList<>(2);
        for (int slot = 0; slot <= 1; slot++) {
            String phoneNumber = getLine1Number(context, slot);
            if (!TextUtils.isEmpty(phoneNumber) && !phoneNumbers.contains(phoneNumber)) {
                phoneNumbers.add(phoneNumber);
            }
        }
        return phoneNumbers;
    }

    /**
     * Above SDK 23 the hidden per-subscription method is getLine1Number(int); on earlier levels it
     * is getLine1NumberForSubscriber(int). Failures leave the number empty.
     */
    public static String getLine1Number(Context context, int slot) {
        Object invokeMethod;
        TelephonyManager manager = getTelephonyManager(context);
        String number = "";
        try {
            int subId = getSubId(slot);
            if (Build.VERSION.SDK_INT > 23) {
                invokeMethod = ReflectUtils.invokeMethod(manager, Integer.valueOf(subId), "getLine1Number", Integer.TYPE);
            } else {
                invokeMethod = ReflectUtils.invokeMethod(manager, Integer.valueOf(subId), "getLine1NumberForSubscriber", Integer.TYPE);
            }
            number = (String) invokeMethod;
        } catch (Exception e) {
            Log.w("AssistantPhoneUtil", "getLine1Number exception", e);
        }
        if (!TextUtils.isEmpty(number)) {
            // Strips a leading +86 or 86 before validation. For example, " +8613900001111" trims
            // to "+8613900001111", loses "+86" and returns "13900001111"; anything that then fails
            // isValidPhoneNumber gives an empty string.
            String trimmed = number.trim();
            if (trimmed.startsWith("+86")) {
                trimmed = trimmed.substring("+86".length());
            } else if (trimmed.startsWith("86")) {
                trimmed = trimmed.substring("86".length());
            }
            if (isValidPhoneNumber(trimmed)) {
                return trimmed;
            }
        }
        return "";
    }

    /**
     * Accepts exactly 11 digits starting with 1.
     */
    private static boolean isValidPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        return number.matches("^1[0-9]{10}$");
    }
}
