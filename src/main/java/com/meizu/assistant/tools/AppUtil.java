/*
 * Static helpers that ask the platform package manager and activity manager about installed apps:
 * whether they exist, their version, label, icon, launcher activity, system status and running
 * state. Several lookups go through reflection into hidden platform APIs, and the resolved Method
 * objects and the package manager binder interface are cached in static fields so later calls skip
 * the lookup. Many failures are caught and logged, and the method then returns a neutral value
 * such as null, -1, an empty string or false instead of throwing. killAppTasks ends by killing the
 * calling process.
 */
package com.meizu.assistant.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.AppTask;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {
    private static long reservedLong;
    /**
     * Cached version name of the calling app, set by the first successful getVersionName(Context)
     * call; it stays null after a failed lookup, so the lookup is retried next time.
     */
    private static String versionName;
    /**
     * IPackageManager proxy built once by initPackageManagerService and used by the pre-API-24
     * path of isAppExistAsUser.
     */
    private static Object packageManagerService;
    /**
     * Hidden IPackageManager.getApplicationInfo(String, int, int), resolved once by
     * initGetApplicationInfo.
     */
    private static Method getApplicationInfoMethod;
    /**
     * Hidden PackageManager.getApplicationInfoAsUser(String, int, int), resolved lazily on first
     * use.
     */
    private static Method getApplicationInfoAsUserMethod;
    /**
     * Bit mask read by reflection from a hidden ApplicationInfo constant when the class loads; it
     * is -1 when that field cannot be read.
     */
    public static final int canUninstallFlag = getCanUninstallFlag();

    public static int getAssistantVersionCode(Context context) {
        return getAppVersionCode(context, "com.meizu.assistant");
    }

    public static String getVersionName(Context context) {
        if (versionName != null) {
            return versionName;
        }
        // This local shadows the static cache; on NameNotFoundException the empty string is
        // returned and nothing is cached.
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            AppUtil.versionName = versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getVersionName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static boolean isAppExist(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // Any exception leaves packageInfo null, so a missing package gives false rather than
            // an error.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 16384);
        } catch (Exception e) {
            Log.w("AppUtil", "isAppExist exception:" + e.getMessage());
        }
        return packageInfo != null;
    }

    public static int getAppVersionCode(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 16384);
        } catch (Exception e) {
            Log.w("AppUtil", e.getMessage() != null ? e.getMessage() : "");
        }
        // -1 marks a package that is not installed or could not be queried.
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    public static String getAppName(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Returns null, not an empty string, when the package is unknown.
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)));
        } catch (Exception e) {
            Log.d("AppUtil", "getAppName:" + e.getMessage());
        }
        return null;
    }

    public static List<ResolveInfo> getAllMapApps(Context context) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        // An empty geo: URI matches every activity that declares it can view geo locations; on
        // failure the empty list created above is returned.
        mapIntent.setData(Uri.parse("geo:"));
        List<ResolveInfo> mapApps = new ArrayList();
        try {
            mapApps = context.getPackageManager().queryIntentActivities(mapIntent, 65536);
        } catch (Exception e) {
            Log.w("AppUtil", "getAllMapAppOnDevice:" + e.getMessage());
        }
        return mapApps;
    }

    public static boolean isAppUnlocked(Context context, String pkgName) {
        boolean z = true;
        try {
            // The vendor access-control service and its isAppUnlocked method are reached
            // reflectively. A byte result of 0 gives false and any other value gives true. If the
            // service or method is missing or the call throws, the app is reported as unlocked.
            Object accessControlManager = context.getSystemService("access_control");
            Method method = ReflectUtils.getMethod("meizu.security.AccessControlManager", "isAppUnlocked", new Class[]{String.class});
            if (((Byte) method.invoke(accessControlManager, new Object[]{pkgName})).byteValue() == (byte) 0) {
                z = false;
            }
            return z;
        } catch (Exception e) {
            Log.w("AppUtil", "isAppUnlocked:" + e.getMessage());
            return true;
        }
    }

    public static boolean isAppExistAsUser(Context context, String pkgName, int user) {
        ApplicationInfo info = null;
        try {
            // From API 24 the hidden per-user PackageManager method is used; older releases call
            // the package manager service binder directly.
            if (VERSION.SDK_INT >= 24) {
                info = getApplicationInfoAsUser(context, pkgName, user);
            } else {
                info = getApplicationInfoViaService(pkgName, user);
            }
        } catch (Exception e) {
            Log.w("AppUtil", "isAppExistAsUser:" + e.getMessage());
        }
        return info != null;
    }

    private static ApplicationInfo getApplicationInfoAsUser(Context context, String installerPackageName, int user) {
        if (getApplicationInfoAsUserMethod == null) {
            try {
                getApplicationInfoAsUserMethod = ReflectUtils.getMethod(PackageManager.class, "getApplicationInfoAsUser", String.class, Integer.TYPE, Integer.TYPE);
            } catch (Exception e) {
                Log.w("AppUtil", "getApplicationInfoAsUser1:" + e.getMessage());
            }
        }
        if (getApplicationInfoAsUserMethod == null) {
            return null;
        }
        try {
            // Flags are passed as 0 and the user id as the third argument; a null result or any
            // exception makes isAppExistAsUser return false.
            return (ApplicationInfo) getApplicationInfoAsUserMethod.invoke(context.getPackageManager(), new Object[]{installerPackageName, Integer.valueOf(0), Integer.valueOf(user)});
        } catch (Exception e2) {
            Log.w("AppUtil", "getApplicationInfoAsUser2:" + e2.getMessage());
            return null;
        }
    }

    private static ApplicationInfo getApplicationInfoViaService(String pkgName, int user) {
        ApplicationInfo info = null;
        try {
            initPackageManagerService();
            initGetApplicationInfo();
            // Both init calls must run first so the cached binder and method exist; any failure
            // here is caught and yields null.
            info = (ApplicationInfo) getApplicationInfoMethod.invoke(packageManagerService, new Object[]{pkgName, Integer.valueOf(0), Integer.valueOf(user)});
        } catch (Exception e) {
            Log.w("AppUtil", "getApplicationInfo Failed:" + e.getMessage());
        }
        return info;
    }

    // Obtains the IPackageManager binder interface through the hidden ServiceManager API.
    private static void initPackageManagerService() {
        // Locking on the class keeps concurrent callers from building the proxy twice. After a
        // failure the field stays null, so the next call tries again.
        synchronized (AppUtil.class) {
            if (packageManagerService != null) {
                return;
            }
            try {
                Class clz = Class.forName("android.os.ServiceManager");
                Method getIServiceManager = clz.getDeclaredMethod("getIServiceManager", new Class[0]);
                getIServiceManager.setAccessible(true);
                Object iServiceManager = getIServiceManager.invoke(null, new Object[0]);
                clz = Class.forName("android.os.IServiceManager");
                Method getService = clz.getDeclaredMethod("getService", new Class[]{String.class});
                getService.setAccessible(true);
                // Looking up the service named "package" returns a raw binder, which
                // IPackageManager.Stub.asInterface wraps into a callable proxy on the next lines.
                Object binder = getService.invoke(iServiceManager, new Object[]{"package"});
                clz = Class.forName("android.content.pm.IPackageManager$Stub");
                Method asInterface = clz.getDeclaredMethod("asInterface", new Class[]{IBinder.class});
                asInterface.setAccessible(true);
                packageManagerService = asInterface.invoke(null, new Object[]{binder});
            } catch (Exception e) {
                Log.w("AppUtil", "initGetPackageManagerService failed:" + e.getMessage());
            }
        }
    }

    private static void initGetApplicationInfo() {
        synchronized (AppUtil.class) {
            // Resolved only once; if resolution fails the field stays null and is retried on the
            // next call.
            if (getApplicationInfoMethod != null) {
                return;
            }
            try {
                Class clz = Class.forName("android.content.pm.IPackageManager");
                Method m = clz.getDeclaredMethod("getApplicationInfo", new Class[]{String.class, Integer.TYPE, Integer.TYPE});
                getApplicationInfoMethod = m;
                m.setAccessible(true);
            } catch (Exception e) {
                Log.w("AppUtil", "init_getApplicationInfo failed:" + e.getMessage());
            }
        }
    }

    public static boolean isAppRunning(Context context, String packageName) {
        // Only processes whose name equals the package name count, so a secondary process such as
        // "pkg:remote" alone does not make the app report as running.
        List<RunningAppProcessInfo> list = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        for (RunningAppProcessInfo appProcessInfo : list) {
            if (appProcessInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first MAIN/LAUNCHER match is used, and it is rejected (null) when it has no
     * activity info or when its package or class name is empty, so callers can build a component
     * from a non-null result.
     */
    public static ResolveInfo getLauncherActivity(String packageName, PackageManager pm) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(packageName);
        List<ResolveInfo> list = null;
        try {
            list = pm.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            Log.w("AppUtil", "getAppIcon exception:" + e.getMessage());
        }
        if (list == null || list.size() <= 0) {
            return null;
        }
        ResolveInfo launcherActivityInfo = (ResolveInfo) list.get(0);
        if (launcherActivityInfo.activityInfo == null) {
            return null;
        }
        if (TextUtils.isEmpty(launcherActivityInfo.activityInfo.packageName)) {
            return null;
        }
        if (TextUtils.isEmpty(launcherActivityInfo.activityInfo.name)) {
            return null;
        }
        return launcherActivityInfo;
    }

    public static Drawable getAppIcon(Context context, String packageName, PackageManager pm) throws OutOfMemoryError {
        Drawable iconActivity = null;
        ResolveInfo launcherActivityInfo = getLauncherActivity(packageName, pm);
        if (launcherActivityInfo != null) {
            // The icon comes from the resolved launcher activity, which may differ from the
            // application icon.
            iconActivity = launcherActivityInfo.loadIcon(pm);
        }
        return iconActivity;
    }

    /**
     * Loads iconId from the target app's own resources. When those resources cannot be found, or
     * iconId is 0, it falls back to the application icon from the package manager.
     */
    public static Drawable getAppIcon(PackageManager pm, String packageName, int iconId) {
        Resources resources = null;
        try {
            resources = pm.getResourcesForApplication(packageName);
        } catch (NameNotFoundException e3) {
        }
        if (!(resources == null || iconId == 0)) {
            return loadDrawableOrFallback(pm, packageName, resources, iconId);
        }
        return getFallbackIcon(pm, packageName);
    }

    private static Drawable loadDrawableOrFallback(PackageManager pm, String packageName, Resources resources, int iconId) {
        Drawable icon = null;
        try {
            // A missing resource or an out-of-memory error while decoding both leave icon null,
            // which triggers the application-icon fallback below.
            icon = resources.getDrawable(iconId, null);
        } catch (NotFoundException e) {
        } catch (OutOfMemoryError e2) {
        }
        if (icon == null) {
            icon = getFallbackIcon(pm, packageName);
        }
        return icon;
    }

    private static Drawable getFallbackIcon(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationIcon(packageName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            // Null when even the application icon cannot be found.
            return null;
        }
    }

    public static boolean supportsRecordQuery(Context context) {
        boolean z = false;
        try {
            // Reads a boolean meta-data entry from another installed package. A missing package,
            // or absent meta-data (the null access is caught), gives false, and so does a missing
            // key.
            Bundle metaData = context.getPackageManager().getApplicationInfo("com.meizu.media.ebook", 128).metaData;
            z = metaData.getBoolean("zhaoxitech.ebook.supportRecordQuery");
        } catch (Exception e) {
            Log.w("AppUtil", "e:" + e.getMessage());
        }
        return z;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        boolean z = false;
        // A null context or intent counts as not resolvable instead of throwing.
        if (context == null || intent == null) {
            return false;
        }
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            if (manager.resolveActivity(intent, 65536) != null) {
                z = true;
            }
            return z;
        }
        return false;
    }

    // Removes this app's tasks from recents and then kills the current process.
    public static void killAppTasks(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService("activity");
            List<AppTask> appTasks = am.getAppTasks();
            // From API 28 removeTask is called on the service object that
            // ActivityManager.getService returns; on older releases it is called on the
            // ActivityManager itself.
            if (VERSION.SDK_INT >= 28) {
                Object activityManagerService = ReflectUtils.invokeMethod(am, "getService");
                for (AppTask appTask : appTasks) {
                    RecentTaskInfo info = appTask.getTaskInfo();
                    if (info != null) {
                        Log.d("AppUtil", "info1:" + info.id + "," + info.persistentId);
                        // The task id is used unless it is -1, in which case persistentId is
                        // passed instead.
                        ReflectUtils.invokeMethod(activityManagerService, Integer.valueOf(info.id != -1 ? info.id : info.persistentId), "removeTask", Integer.TYPE);
                    }
                }
            } else {
                for (AppTask appTask2 : appTasks) {
                    RecentTaskInfo info2 = appTask2.getTaskInfo();
                    if (info2 != null) {
                        Log.d("AppUtil", "info:" + info2.id + "," + info2.persistentId);
                        ReflectUtils.invokeMethod(am, Integer.valueOf(info2.id != -1 ? info2.id : info2.persistentId), "removeTask", Integer.TYPE);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("AppUtil", "removeProcessTask:" + e.getMessage());
        } finally {
            // In finally, so the process is killed even when removing tasks throws.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Tests privateFlags against canUninstallFlag. If that mask fell back to -1, any non-zero
     * value matches; for example, 8 & -1 = 8 gives true.
     */
    public static boolean hasCanUninstallFlag(int privateFlags) {
        return (privateFlags & canUninstallFlag) != 0;
    }

    /**
     * privateFlags is a hidden ApplicationInfo field read by reflection; 0 is returned when it
     * cannot be read, which makes every private-flag test false.
     */
    public static int getPrivateFlags(ApplicationInfo applicationInfo) {
        try {
            return ((Integer) ReflectUtils.getFieldValue(applicationInfo, "privateFlags", true)).intValue();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return 0;
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
            return 0;
        }
    }

    private static int getCanUninstallFlag() {
        try {
            return ((Integer) ReflectUtils.getField(ApplicationInfo.class, "PRIVATE_FLAG_CAN_UNINSTALL").get(null)).intValue();
        } catch (Exception e) {
            Log.w("AppUtil", "", e);
            return -1;
        }
    }

    public static boolean isSystemApp(Context context, String pkgName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
            if (applicationInfo != null) {
                // The app counts as system when any one of the four bit tests is set;
                // getPrivateFlags runs again for each private-flag test that is reached.
                return hasSystemFlag(applicationInfo.flags) || hasUpdatedSystemFlag(applicationInfo.flags) || hasPrivilegedFlag(getPrivateFlags(applicationInfo)) || hasCanUninstallFlag(getPrivateFlags(applicationInfo));
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // An unknown package gives false.
        return false;
    }

    /**
     * Calls the hidden per-user query reflectively; returns null when the method does not exist.
     */
    public static List<ResolveInfo> queryIntentActivitiesAsUser(PackageManager pm, Intent intent, int flags, int userId) {
        List<ResolveInfo> resolveInfos = null;
        try {
            return (List) ReflectUtils.invokeMethod(pm, new Object[]{intent, Integer.valueOf(flags), Integer.valueOf(userId)}, "queryIntentActivitiesAsUser", Intent.class, Integer.TYPE, Integer.TYPE);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return resolveInfos;
        }
    }

    public static boolean hasSystemFlag(int flags) {
        // Tests bit 0 (value 1) of ApplicationInfo.flags.
        return (flags & 1) != 0;
    }

    public static boolean hasUpdatedSystemFlag(int flags) {
        // Tests the bit with value 128 of ApplicationInfo.flags.
        return (flags & 128) != 0;
    }

    public static boolean hasPrivilegedFlag(int privateFlags) {
        // Tests the bit with value 8 of the private flags.
        return (privateFlags & 8) != 0;
    }
}
