/*
 * Callback that forwards each gained or lost network straight to
 * SilenceRunnable.notifyAvailabilityChanged, with true for available and false for lost.
 */
package com.xy.bizport.net.callback;

import android.net.ConnectivityManager;
import android.net.Network;

import cn.com.xy.sms.base.scheduler.SilenceRunnable;

/**
 * Tells the network-watching tasks when the default network comes or goes (API 21 and later).
 */
public class NetWorkCallBack extends ConnectivityManager.NetworkCallback {

    @Override
    public void onAvailable(Network network) {
        SilenceRunnable.notifyAvailabilityChanged(true);
    }

    @Override
    public void onLost(Network network) {
        SilenceRunnable.notifyAvailabilityChanged(false);
    }
}
