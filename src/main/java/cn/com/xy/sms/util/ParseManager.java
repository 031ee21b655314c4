/*
 * Serves as the host's entry point to the SDK. initSdk must run first: it sets the context and
 * parameters and loads the rules that parseMsgToMap reads from ParseItemManager.regexByMatchId,
 * and until then parsing returns null. The flight and train look-ups post work to Schedulers.net()
 * and answer through the caller's SdkCallBack, with reply filtering each server answer. Updates
 * run through updateNow, the wifi job and the update service that initSdk starts, and
 * updateMatchCacheManager writes changed bubbles back to the match cache.
 */
package cn.com.xy.sms.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.sdk.Iservice.XRouterInterface;
import cn.com.xy.sms.sdk.action.AbsSdkDoAction;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.ParseItemManager;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.service.updateservice.MonitorWifiService;
import cn.com.xy.sms.sdk.service.updateservice.UpdateService;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.OnlineUpdater;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/**
 * The SDK's front door: set-up, message parsing and the online flight and train look-ups.
 */
public class ParseManager {

	private static final String TAG = "ParseManager";

	/** Logos being loaded: file path to the time the load began; no second download starts for them. */
	public static final Map<String, Long> publicLogoLoading = new ConcurrentHashMap<String, Long>();

	/** Logos being downloaded: file path to a latch that opens when the download ends. */
	public static final Map<String, CountDownLatch> beforePublicLogoLoading = new ConcurrentHashMap<String, CountDownLatch>();

	/**
	 * Downloads (in the background) the logos that the public accounts' info names (rectLogoName,
	 * circleLogoName) and that are not stored yet, from the SDK's file server into the drawable
	 * folder.
	 */
	public static void obtainPublicLogoByLogoName(Map<String, JSONObject> pubInfos) {
		// A null map does nothing, and only the values are walked.
		if (pubInfos == null) {
			return;
		}
		for (JSONObject pubInfo : pubInfos.values()) {
			for (String key : new String[] { "rectLogoName", "circleLogoName" }) {
				// optString gives "" for a missing key, which isNull treats as absent; a null
				// entry is skipped the same way.
				String logoName = pubInfo == null ? null : pubInfo.optString(key);
				if (StringUtils.isNull(logoName)) {
					continue;
				}
				// For example a logo name "a.png" becomes DRAWBLE_PATH + "a.png" locally and
				// getOssHost() + "a.png" on the server.
				String filePath = Constant.getDRAWBLE_PATH() + logoName;
				// Logos already on disk are not fetched again. pubInfo cannot be null here,
				// because a null pubInfo gave a null logoName above; logoMd5 is passed as null
				// when absent.
				if (!new File(filePath).exists()) {
					ThreadPools.numberLogoDownloadExecutor.execute(new FileDownloadTask(filePath,
							NetUtil.getOssHost() + logoName, filePath, pubInfo.optString("logoMd5", null)));
				}
			}
		}
	}

	/** Event sent to the host once the SDK's data is loaded. */
	public static final int SDK_EVENT_LOAD_COMPLETE = 11;

	/**
	 * The action stored here is the one initSdk later fetches to report that loading is complete.
	 */
	public static void setSdkDoAction(AbsSdkDoAction action) {
		DuoquUtils.setSdkDoAction(action);
	}

	/**
	 * Stores the host's settings, loads the SDK's data (the parse rules) on the calling thread and
	 * then tells the host's action handler SDK_EVENT_LOAD_COMPLETE. The rules load once per
	 * process; then the online config starts its pulls, unless the public-service jar (which has its
	 * own) is there. Last it starts the update service with the same settings (extend as key/value
	 * pairs); that service schedules the wifi job and its update alarm.
	 */
	public static void initSdk(Context context, String appKey, String channel, boolean supportNetwork,
			boolean secure, Map<String, String> extend) throws Exception {
		// The context is set first because later steps read it through Constant.getContext,
		// KeyManager among them.
		Constant.initContext(context);
		SysParamEntityManager.initParams(context, appKey, channel, supportNetwork, secure, extend);
		// Rules load only when they are not loaded yet, so a second initSdk call stores new
		// parameters but skips DexUtil.init and OnlineConfigManager.init.
		if (!ParseItemManager.isInitData()) {
			DexUtil.init();
			if (!OnlineConfigManager.checkPublicServiceExist()) {
				OnlineConfigManager.init();
			}
		}
		// The event is sent on every call, even when loading was skipped; if no action was set, no
		// event is sent.
		AbsSdkDoAction action = DuoquUtils.getSdkDoAction();
		if (action != null) {
			action.onEventCallback(SDK_EVENT_LOAD_COMPLETE, null);
		}
		// Flattens extend into key, value, key, value in the map's iteration order, for example
		// {a=1, b=2} gives ["a","1","b","2"]; a null extend gives an empty array.
		List<String> pairs = new ArrayList<String>();
		if (extend != null) {
			for (Map.Entry<String, String> e : extend.entrySet()) {
				pairs.add(e.getKey());
				pairs.add(e.getValue());
			}
		}
		// The extras carry appKey as "channel", channel as "simIccid", supportNetwork as
		// "preLoadEnable" and secure as "smsLocateEnable".
		context.startService(UpdateService.getIntent(context).putExtra("channel", appKey).putExtra("simIccid", channel)
				.putExtra("preLoadEnable", supportNetwork).putExtra("smsLocateEnable", secure)
				.putExtra("extend", pairs.toArray(new String[0])));
	}

	public static boolean isInitData() {
		return ParseItemManager.isInitData();
	}

	/** The SDK's version, as its requests send it. */
	public static String getSdkVersion() {
		return NetUtil.APPVERSION;
	}

	/**
	 * Parses one message: the first scene whose recognition regex finds the content and whose
	 * feature parser (and then its template, where the scene has one) yields fields gives the
	 * result, with the scene id as "title_num"; a scene whose template rejects the message is
	 * passed over. Null when the data is not loaded or no scene matches.
	 */
	public static Map<String, Object> parseMsgToMap(Context context, String phoneNum, String centerNum,
			String content, long msgTime, Map<String, String> extend) throws Exception {
		// Without loaded data or with blank content the method returns null before any pattern
		// runs.
		if (!isInitData() || StringUtils.isNull(content)) {
			return null;
		}
		List<Map.Entry<String, String>> scenes;
		// The entries are copied under the map's lock so the loop works on a fixed snapshot; the
		// map's iteration order decides which scene is tried first and so which one wins.
		synchronized (ParseItemManager.regexByMatchId) {
			scenes = new ArrayList<Map.Entry<String, String>>(ParseItemManager.regexByMatchId.entrySet());
		}
		for (Map.Entry<String, String> scene : scenes) {
			// Each pattern is compiled on every call and find accepts a match anywhere in the
			// content; a pattern that fails to compile throws out of this method.
			if (!Pattern.compile(scene.getValue()).matcher(content).find()) {
				continue;
			}
			// A fresh map for each scene, so each parser starts from the caller's extend alone.
			Map<String, String> params = new HashMap<String, String>();
			if (extend != null) {
				params.putAll(extend);
			}
			XRouterInterface parser = DexUtil.getSceneParser(scene.getKey(), params);
			Map<String, Object> result = parser.parse(content);
			// The unit step sees the parser's result; a non-null answer replaces it unless it
			// holds "EX_REJECTED", which moves on to the next scene.
			Map<String, Object> unitResult = DexUtil.parseUnit(scene.getKey(), params, content, result);
			if (unitResult != null && unitResult.containsKey("EX_REJECTED")) {
				continue;
			}
			if (unitResult != null) {
				result = unitResult;
			}
			// A null or empty result also moves on, so if scene A matches by pattern but yields no
			// fields, scene B can still win.
			if (result != null && !result.isEmpty()) {
				// The returned map is the one the parser or unit step produced, with the scene id
				// and the caller's number added; phoneNum is put even when null.
				result.put("title_num", scene.getKey());
				result.put("phoneNum", phoneNum);
				return result;
			}
		}
		return null;
	}

	/**
	 * Looks up a flight's live data. The callback gets (0, JSON array text of the flights) or
	 * (-1, a message).
	 */
	public static void queryFlightData(final String flightNum, final String flightDate, final Map<String, Object> extend,
			final SdkCallBack callBack) {
		// The call returns at once, and the callback runs later on another thread.
		Schedulers.net().execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject();
					body.put("flightNum", flightNum);
					body.put("flightDate", flightDate);
					NetUtil.executeServiceHttpRequest("flight/query", body.toString(), null, new SdkCallBack() {
						@Override
						public void execute(Object... obj) {
							JSONObject reply = reply(obj);
							// optJSONArray gives null both for a missing body and for a body that
							// is not an array, so either case is reported as -1.
							if (reply != null && reply.optJSONArray("body") != null) {
								XyUtil.doXycallBackResult(callBack, 0, reply.optJSONArray("body").toString());
							} else {
								XyUtil.doXycallBackResult(callBack, -1, "no flight data");
							}
						}
					});
				} catch (Throwable t) {
					// Failures while building or sending the request are logged and reported as
					// (-1, "error: " + message).
					Log.w(TAG, "queryFlightData", t);
					XyUtil.doXycallBackResult(callBack, -1, "error: " + t.getMessage());
				}
			}
		});
	}

	/**
	 * Looks up a train's stations. extend may carry "day" (yyyy-MM-dd). The callback gets (msgId,
	 * the train JSON with its "station_list", trainNum, from, to, day) or (null, a message).
	 */
	public static void queryTrainInfo(final String msgId, final String trainNum, final String fromStation,
			final String toStation, final Map<String, Object> extend, final SdkCallBack callBack) {
		Schedulers.net().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// day may be any object; org.json's put with a null value leaves the key out,
					// so no "day" is sent when it is absent.
					final Object day = extend != null ? extend.get("day") : null;
					JSONObject body = new JSONObject();
					body.put("trainNum", trainNum);
					body.put("from", fromStation);
					body.put("to", toStation);
					body.put("day", day);
					NetUtil.executeServiceHttpRequest("train/query", body.toString(), null, new SdkCallBack() {
						@Override
						public void execute(Object... obj) {
							JSONObject reply = reply(obj);
							// Success callbacks get msgId first and failures get null first, so a
							// caller can tell them apart by the first value; the request values,
							// including day, are echoed back on success.
							if (reply != null && reply.optJSONObject("body") != null) {
								XyUtil.doXycallBackResult(callBack, msgId, reply.optJSONObject("body"), trainNum,
										fromStation, toStation, day);
							} else {
								XyUtil.doXycallBackResult(callBack, null, "no train data");
							}
						}
					});
				} catch (Throwable t) {
					Log.w(TAG, "queryTrainInfo", t);
					XyUtil.doXycallBackResult(callBack, null, "error: " + t.getMessage());
				}
			}
		});
	}

	/** The server's reply {"status":1,"body":...} of a request answered with 3, else null. */
	private static JSONObject reply(Object... obj) {
		try {
			// The code must equal NetUtil.HTTP_OK as a boxed Integer and the second value must be
			// the reply text; for example a reply with status 0 gives null.
			if (obj != null && obj.length >= 2 && Integer.valueOf(NetUtil.HTTP_OK).equals(obj[0])) {
				// A non-String second value or malformed JSON throws here, is caught below and
				// yields null.
				JSONObject json = new JSONObject((String) obj[1]);
				return json.optInt("status") == 1 ? json : null;
			}
		} catch (Exception e) {
			Log.w(TAG, "bad reply", e);
		}
		return null;
	}

	/**
	 * JobScheduler replaces a pending job with the same id, so calling startJobScheduler again
	 * updates the wifi job instead of adding a second one.
	 */
	private static final int WIFI_JOB_ID = 0x5901;

	/** Runs the SDK's online update now on its own thread: engine package, data files, downloads. */
	public static void updateNow() {
		OnlineUpdater.startUpdateThread();
	}

	/**
	 * Schedules the SDK's wifi job (MonitorWifiService), which runs the jar update when the device
	 * is on an unmetered network, checked once a day.
	 */
	public static void startJobScheduler(Context context, Map<String, String> extend) {
		// Without a scheduler nothing is scheduled; extend is not read.
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (scheduler != null) {
			// 86400000 ms is 24 hours, and the unmetered requirement keeps the job from running on
			// metered networks.
			scheduler.schedule(new JobInfo.Builder(WIFI_JOB_ID, new ComponentName(context, MonitorWifiService.class))
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).setPeriodic(86400000L).build());
		}
	}

	/**
	 * Stores a bubble's data (after the bubble changed it: a flight or train chosen, live data
	 * found) as the message's bubble in the match cache, on the database thread.
	 */
	public static void updateMatchCacheManager(BusinessSmsMessage message) {
		// A null message or a message without bubble data stores nothing.
		if (message == null || message.bubbleJsonObj == null) {
			return;
		}
		// Errors are logged and swallowed, so callers never see a failure.
		try {
			ContentValues values = new ContentValues();
			values.put("msg_id", String.valueOf(message.getSmsId()));
			values.put("bubble_result", message.bubbleJsonObj.toString());
			// The store time in milliseconds, written next to the bubble JSON and the message id
			// as text.
			values.put("bubble_lasttime", System.currentTimeMillis());
			MatchCacheManager.insertOrUpdateAsy(values);
		} catch (Throwable t) {
			Log.w(TAG, "updateMatchCacheManager", t);
		}
	}

	/**
	 * The action of a recognised value (a link in a message's text) that carries none itself. The
	 * engine in this tree recognises no such values, so there is none: null.
	 */
	public static String getRecogniseActionConfig(JSONObject actionJson, Map<String, String> params) {
		// Both arguments are ignored.
		return null;
	}
}
