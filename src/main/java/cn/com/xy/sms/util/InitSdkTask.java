/*
 * Initialises the SDK off the calling thread in a fixed order: system parameters, the network app
 * key, the scene data queue, then debug flags. Any throwable is caught and only its message is
 * logged. A failing step therefore skips the steps after it without reaching the caller.
 */
package cn.com.xy.sms.util;

import android.content.Context;

import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.net.util.NetInitHelper;
import cn.com.xy.sms.sdk.queue.ScenePuDataQueue;
import cn.com.xy.sms.sdk.util.DebugFlags;

import java.util.Map;

final class InitSdkTask implements Runnable {
	private Context context;
	private String appKey;
	private String channelId;
	private boolean secureFlag;
	private boolean debugMode;
	private Map extras;

	InitSdkTask(Context context, String appKey, String channelId, boolean debug, boolean secure, Map extras) {
		this.context = context;
		this.appKey = appKey;
		this.channelId = channelId;
		this.debugMode = debug;
		this.secureFlag = secure;
		this.extras = extras;
	}

	public void run() {
		try {
			// Uses the application context where one exists and falls back to the given context
			// when it is null.
			Context appContext = context.getApplicationContext();
			if (appContext == null) {
				appContext = context;
			}
			SysParamEntityManager.initParams(appContext, appKey, channelId, debugMode, secureFlag, extras);
			NetInitHelper.initAppKey(appKey);
			ScenePuDataQueue.start2();
			DebugFlags.init(context, appKey, extras);
		} catch (Throwable t) {
			LogManager.logOutPoint("XIAOYUAN", "point initSdk: error " + t.getMessage());
		}
	}
}
