/*
 * Opens quick apps through the quick app platform package and answers questions about it.
 * launchQuickApp first checks that the platform is installed and otherwise hands the request to
 * DirectServiceHelper for an install prompt. If the request has a deep link it opens that, and
 * otherwise it sends an explicit LAUNCH_APP intent built from the request's package name, URL,
 * path, version and launch entry. The query methods only delegate to the QuickAppApi singleton,
 * which reports through the given callback. The version and availability checks read the
 * platform's package info and launcher component state from PackageManager.
 */
package com.meizu.flyme.quickappsdk;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.flyme.quickappsdk.callback.ApiCallback;
import com.meizu.flyme.quickappsdk.api.QuickAppApi;
import com.meizu.flyme.quickappsdk.data.QuickAppBean;
import com.meizu.flyme.quickappsdk.data.QuickGameBean;
import com.meizu.flyme.quickappsdk.directservice.DirectServiceHelper;
import com.meizu.flyme.quickappsdk.directservice.DirectServiceResources;

import java.util.List;

public class QuickAppHelper {

    public static void launchQuickApp(Context context, LaunchRequest request) {
        if (request == null || context == null) {
            Log.e("QuickAppHelper", "request parameters is null");
            return;
        }

        // Runs before any other check, so a request with neither deep link nor package name still
        // produces an install prompt when the platform is missing.
        if (!isPlatformInstalled(context)) {
            DirectServiceHelper.getInstance().showInstallPrompt(context, request);
            return;
        }

        String appUrl = request.getDeepLink();
        // A deep link takes precedence, and the package name, path, URL, version and launch entry
        // are then ignored.
        if (!TextUtils.isEmpty(appUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.meizu.flyme.directservice");
            // NEW_TASK is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(appUrl));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A failed start is only logged, and the caller gets no result.
                Log.e("QuickAppHelper", "launch error ", e);
            }
            return;
        }

        String packageName = request.getPackageName();
        // Only the package name is required here; a null URL, path or launch entry is passed on as
        // a null extra.
        if (TextUtils.isEmpty(packageName)) {
            Log.e("QuickAppHelper", "packageName is null");
            return;
        }

        String extraUrl = request.getUrl();
        String entry = request.getPath();
        String launchEntry = request.getLaunchEntry();
        int versionCode = request.getVersion();

        Intent launchIntent = new Intent("com.meizu.flyme.directservice.action.LAUNCH_APP");
        launchIntent.setPackage("com.meizu.flyme.directservice");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("EXTRA_URL", extraUrl);
        launchIntent.putExtra("EXTRA_APP", packageName);
        launchIntent.putExtra("EXTRA_PATH", entry);
        launchIntent.putExtra("EXTRA_VERSION", versionCode);
        launchIntent.putExtra("EXTRA_LAUNCH_ENTRY", launchEntry);

        try {
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("QuickAppHelper", "launch error ", e);
        }
    }

    public static boolean isQuickAppAvailable(Context context) {
        // Through short-circuiting, the launcher state is queried only after the platform package
        // was found.
        return isPlatformInstalled(context) && isLauncherEnabled(context);
    }

    public static int getQuickAppVersion(Context context) {
        String versionName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.meizu.flyme.directservice", 0);
            versionName = packageInfo.versionName;
            Log.d("QuickAppHelper", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("QuickAppHelper", "quick app platform is not found ", e);
            // 0 means not installed, the same value parseVersionCode returns for an empty or
            // unparsable name.
            return 0;
        }
        return parseVersionCode(versionName);
    }

    public static void queryQuickApp(Context context, String packageName, ApiCallback<QuickAppBean> callback) {
        QuickAppApi.getInstance().fetchAppInfo(context, packageName, callback);
    }

    public static void queryQuickApps(Context context, List<String> packageNames, ApiCallback<List<QuickAppBean>> callback) {
        QuickAppApi.getInstance().fetchAppInfos(context, packageNames, callback);
    }

    public static void queryQuickGames(Context context, List<String> packageNames, ApiCallback<List<QuickGameBean>> callback) {
        QuickAppApi.getInstance().fetchGameInfos(context, packageNames, callback);
    }

    public static void queryQuickAppsByCategory(Context context, int pageSize, ApiCallback<List<QuickAppBean>> callback) {
        QuickAppApi.getInstance().fetchTopApps(context, pageSize, callback);
    }

    public static boolean isFavouriteSupported(Context context) {
        return DirectServiceResources.getRemoteBoolean(context, "is_support_quick_favourite");
    }

    // The version code is the last "-"-separated part of the version name
    private static int parseVersionCode(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            return 0;
        }
        int versionCode = 0;
        String[] arr = versionName.split("-");
        // For example "2.1.0-1050" gives 1050. A name with no hyphen, such as "2.1.0", yields the
        // whole string, which fails to parse and gives 0.
        String codeStr = arr[arr.length - 1];
        try {
            versionCode = Integer.valueOf(codeStr);
        } catch (NumberFormatException e) {
            Log.e("QuickAppHelper", "parse error", e);
        }
        return versionCode;
    }

    private static boolean isPlatformInstalled(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.meizu.flyme.directservice", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("QuickAppHelper", "quick app platform is not found ", e);
            return false;
        }
    }

    private static boolean isLauncherEnabled(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName("com.meizu.flyme.directservice", "com.meizu.flyme.directservice.features.launcher.MainActivity");
        // Any state other than explicitly disabled, including the default state, counts as
        // enabled.
        return packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }
}
