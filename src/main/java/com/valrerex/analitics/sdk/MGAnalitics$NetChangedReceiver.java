/*
 * Reacts to connectivity broadcasts. Once the SDK has a DeviceInfoManager, it reads the current
 * network type; if that differs from AnaliticsSdk.networkType, it logs the change and stores the
 * new value, and an unchanged type is only logged. Before initialization the broadcast is ignored.
 */
package com.valrerex.analitics.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valrerex.analitics.report.Logger;

/**
 * 网络发生变化的广播接受者
 */
public class MGAnalitics$NetChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (AnaliticsSdk.sessionTime != null) {
				String tempNet = AnaliticsSdk.sessionTime.getNetworkType();
				if (!tempNet.equals(AnaliticsSdk.networkType)) {
					Logger.log("----networkChanged----from networktype---->"+ AnaliticsSdk.networkType + "----to networktype---->" + tempNet);
					AnaliticsSdk.networkType = tempNet;
				} else {
					Logger.log("----networkNoChanged----networktype---->" + tempNet);
				}
			}
		}
	}
}
