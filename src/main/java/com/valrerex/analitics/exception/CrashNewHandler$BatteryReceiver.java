package com.valrerex.analitics.exception;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the latest battery percentage in the crash handler so it can go into the next crash
 * report.
 */
public class CrashNewHandler$BatteryReceiver extends BroadcastReceiver {
	CrashHandler crashHandler;

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getExtras().getInt("level"); // 获得当前电量
	    int scale = intent.getExtras().getInt("scale"); // 获得手机总电量
	    // Integer percentage. For example, level 45 of scale 50 gives 90.
	    crashHandler.batteryLevel = level * 100 / scale;
	}
}
