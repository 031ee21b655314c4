/*
 * Keeps two long timestamps under the keys "dt" and "at" in a private SharedPreferences file,
 * returning 0 when a key is unset. init must run before any getter or setter, and after reset they
 * throw NullPointerException until init runs again.
 */
package com.rendazo.sx.positioning;

import android.content.Context;
import android.content.SharedPreferences;

public class TimestampStore {
    private static SharedPreferences prefs;

    public static long getDt() {
        return getLong("dt", 0);
    }

    public static long getAt() {
        return getLong("at", 0);
    }

    public static void setDt(long time) {
        putLong2("dt", time);
    }

    public static void setAt(long time) {
        putLong2("at", time);
    }

    private static void putLong2(String key, long value) {
        // apply() writes to disk asynchronously, but later reads through the same prefs see the
        // new value at once.
        prefs.edit().putLong(key, value).apply();
    }

    private static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void init(Context context) {
        prefs = getPrefs(context);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("rendazo_sx.log", Context.MODE_PRIVATE);
    }

    public static void reset() {
        prefs = null;
    }
}
