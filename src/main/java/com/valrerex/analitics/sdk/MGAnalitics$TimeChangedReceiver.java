/*
 * On a clock-change broadcast, sets CommonUtils2.timeOffset to the last per-second tick minus the
 * new current time and logs both values.
 */
package com.valrerex.analitics.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrerex.analitics.report.Logger;
import com.valrerex.analitics.util.CommonUtils2;

/**
 * 终端时间发生变化的广播接受者
 * 
 */
public class MGAnalitics$TimeChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 修改时间时执行
		if ((intent.getAction().equals(Intent.ACTION_TIME_CHANGED))) {

			long currentTime = System.currentTimeMillis();
			// Example: last tick at 1,000,000 ms, clock moved forward so now reads 1,060,500 ms,
			// giving an offset of -60,500; if no tick has run yet, tickTime is 0 and the offset is
			// minus the current time.
			CommonUtils2.timeOffset = AnaliticsSdk.tickTime - currentTime;
			
			String duration = "终端时间改变差值 = currentTime - timestamp = duration : "
					+AnaliticsSdk.tickTime
					+ "-" 
					+ currentTime 
					+ "=" 
					+ CommonUtils2.timeOffset;
			 
			duration += ";this.isOrderedBroadcast() = "
			 + isOrderedBroadcast();
			 
			Logger.logTime(duration);
		}
	}
}
