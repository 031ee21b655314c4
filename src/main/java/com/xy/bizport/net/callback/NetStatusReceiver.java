/*
 * Broadcast receiver that reads the active network at each connectivity broadcast and passes
 * whether it is connected to SilenceRunnable.notifyAvailabilityChanged.
 */
package com.xy.bizport.net.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.xy.sms.base.scheduler.SilenceRunnable;

/**
 * Tells the network-watching tasks of each connectivity change (before API 21).
 */
public class NetStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network is reported as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        SilenceRunnable.notifyAvailabilityChanged(info != null && info.isConnected());
    }
}
