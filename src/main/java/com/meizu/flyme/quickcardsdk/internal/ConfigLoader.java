/*
 * Every read and write goes through getContext, so QuickCardManager must already hold its context.
 * Overloads that take a Context ignore it and use the default store, and getDefaultStore and
 * getPreferenceName return that same name.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.flyme.quickcardsdk.QuickCardManager;

/**
 * The SDK's settings store: one SharedPreferences file, reached through the SDK context.
 */
public class ConfigLoader {
    private static final String PREFERENCE_NAME = "quick_card_sdk_config";
    private static final ConfigLoader instance = new ConfigLoader();

    public static ConfigLoader getInstance() {
        return instance;
    }

    /**
     * Opens the store once at init, so later reads find it loaded.
     */
    public static void load() {
        getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return QuickCardManager.getInstance().getContext();
    }

    public static String getDefaultStore() {
        return PREFERENCE_NAME;
    }

    public static String getPreferenceName() {
        return PREFERENCE_NAME;
    }

    /**
     * The platform caches SharedPreferences per name, so opening the store on every call returns
     * the same instance.
     */
    private SharedPreferences prefs(String store) {
        return getContext().getSharedPreferences(store, Context.MODE_PRIVATE);
    }

    public int getInt(String store, String key, int defValue) {
        return prefs(store).getInt(key, defValue);
    }

    public int getInt(Context context, String key, int defValue) {
        return getInt(PREFERENCE_NAME, key, defValue);
    }

    public void putInt(String store, String key, int value) {
        // apply makes the value visible to later reads at once and writes the file in the
        // background, so a crash right afterward may lose it.
        prefs(store).edit().putInt(key, value).apply();
    }

    public void putInt(Context context, String key, int value) {
        putInt(PREFERENCE_NAME, key, value);
    }

    public long getLong(String store, String key, long defValue) {
        return prefs(store).getLong(key, defValue);
    }

    public void putLong(String store, String key, long value) {
        prefs(store).edit().putLong(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(PREFERENCE_NAME).getBoolean(key, defValue);
    }
}
