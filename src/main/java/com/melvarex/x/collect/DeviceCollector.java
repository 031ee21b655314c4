/*
 * Gathers device, identity, telephony, app and network details into one CollectResult, choosing on
 * each call which groups to read from the switches in its CollectConfig. The constructor picks a
 * cell data provider by API level. collect then runs each enabled group in a fixed order, passing
 * cell and list work to that provider and reading the rest through TelephonyManager, Settings,
 * PackageManager and NetworkInterface. Most helpers catch their own exceptions and return null,
 * "0" or an empty string instead of throwing, so one failing group does not stop the others.
 */
package com.melvarex.x.collect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvarex.x.collect.model.AppInfo;
import com.melvarex.x.collect.model.BaseStation;
import com.melvarex.x.collect.model.DeviceInfo;
import com.melvarex.x.collect.model.IdInfo;
import com.melvarex.cellinfo.BaseStationCollector;
import com.melvarex.x.collect.provider.impl.InfoProviderApi17;
import com.melvarex.x.collect.provider.impl.InfoProviderApi18;
import com.melvarex.x.collect.provider.impl.InfoProviderApi24;
import com.melvarex.x.collect.provider.impl.InfoProviderBase;
import com.melvarex.x.collect.util.CollectErrorListener;
import com.melvarex.x.collect.util.PermissionUtil;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 收集器
 */
@SuppressWarnings("all")
public class DeviceCollector {
    private Context context;
    private CollectErrorListener logger;
    private CollectResult result;
    private BaseStationCollector infoProvider;
    private CollectConfig config;

    DeviceCollector(Context context, CollectConfig config) {
        this.context = context;
        this.config = config;
        // Checks run from the newest level down, so a device on API 24 or higher takes the first
        // branch even though it also meets the lower thresholds.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            infoProvider = new InfoProviderApi24();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            infoProvider = new InfoProviderApi18();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            infoProvider = new InfoProviderApi17();
        } else {
            infoProvider = new InfoProviderBase();
        }
    }

    /**
     * Copies label, package name, versions, install time and update time from one PackageInfo into
     * an AppInfo; the two flags are only ever set to true, never explicitly to false.
     */
    private static AppInfo buildAppInfo(PackageInfo pi, final PackageManager pm) {
        AppInfo appInfo = new AppInfo();
        String label = getAppLabel(pi, pm);
        appInfo.setLabel(label);
        appInfo.setPackageName(pi.packageName);
        appInfo.setVersionCode(pi.versionCode);
        appInfo.setVersionName(pi.versionName);
        appInfo.setFirstInstallTime(pi.firstInstallTime);
        appInfo.setLastUpdateTime(pi.lastUpdateTime);
        // FLAG_SYSTEM is bit 0, so the masked value is either 0 or exactly 1.
        if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
            appInfo.setSystemApp(true);
        }
        // FLAG_EXTERNAL_STORAGE is bit 18, whose value is 262144, so this is true only when that
        // bit is set.
        if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 262144) {
            appInfo.setExternalStorage(true);
        }

        // ApplicationInfo.minSdkVersion exists only from API 24, so older devices leave it unset.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            appInfo.setMinSdkVersion(pi.applicationInfo.minSdkVersion);
        }
        return appInfo;
    }

    /**
     * Without READ_PHONE_STATE, IMEI and IMSI come back null and operator type comes back "0",
     * while Android ID, OS version and model are still read.
     */
    private DeviceInfo buildDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setImei(getImei(context));
        deviceInfo.setImsi(getImsi(context));
        deviceInfo.setAndroidId(getAndroidId(context));
        deviceInfo.setOperatorType(getOperatorType(context));
        deviceInfo.setOsVersion(getOsVersion());
        deviceInfo.setDeviceModel(getDeviceModel());
        return deviceInfo;
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Resolves the label resource through the package's own resources; a failed lookup or null
     * text gives an empty string rather than null.
     */
    private static String getAppLabel(PackageInfo pi, PackageManager pm) {
        ApplicationInfo applicationInfo = pi.applicationInfo;
        CharSequence label = null;
        try {
            label = pm.getText(pi.packageName, pi.applicationInfo.labelRes, applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label != null ? label.toString() : "";
    }

    private static String getDeviceModel() {
        try {
            return Build.BRAND + " " + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getOperatorType(Context context) {
        String operatorType;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = null;

            if (PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                imsi = telephonyManager.getSubscriberId();
            } else {
                if (logger != null) {
                    logger.onError("PHONECOLLECT_1", "Need Manifest.permission.READ_PHONE_STATE", Manifest.permission.READ_PHONE_STATE);
                }
            }

            // No permission, a null ID or an empty ID all end here with "0".
            if (TextUtils.isEmpty(imsi)) {
                return "0";
            }

            // An ID shorter than five characters throws here, and the catch below turns that into
            // "0".
            String mNetworkOperator = imsi.substring(0, 5);
            switch (mNetworkOperator) {
                case "46000":
                case "46002":
                case "46007":
                    operatorType = "1";
                    break;
                case "46001":
                    operatorType = "2";
                    break;
                case "46003":
                case "46005":
                    operatorType = "3";
                    break;
                default:
                    operatorType = "0";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            operatorType = "0";
        }

        return operatorType;
    }

    /**
     * Reads the hardware address of the interface named wlan0, compared ignoring case, and formats
     * each byte as two uppercase hex digits joined by colons; bytes 0x0A and 0xFF give "0A:FF".
     * Returns null when no such interface exists, when it has no address, or when enumeration
     * fails.
     */
    private String getMacAddress() {
        try {
            List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nis) {
                if (!ni.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = ni.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                // Every byte adds a trailing colon, so the last one is dropped; the check keeps an
                // empty address from underflowing the index.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取已安装的app信息
     * <p>获取包信息、Label、包名、升级时间、更新时间、版本名称和版本号</p>
     *
     * @return List of app info
     */
    private List getInstalledApps(Context context) {
        // Returns an empty list when the package manager reports nothing, and null only when the
        // query or building an AppInfo throws.
        try {
            PackageManager pm = context.getPackageManager();
            List packageInfoAll = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            List result = new ArrayList();
            if (packageInfoAll != null && !packageInfoAll.isEmpty()) {
                Iterator iterator = packageInfoAll.iterator();

                while (iterator.hasNext()) {
                    PackageInfo pi = (PackageInfo) iterator.next();
                    result.add(buildAppInfo(pi, pm));
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    private String getImei(Context context) {
        // Returns the device ID only when READ_PHONE_STATE is granted; without it the listener, if
        // one is set, is told and null comes back.
        try {
            if (PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getDeviceId();
            } else {
                if (logger != null) {
                    logger.onError("PHONECOLLECT_1", "Get BaseStation need Manifest.permission.READ_PHONE_STATE", Manifest.permission.READ_PHONE_STATE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @SuppressLint("MissingPermission")
    private String getImsi(Context context) {
        // Same permission rule as getImei, but nothing is reported to the listener; a call that
        // throws also gives null.
        if (PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String subscriberId = telephonyManager.getSubscriberId();
                return subscriberId;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private String getAndroidId(Context context) {
        try {
            String androidId;
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 采集信息
     * <b>同步线程</b>
     *
     * @return CollectResult
     */
    @SuppressLint("MissingPermission")
    public synchronized CollectResult collect() {
        // The result object is created once and reused, so each call returns the same instance,
        // and groups switched off keep the values stored by earlier calls.
        if (result == null) {
            result = new CollectResult();
        }

        Context _c = context;

        if (config.collectIdentity) {
            IdInfo idInfo = collectIdentity(_c);
            result.setIdInfo(idInfo);
        }


        if (config.collectInstalledApps) {
            List installedApps = getInstalledApps(_c);
            result.setInstalledApps(installedApps);
        }

        // Provider and listener are copied to locals once, so both cell steps use the same pair.
        BaseStationCollector infoProvider = this.infoProvider;
        CollectErrorListener logger = this.logger;
        if (config.collectCellInfo) {
            BaseStation baseStation = infoProvider.collectBaseStation(_c, logger);
            result.setCellInfo(baseStation);
        }

        // The wifi list slot is filled from the provider's base station list, the same provider
        // the cell step uses.
        if (config.collectWifiList) {
            List wifiList = infoProvider.collectBaseStations(_c, logger);
            result.setWifiList(wifiList);
        }

        if (config.collectDeviceInfo) {
            DeviceInfo deviceInfo = buildDeviceInfo(_c);
            result.setDeviceInfo(deviceInfo);
        }

        if (config.collectMacAddress) {
            String macAddress = getMacAddress();
            result.setMacAddress(macAddress);
        }
        return result;
    }

    /**
     * 采集身份信息
     *
     * @param context Context
     * @return IdInfo
     */
    public IdInfo collectIdentity(Context context) {
        // Tries sources in order. A device ID that is non-empty and not all zeros gives type "1";
        // for example, "000000000000000" is rejected. Next, the MAC address gives "3", then the
        // Android ID gives "2". If all three are empty, the result is null.
        String id = getImei(context);
        String type = "1";
        if (!TextUtils.isEmpty(id) && !id.matches("^0+$")) {
            return new IdInfo(id, type);
        } else {
            id = getMacAddress();
            type = "3";
            if (!TextUtils.isEmpty(id)) {
                return new IdInfo(id, type);
            } else {
                id = getAndroidId(context);
                type = "2";
            }

            if (!TextUtils.isEmpty(id)) {
                return new IdInfo(id, type);
            }
        }
        return null;
    }
}
