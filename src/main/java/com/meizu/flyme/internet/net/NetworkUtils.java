/*
 * Reports connectivity from the active network only: each public method gets it through
 * activeNetwork, then tests its connection state, Wi-Fi type or type name.
 */
package com.meizu.flyme.internet.net;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * State of the active network.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        android.net.NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        android.net.NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        android.net.NetworkInfo info = activeNetwork(context);
        // A missing or disconnected network gives "none"; otherwise the platform type name, such
        // as "WIFI" or "MOBILE".
        return new NetworkInfo(info == null || !info.isConnected() ? "none" : info.getTypeName());
    }

    private static android.net.NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager this yields null, so callers treat that like having no
        // active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static class NetworkInfo {
        public final String networkType;

        /**
         * Package-private, so only getNetworkInfo creates these.
         */
        NetworkInfo(String networkType) {
            this.networkType = networkType;
        }
    }
}
