/*
 * Checks whether an Intent has a handling activity and starts apps by package name, with fallbacks
 * when a package has no launch intent. The openApp and openReader methods print exceptions from
 * starting instead of throwing them.
 */
package com.meizu.flyme.media.news.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.meizu.flyme.media.news.helper.ReflectHelper;

public class IntentUtils {

    /**
     * 检测当前系统是否有app对应的intent
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            // MATCH_DEFAULT_ONLY limits the check to activities declaring CATEGORY_DEFAULT, which
            // startActivity needs in order to resolve implicit intents.
            return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }
        return false;
    }

    /**
     * Starts the intent only if an activity can handle it.
     */
    public static boolean startIfAvailable(Context context, Intent intent) {
        boolean isAvailable = isIntentAvailable(context, intent);
        if (isAvailable) {
            context.startActivity(intent);
        }
        return isAvailable;
    }

    public static Intent buildOpenAppIntent(String packageName, Context context) {
        // When the package has no launch intent, for example when it is not installed, a VIEW
        // intent for its detail page, aimed at the store app, is built instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            String url = "http://appstore.example/apps/public/detail?package_name=" + packageName;
            intent.setData(Uri.parse(url));
            intent.setPackage("com.meizu.mstore");
        }
        // NEW_TASK lets the intent start from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openApp(String packageName, Context context) {
        try {
            context.startActivity(buildOpenAppIntent(packageName, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openReader(String packageName, Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Without a launch intent, the target activity is named explicitly within the package
            // instead of being resolved.
            if (intent == null) {
                intent = new Intent();
                intent.setPackage(packageName);
                ReflectHelper.of(intent)
                        .addParam(Boolean.TYPE, true)
                        .invokeMethod("setForceMode");
                intent.setComponent(new ComponentName(packageName, "com.meizu.media.reader.ReaderMainActivity"));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isActivityAlive(Context context) {
        // Only a live Activity counts; any other Context, wrappers included, yields false.
        if (context instanceof Activity) {
            final Activity activity = ((Activity) context);
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return false;
    }
}
