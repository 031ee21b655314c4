/*
 * Keeps one preference file as strings. The first access loads all its entries into an in-memory
 * ConcurrentHashMap, reads are served from that map, and writes update the map and reach an editor
 * only when the string form has changed. The typed getters parse the stored string and treat a
 * missing or empty value as absent.
 */
package com.meizu.flyme.media.news.lite;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.flyme.media.news.helper.PreferencesHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 精简版使用的SP
 * <p>
 * 值统一转成字符串存进去
 */
public class NewsLitePreferences {

    /**
     * Volatile so the double-checked load in ensureLoaded publishes the fully built map to other
     * threads.
     */
    private static volatile Map<String, String> cache;


    private NewsLitePreferences() {
        throw new RuntimeException("NewsLitePreferences cannot be instantiated");
    }

    public static String getString(String key) {
        ensureLoaded();
        return cache.get(key);
    }

    public static SharedPreferences.Editor getEditor() {
        return PreferencesHelper.editor("news-lite-dcb56b6a-6cc8-4427-8bb9-0784ee905d27");
    }

    /**
     * Callers batching several keys pass one editor and apply it themselves. The cache changes at
     * once, before the editor is written. A null value is stored as the empty string, which
     * getBoolean and getInt then read as their default.
     */
    public static boolean putIfChanged(String key, Object value, SharedPreferences.Editor editor) {
        ensureLoaded();
        String newValue = value == null ? "" : value.toString();
        String oldValue = cache.put(key, newValue);
        if (TextUtils.equals(oldValue, newValue)) {
            return false;
        }
        editor.putString(key, newValue);
        return true;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = PreferencesHelper.editor("news-lite-dcb56b6a-6cc8-4427-8bb9-0784ee905d27");
        // The value is applied only when it changed: put("k", 5) twice writes once.
        if (putIfChanged(key, value, editor)) {
            editor.apply();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Any text other than "true", in any letter case, yields false.
        return Boolean.parseBoolean(value);
    }

    public static int getInt(String key, int defaultValue) {
        String value = getString(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Non-numeric stored text makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(value);
    }

    private static void ensureLoaded() {
        if (cache == null) {
            synchronized (NewsLitePreferences.class) {
                if (cache == null) {
                    cache = new ConcurrentHashMap<>(PreferencesHelper.toStringMap(PreferencesHelper.getPreferences("news-lite-dcb56b6a-6cc8-4427-8bb9-0784ee905d27")));
                }
            }
        }
    }
}
