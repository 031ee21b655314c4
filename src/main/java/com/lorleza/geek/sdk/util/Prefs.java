/*
 * Reads and writes single values in the app's private SharedPreferences file, named after the
 * package. Writers do nothing when the context is null and save through apply(), which updates
 * memory at once and writes to disk in the background. Readers return a fixed zero, false or null
 * for a null context, ignoring the caller's default.
 */
package com.lorleza.geek.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    // double 以原始位的形式存为 long
    public static void putDouble(Context context, String key, double value) {
        if (context == null) {
            return;
        }
        // Mode 0 is MODE_PRIVATE. Every method opens the same file by package name, so keys are
        // shared across all types, and a key written as one type must be read back as that type.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored with putLong, so only getDouble reads it back as a number; for example, 1.0 is
        // kept as the bits 0x3FF0000000000000.
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // Missing keys read as false; this method takes no caller-supplied default.
        return prefs.getBoolean(key, false);
    }

    public static double getDouble(Context context, String key, double defValue) {
        if (context == null) {
            // A null context yields 0.0, not defValue.
            return 0.0D;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // The default is converted to bits too, so a missing key returns defValue unchanged,
        // including NaN and -0.0.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(defValue)));
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null) {
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        return prefs.getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        if (context == null) {
            return 0L;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        return prefs.getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            // A null context yields null even when defValue is non-null.
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        return prefs.getString(key, defValue);
    }
}
