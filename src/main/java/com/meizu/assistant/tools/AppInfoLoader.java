/*
 * Resolves an installed package's APK path through a platform class reached by reflection, then
 * reads the label and icon directly from that APK's resources and keeps the result in a small
 * static cache. getAppInfo is the entry point: it checks the cache, falls back to loadAppInfo
 * (which calls getSystemAppPath), and stores only non-null results. The reflected manager instance
 * and its method are held in static fields and reused across calls.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public class AppInfoLoader {
    /**
     * Holds at most six entries, each counting one toward the limit, and evicts the least recently
     * used entry first.
     */
    private static final LruCache<String, AppInfo> appInfoCache = new LruCache<>(6);
    private static Object flymePackageManager = null;
    private static final ConcurrentHashMap<String, Method> systemAppPathMethodCache = new ConcurrentHashMap<>();

    /**
     * Resolves the class and its getSystemAppPath method once and caches the method; the manager
     * instance is created on the first lookup and reused afterwards. Any listed reflection
     * failure, including a result that is not a String, gives null.
     */
    private static String getSystemAppPath(Context context, String pkgName) {
        Method method = systemAppPathMethodCache.get("getSystemAppPath");
        try {
            if (method == null) {
                Class<?> cls = Class.forName("android.content.pm.FlymePackageManager");
                if (flymePackageManager == null) {
                    flymePackageManager = cls.getMethod("getInstance", new Class[]{Context.class}).invoke(cls, new Object[]{context});
                }
                method = cls.getMethod("getSystemAppPath", new Class[]{String.class});
                systemAppPathMethodCache.put("getSystemAppPath", method);
            }
            return (String) method.invoke(flymePackageManager, new Object[]{pkgName});
        } catch (ClassCastException | ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class AppInfo {
        private Drawable icon;
        private String label;
        private String apkPath;

        private AppInfo(String label, Drawable icon, String apkPath) {
            this.label = label;
            this.icon = icon;
            this.apkPath = apkPath;
        }

        public String getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getApkPath() {
            return apkPath;
        }
    }

    /**
     * Builds a separate AssetManager pointed at the APK, so the label and icon resource IDs are
     * resolved against that package's own resources rather than this app's. Any exception along
     * the way is logged and yields null.
     */
    private static AppInfo loadAppInfo(String packageName, Context context) {
        try {
            String systemAppPath = getSystemAppPath(context, packageName);
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(systemAppPath, 0);
            // load label and icon from the APK's own resources
            AssetManager assetManager = AssetManager.class.newInstance();
            AssetManager.class.getDeclaredMethod("addAssetPath", new Class[]{String.class}).invoke(assetManager, new Object[]{systemAppPath});
            Resources res = context.getResources();
            // Reuses this app's display metrics and configuration so the icon density and label
            // locale match the current device settings.
            Resources resources2 = new Resources(assetManager, res.getDisplayMetrics(), res.getConfiguration());
            AppInfo appInfo = new AppInfo(resources2.getString(packageInfo.applicationInfo.labelRes), resources2.getDrawable(packageInfo.applicationInfo.icon, context.getTheme()), systemAppPath);
            return appInfo;
        } catch (Exception e) {
            Log.w("RestoreMzAppManager", "getAppIconAndLabel exception", e);
            return null;
        }
    }

    /**
     * Failed loads are not cached, so a package whose info cannot be read is retried on every
     * call.
     */
    public static AppInfo getAppInfo(Context context, String packageName) {
        AppInfo appInfo = appInfoCache.get(packageName);
        if (appInfo == null) {
            appInfo = loadAppInfo(packageName, context);
            if (appInfo != null) {
                appInfoCache.put(packageName, appInfo);
            }
        }
        return appInfo;
    }
}
