/*
 * Reads the connection when it runs, not when it is built, so a task queued on wifi does nothing
 * if the phone has left wifi since.
 */
package cn.com.xy.sms.sdk.service.updateservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The wifi job's work: on a wifi connection, runs the jar update when its cycle is due.
 */
final class WifiCheckRunnable implements Runnable {
	private final Context context;

	WifiCheckRunnable(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as not on wifi.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
			MonitorWifiService.checkJarsUpdateWifiConnect();
		}
	}
}
