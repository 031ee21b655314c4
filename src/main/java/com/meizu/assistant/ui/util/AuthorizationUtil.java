/*
 * Stores each package's authorization as a boolean in the default shared preferences, with one key
 * per package. Reads default to false when nothing was stored, and a write is skipped when the
 * value would not change.
 */
package com.meizu.assistant.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;

import com.meizu.assistant.tools.SharedPreferencesUtil;

/**
 * 应用授权状态的存取.
 */
public class AuthorizationUtil {

    @SuppressLint("CommitPrefEdits")
    public static void setAppAuthorized(Context ctx, String pkg, boolean authorized) {
        // Because the stored value is checked first, setting false on a package that was never
        // stored writes nothing, since the read already yields false.
        boolean oldAuthorized = isAppAuthorized(ctx, pkg);
        if (authorized == oldAuthorized) {
            // 未改变，不处理
            return;
        }
        SharedPreferencesUtil.applyOrCommit(PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(getSharedPreferenceKey(pkg), authorized));
    }

    public static boolean isAppAuthorized(Context ctx, String pkg) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(getSharedPreferenceKey(pkg), false);
    }

    private static String getSharedPreferenceKey(String pkg) {
        return "key_has_app_authorized_" + pkg;
    }


}
