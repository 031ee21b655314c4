/*
 * Helpers around the quick-app platform package: reading boolean feature flags from its resources,
 * recognizing game packages by name, and building per-host cache keys.
 */
package com.meizu.flyme.quickcardsdk.install;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.meizu.flyme.quickcardsdk.internal.AppUtil;
import com.meizu.flyme.quickcardsdk.internal.StringUtils2;

public class QuickAppUtils {

    public static boolean isFeatureSupported(Context context, String feature) {
        Resources quickAppRes = getQuickAppResources(context);
        if (quickAppRes != null) {
            int featureId = quickAppRes.getIdentifier(feature, "bool", "com.meizu.flyme.directservice");
            // getIdentifier returns 0 when no bool resource of that name exists, which
            // short-circuits to false without reading a value.
            return featureId != 0 && quickAppRes.getBoolean(featureId);
        }
        return false;
    }

    public static boolean isQuickGamePackage(String packageName) {
        if (StringUtils2.isEmpty(packageName)) {
            return false;
        }
        // This is a substring match, so any name containing the game prefix anywhere counts.
        return packageName.contains("com.meizu.quick.game");
    }

    public static String buildCacheKey(Context hostContext, long aid) {
        // The key is host package, underscore, id; e.g. host com.example.host with aid 42 gives
        // com.example.host_42.
        String key = new StringBuilder()
                .append(AppUtil.getAppPackageName(hostContext))
                .append("_")
                .append(aid).toString();
        return key;
    }

    private static Resources getQuickAppResources(Context context) {
        try {
            // A context created for the platform package gives access to its resources. If the
            // package is absent, the exception is printed and null is returned, which
            // isFeatureSupported treats as unsupported.
            Context quickAppContext = context.createPackageContext("com.meizu.flyme.directservice", 0);
            return quickAppContext.getResources();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
