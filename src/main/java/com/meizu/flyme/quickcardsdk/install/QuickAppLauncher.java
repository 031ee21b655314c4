/*
 * Starts a quick app inside the quick-app platform package. It first checks that the platform is
 * installed, that it supports quick games when asked, and that it meets an optional minimum
 * version; any failed check shows the install prompt instead. All public overloads funnel into the
 * four-argument launch, with defaults of -1 (no version limit) and false (not a game). The
 * request's deep link picks one of three routes: an action or class link becomes an explicit
 * intent through applyDeepLink. An empty link builds a launch intent from package, URL, path,
 * version and entry extras, and any other link is opened as a VIEW URI.
 */
package com.meizu.flyme.quickcardsdk.install;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.flyme.quickcardsdk.internal.PlatformUtils;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;

/**
 * 通过DirectService启动快应用
 */

public class QuickAppLauncher {

    /**
     * 启动快应用界面
     * @param context  上下文
     * @param requestData  请求参数
     */
    public static void launch(Context context, QuickAppRequest requestData) {
        // Delegates with -1 and false, so neither the version check nor the game-feature check
        // runs.
        launch(context, -1, requestData, false);
    }

    /**
     * 启动快应用游戏界面
     * @param context  上下文
     * @param requestData  请求参数
     * @param isGame  是否是游戏
     */
    public static void launch(Context context, QuickAppRequest requestData, boolean isGame) {
        launch(context, -1, requestData, isGame);
    }

    /**
     * 启动快应用界面
     * @param context  上下文
     * @param versionCodeMin  期望的最低版本号，-1表示没有限制
     * @param requestData  请求参数
     */
    public static void launch(Context context, int versionCodeMin, QuickAppRequest requestData) {
        launch(context, versionCodeMin, requestData, false);
    }

    /**
     * 启动快应用界面
     * @param context 上下文
     * @param versionCodeMin  期望的最低版本号，-1表示没有限制
     * @param requestData  请求参数
     * @param isGame  是否是是游戏
     */
    public static void launch(Context context, int versionCodeMin, QuickAppRequest requestData, boolean isGame) {
        // A null request or context logs and returns, neither launching anything nor showing the
        // install prompt.
        if (null == requestData || null == context) {
            Log.e("QuickAppHelper", "request parameters is null");
            return;
        }
        // 没有安装详情直达，弹出安装弹框
        if (!isPlatformInstalled(context)) {
            InstallManager.getInstance().showInstallPrompt(context, requestData);
            return;
        }
        // 快应用平台不支持快游戏，弹出安装弹框
        if (isGame && !isQuickGameSupported(context)) {
            InstallManager.getInstance().showInstallPrompt(context, requestData);
            return;
        }
        // Only a positive minimum is checked, so -1 or 0 skips this step; e.g. minimum 1050
        // against an installed platform version of 1049 fails and shows the prompt.
        if (versionCodeMin > 0 && !isVersionSupported(context, versionCodeMin)) {
            InstallManager.getInstance().showInstallPrompt(context, requestData);
            return;
        }
        String deepLink = requestData.getDeepLink();
        boolean isFromDeepLink = false;
        if (!TextUtils.isEmpty(deepLink)) {
            isFromDeepLink = deepLink.startsWith("action") || deepLink.startsWith("class");
        }
        if (isFromDeepLink) {
            try {
                // action:// 或 class:// 形式的深链
                Intent intent = new Intent();
                intent.setPackage("com.meizu.flyme.directservice");
                // NEW_TASK is needed because the context may not be an Activity, and Android
                // refuses to start an activity from such a context without this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applyDeepLink(intent, deepLink);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Only ActivityNotFoundException is caught here; the launch then just logs and
                // shows no install prompt.
                Log.e("QuickAppHelper", "launch error ", e);
            }
        } else if (TextUtils.isEmpty(deepLink)){
            //普通跳转
            String packageName = requestData.getPackageName();
            // Without a package name the plain route has nothing to launch, so it logs and
            // returns.
            if (TextUtils.isEmpty(packageName)) {
                Log.e("QuickAppHelper", "packageName is null");
                return;
            }
            String url = requestData.getUrl();
            String path = requestData.getPath();
            String launchEntry = requestData.getLaunchEntry();
            int versionCode = requestData.getVersionCode();

            Intent intent = new Intent();
            // The action follows the request's own game flag, independent of the isGame argument,
            // which only gates the feature check above.
            if (requestData.isGame()) {
                intent.setAction("com.meizu.flyme.directservice.action.LAUNCH_GAME");
            } else {
                intent.setAction("com.meizu.flyme.directservice.action.LAUNCH_APP");
            }
            intent.setPackage("com.meizu.flyme.directservice");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_URL", url);
            intent.putExtra("EXTRA_APP", packageName);
            intent.putExtra("EXTRA_PATH", path);
            intent.putExtra("EXTRA_VERSION", versionCode);
            intent.putExtra("EXTRA_LAUNCH_ENTRY", launchEntry);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("QuickAppHelper", "launch error ", e);
            }
        } else {
            // 通过 VIEW 打开深链
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.meizu.flyme.directservice");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String sourceChannel = requestData.getSourceChannel();
            // The whole deep link becomes the intent data, and the channel extra is added only
            // when it is non-empty.
            intent.setData(Uri.parse(deepLink));
            if (!TextUtils.isEmpty(sourceChannel)) {
                intent.putExtra("EXTRA_LAUNCH_SOURCE_CHAIN_CHANNEL", sourceChannel);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("QuickAppHelper", "launch error ", e);
            }
        }
    }

    /**
     * 快应用平台是否已安装
     * @param context  上下文
     * @return 是否安装
     */
    private static boolean isPlatformInstalled(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // Success of this lookup is the only test, and flags 0 asks for no extra package
            // details; a missing package throws NameNotFoundException, which is reported as not
            // installed.
            pm.getPackageInfo("com.meizu.flyme.directservice", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("QuickAppHelper", "quick app platform is not found ", e);
            return false;
        }
    }

    private static boolean isVersionSupported(Context context, int versionCodeMin) {
        int currentVersion = PlatformUtils.getPlatformVersion(context);
        // A non-positive platform version read through PlatformUtils is treated as unknown and
        // never passes, whatever the minimum.
        return currentVersion > 0 && currentVersion >= versionCodeMin;
    }

    private static boolean isQuickGameSupported(Context context) {
        // Reads a boolean resource from the platform package; a missing resource or an unreadable
        // package yields false.
        return QuickAppUtils.isFeatureSupported(context, "is_support_quick_game");
    }

    private static void applyDeepLink(Intent intent, String deepLink) {
        Uri uri = Uri.parse(deepLink);
        String scheme = uri.getScheme();
        String ssp = uri.getAuthority();
        if (!TextUtils.isEmpty(scheme)) {
            switch (scheme) {
                case "action":
                    intent.setAction(ssp);
                    break;
                case "class":
                    // 格式: 包名@类名
                    String[] components = ssp.split("@");
                    intent.setClassName(components[0], components[1]);
                    break;
                default:
                    break;
            }
        }
    }

}
