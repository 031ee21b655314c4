/*
 * Resolves string resources through GeekCore's context and forwards the text to
 * DebugLogBuffer.log, which adds no prefix. Each method returns early when there is no context or
 * wifiEnabled is false; the tagged and untagged variants behave the same.
 */
package com.lorleza.geek.sdk.util;

import android.content.Context;
import android.support.annotation.StringRes;

import com.lorleza.geek.sdk.scene.GeekCore;

public final class LogHelper {
    public static void logResource(@StringRes int resId) {
        Context context = GeekCore.getInstance().context;
        if (context == null) {
            return;
        }
        // The string is resolved before the wifiEnabled check, so the lookup runs even when the
        // message is then dropped; DebugLogBuffer.log checks the flag again.
        String msg = context.getString(resId);
        if (!GeekCore.getInstance().wifiEnabled)
            return;
        logIfEnabled(msg, true);
    }

    public static void logFormatted(int resId, Object... args) {
        Context context = GeekCore.getInstance().context;
        if (context == null) {
            return;
        }
        String msg = context.getString(resId, args);
        if (!GeekCore.getInstance().wifiEnabled)
            return;
        logIfEnabled(msg, true);
    }

    /**
     * Forwards only when enabled is true; every caller here passes true.
     */
    public static void logIfEnabled(String message, boolean enabled) {
        if (enabled) {
            DebugLogBuffer.log(message);
        }
    }

    public static void logResourceTagged(@StringRes int resId) {
        Context context = GeekCore.getInstance().context;
        if (context == null) {
            return;
        }
        String msg = context.getString(resId);
        if (!GeekCore.getInstance().wifiEnabled)
            return;
        logIfEnabled(msg, true);
    }

    public static void logFormattedTagged(int resId, Object... args) {
        Context context = GeekCore.getInstance().context;
        if (context == null) {
            return;
        }
        String msg = context.getString(resId, args);
        if (!GeekCore.getInstance().wifiEnabled)
            return;
        logIfEnabled(msg, true);
    }
}
