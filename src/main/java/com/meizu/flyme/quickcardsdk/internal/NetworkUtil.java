/*
 * Answers connectivity questions through ConnectivityManager. One method checks whether any active
 * network is available, using the SDK manager's context. The other checks whether the Wi-Fi
 * network is connected or connecting, using a caller-given context.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meizu.flyme.quickcardsdk.QuickCardManager;

public class NetworkUtil {
    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable() {
        // Needs QuickCardManager to already hold a context; the application context is used for
        // the service lookup.
        Context context = QuickCardManager.getInstance().getContext().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network, or one not available, gives false.
        return ni != null && ni.isAvailable();
    }

    public static boolean isWifiConnected(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnectedOrConnecting();
        }
        return false;
    }
}
