/*
 * Probes device capabilities and build identity from system properties and by reflection on
 * platform classes, storing the answers in static fields when the class loads. Each reflection
 * probe catches any exception and answers false. Only isSupportGlobalCollection probes again on
 * every call.
 */
package com.meizu.assistant.tools;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class MzFeatures {
    private static final String TAG = "MzFeatures";

    /**
     * True only when the platform reports app-restore support and the SDK level is 27 (O_MR1) or
     * lower.
     */
    public static final boolean restoreAppSupported = isSupportRestoreApp() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1;

    public static final boolean hardwareMainKeys = hasHardwareMainKeys();

    public static final String model = getModel();

    public static final boolean liteMode = isFlymeLite();

    public static final boolean hapticMotor = hasHapticMotor();

    /**
     * The version checks below compare the whole property text, so a value such as "8.0" matches
     * neither.
     */
    public static final String flymeVersion = getSystemProperty("ro.build.flyme.version");
    public static final boolean isFlyme8 = TextUtils.equals("8", flymeVersion);
    public static final boolean isFlyme7 = TextUtils.equals("7", flymeVersion);
    public static final boolean noFlymeVersion = TextUtils.isEmpty(flymeVersion);

    public static final boolean shopDemo = getBuildExtBoolean("IS_SHOPDEMO");

    /**
     * Static fields initialise in declaration order, so these reads must stay above the flags that
     * use them. Placed below those flags, they would still be null when read, and every match
     * would be false.
     */
    private static final String customizeIsp = getSystemProperty("ro.customize.isp");
    private static final String vendorCustomizeIsp = getSystemProperty("ro.vendor.customize.isp");

    private static final Boolean isChinaMobile = "chinamobile".equals(customizeIsp) || "chinamobile".equals(vendorCustomizeIsp);
    private static final boolean isChinaMobileC = "chinamobile_c".equals(customizeIsp) || "chinamobile_c".equals(vendorCustomizeIsp);
    private static final boolean isChinaMobileF = "chinamobile_f".equals(customizeIsp) || "chinamobile_f".equals(vendorCustomizeIsp);

    private static final Boolean chinaMobileTest = "true".equals(getSystemProperty("ro.chinamobile.test"));

    /**
     * Set when the test property is "true" or when either customization property names one of
     * three operator variants.
     */
    private static final boolean chinaMobileFeature = chinaMobileTest || isChinaMobile || isChinaMobileC || isChinaMobileF;

    public static boolean isChinaMobileSupported() {
        // Requires both the operator flag and API level 29 or higher.
        return chinaMobileFeature && isAndroid10OrLater();
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= 29;
    }


    public static boolean isSupportGlobalCollection() {
        boolean supportGlobalCollection = false;
        try {
            // getLong(null) reads a static field, and a missing class or field lands in the catch,
            // leaving the result false. Versions from 190415 upward count as supported.
            long pickFWVersion = ReflectUtils.getDeclaredField("com.meizu.internal.picker.ContentCapture", "PICK_FW_VERSION")
                    .getLong(null);
            if (pickFWVersion >= 190415L) {
                supportGlobalCollection = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "isSupportGlobalCollection exception:" + e.getMessage());
        }
        Log.d(TAG, "supportGlobalCollection:" + supportGlobalCollection);
        return supportGlobalCollection;
    }

    private static String getSystemProperty(String key) {
        return SystemPropertiesUtils.getSystemProperty(key);
    }

    private static String getModel() {
        String flymeModel = getSystemProperty("ro.product.flyme.model");
        // Falls back to the standard model property when the vendor-specific one is empty or
        // absent.
        return TextUtils.isEmpty(flymeModel) ? getSystemProperty("ro.product.model") : flymeModel;
    }

    private static boolean isSupportRestoreApp() {
        boolean supportRestoreApp = false;
        try {
            supportRestoreApp = ReflectUtils.getField("flyme.config.FlymeFeature",
                    "SYSTEM_APP_UNINSTALL").getBoolean(null);
        } catch (Exception e) {
            Log.w(TAG, "isSupportRestoreApp exception:" + e.getMessage());
        }
        Log.i(TAG, "isSupportRestoreApp:" + supportRestoreApp);
        return supportRestoreApp;
    }

    private static boolean hasHardwareMainKeys() {
        boolean hardwareMainKeys = false;
        try {
            hardwareMainKeys = ReflectUtils.getField("flyme.config.FlymeFeature",
                    "SHELL_FINGERPRINT_KEY").getBoolean(null);
        } catch (Exception e) {
            Log.w(TAG, "hasHardwareMainKeys exception:" + e.getMessage());
        }
        Log.d(TAG, "hasHardwareMainKey:" + hardwareMainKeys);
        return hardwareMainKeys;
    }

    private static boolean isFlymeLite() {
        final String keyFlymeMode = "persist.sys.flymelite";
        // Matches "1" ignoring case; any other value, or a missing property, means off.
        return "1".equalsIgnoreCase(getSystemProperty(keyFlymeMode));
    }

    private static boolean hasHapticMotor() {
        boolean hapticMotor = false;
        try {
            Class<?> flymeFeatureClass = Class.forName("flyme.config.FlymeFeature");
            // Unlike the other probes, a failure here is not logged, and the answer is simply
            // false.
            hapticMotor = flymeFeatureClass.getDeclaredField("SHELL_HAPTICFEEDBACK_MOTOR")
                    .getBoolean(null);
        } catch (Exception e) {
        }
        return hapticMotor;
    }

    /**
     * 获取BuildExt中的静态Boolean常量，有Exception时默认返回false
     */
    private static boolean getBuildExtBoolean(String fieldName) {
        boolean isShopDemo = false;
        try {
            //noinspection ConstantConditions
            isShopDemo = (boolean) ReflectUtils.getField("android.os.BuildExt", fieldName)
                    .get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShopDemo;
    }
}
