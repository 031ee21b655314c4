/*
 * Answers two connectivity questions from the active network the platform reports. Each answer is
 * false whenever the context, the connectivity service or the active network is missing.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        boolean connect = false;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // isAvailable reports that a connection is possible, not that one is established,
                // so this can be true while a network is still connecting.
                if (info != null && info.isAvailable()) {
                    connect = true;
                }
            }
        }

        return connect;
    }

    public static boolean isWifiConnected(Context context) {
        boolean connect = false;

        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // Requires an established connection whose type is Wi-Fi, so a connected
                    // mobile network gives false.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        connect = true;
                    }
                }
            }
        }

        return connect;
    }

}
