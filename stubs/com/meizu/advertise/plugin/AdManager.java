/*
 * Stand-in for the ad plug-in (com.meizu.advertise.plugin, shipped by the ad service as an APK and
 * not rebuilt). The host's PluginLoader finds this package in the host's own code and uses it.
 * It serves no ads: every request is answered with an empty list, unless a test has given ads
 * for a code id through AdDataLoader.putAds.
 */
package com.meizu.advertise.plugin;

import android.content.Context;

import com.meizu.advertise.plugin.data.AdDataLoader;

public class AdManager {
    private static final AdDataLoader loader = new AdDataLoader();
    private static Context context;
    private static String appId;

    public static void init(Context context) {
        AdManager.context = context;
    }

    public static void init(Context context, boolean usePro) {
        AdManager.context = context;
    }

    public static void setAppId(String appId) {
        AdManager.appId = appId;
    }

    public static AdDataLoader getAdDataLoader() {
        return loader;
    }
}
