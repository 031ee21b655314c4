/*
 * Drives the SDK's timed work on the main looper through three message codes. Code 1 refreshes
 * AnaliticsSdk.tickTime and re-posts itself every second. Code 2 triggers
 * DeviceInfoManager.report() and keeps a 60-second cycle alive. Code 3, posted by TokenTask,
 * replays data cached before the last shutdown, starts that cycle and sends a firstLaunch event
 * when the app version changed.
 */
package com.valrerex.analitics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valrerex.analitics.config.ContextHolder;
import com.valrerex.analitics.config.ForkManager;
import com.valrerex.analitics.report.DeviceInfoManager;
import com.valrerex.analitics.report.Logger;
import com.valrerex.analitics.util.CommonUtils2;
import com.valrerex.analitics.util.DataCache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageHandler extends Handler {
	MessageHandler(Looper loop) {
		super(loop);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			AnaliticsSdk.tickTime = System.currentTimeMillis();

			// Re-posts itself, so a single initial message 1 keeps the one-second tick running.
			AnaliticsSdk.handler.sendEmptyMessageDelayed(1, 1000L);
			
			break;
		case 2:
			Logger.log("定时上报  60 s ");
			
			// Re-posted only when none is pending, so duplicate chains merge: with two queued, the
			// first sees the second pending and doesn't re-post, and only the second continues.
			if (!AnaliticsSdk.handler.hasMessages(2)) {
				AnaliticsSdk.handler.sendEmptyMessageDelayed(2, 60000L);
			}
			
			DeviceInfoManager.getInstance(AnaliticsSdk.appContext).report();

			break;
			
		case 3:
			sendLastDataToServer();

			// The first periodic report comes 60 s after the replay, not immediately.
			AnaliticsSdk.handler.sendEmptyMessageDelayed(2, 60000L);

			sendFirstLaunch();
			
			break;
		default:
			break;
		}

		super.handleMessage(msg);
	}

	/**
	 * 发送App被杀死之前没有发送到服务器的数据
	 */
	private static void sendLastDataToServer() {
		try {
			String fullFileContent = DataCache.readCacheFile();
			
			if (!TextUtils.isEmpty(fullFileContent)) {
				DataCache.resetCacheFile();
				// Records are separated by the ###boarderline### marker. The file is reset before
				// parsing, and a record that fails to parse is skipped so the rest are still
				// sent.
				String[] allJsons = fullFileContent.split("###boarderline###");
				for (int i = 0; i < allJsons.length; i++) {
					try {
						JSONObject json = new JSONObject(allJsons[i]);
						DataCache.getInstance().send(json);
					} catch (JSONException je) {
						Logger.log("skip cached record : " + je.getMessage());
					}
				}
			} else {
				Logger.log("file is null");
			}

			// Each routing key has its own cache file, handled like the main one: read, reset,
			// split on the marker and sent record by record through sendFork.
			String[] allForkKey = ForkManager.getInstance().getAllForkKeys();
			if (null != allForkKey && allForkKey.length > 0) {
				for (int index = 0; index < allForkKey.length; ++index) {
					String forkKey = allForkKey[index];
					String forkFullFileContent = DataCache.readForkCacheFile(forkKey);

					if (!TextUtils.isEmpty(forkFullFileContent)) {
						DataCache.resetForkCacheFile(forkKey);
						String[] allForkJsons = forkFullFileContent
								.split("###boarderline###");
						for (int i = 0; i < allForkJsons.length; i++) {
							try {
								JSONObject json = new JSONObject(allForkJsons[i]);
								DataCache.getInstance().sendFork(json, forkKey);
							} catch (JSONException je) {
								Logger.log("skip cached fork record : " + je.getMessage());
							}
						}
					} else {
						Logger.log("custom file is null with forkKey: " + forkKey);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("error when sendLastDataToServer : " + e.getMessage());
		}
	}

	/**
	 * Sends firstLaunch when the stored app version is empty or differs from the current one.
	 * Example: stored "1.0" and current "1.1" gives oldAppVersion "1.0" and appVersion "1.1",
	 * while a matching stored version sends nothing. The new version is saved before the event is
	 * logged, so the event isn't repeated on the next start.
	 */
	private static void sendFirstLaunch() {
		try {
			Context context = ContextHolder.getContext();
			SharedPreferences sp = context.getSharedPreferences(
					"deviceConfigure",
					Context.MODE_PRIVATE);
			String oldAppVersion = sp
					.getString(
							"SP_DEVICE_CONFIG_APP_VERSION",
							"");
			String appVersion = CommonUtils2.getAppVersion();

			if (null == oldAppVersion
					|| 0 == oldAppVersion.length()
					|| !oldAppVersion.equals(appVersion)) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(
						"SP_DEVICE_CONFIG_APP_VERSION",
						appVersion);
				editor.commit();

				Map<String, String> eventParams = new HashMap<String, String>();
				Date date = new Date();
				eventParams.put("time", "" + date.getTime());
				eventParams.put("oldAppVersion", (null == oldAppVersion ? ""
						: oldAppVersion));
				eventParams.put("appVersion", appVersion);

				AnaliticsSdk.logCustomEvent("firstLaunch", eventParams, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sendFirstLaunch fail and exception is: "
					+ e.getMessage());
		}
	}

}
