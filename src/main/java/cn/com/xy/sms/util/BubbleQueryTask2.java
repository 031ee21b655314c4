/*
 * Looks up bubble data for one message on a worker thread. The simple-data API is asked only when
 * no stored rich bubble exists or the stored one carries need_parse_simple. An API result is
 * passed to the callback with code 1. With no result, the message id is added to the session's
 * activeKeys and code -3 is reported. The id always leaves the session's expiredKeys at the end.
 */
package cn.com.xy.sms.util;

import android.os.Process;

import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class BubbleQueryTask2 implements Runnable {
	private String msgId;
	private String bubbleKey;
	private String sessionId;
	private long timestamp;
	private String apiParam;
	private Map params;
	private SdkCallBack callback;
	private PerKeyCache session;
	private int dataType;

	BubbleQueryTask2(String id, String key, String phone, long time, String param, Map params, SdkCallBack callback, PerKeyCache session, int dataType) {
		this.msgId = id;
		this.bubbleKey = key;
		this.sessionId = phone;
		this.timestamp = time;
		this.apiParam = param;
		this.params = params;
		this.callback = callback;
		this.session = session;
		this.dataType = dataType;
	}

	public final void run() {
		try {
			// Lower values mean higher priority, so -16 runs this lookup well ahead of
			// default-priority threads.
			Process.setThreadPriority(-16);
			JSONObject cachedBubble = ParseRichBubbleManager.queryBubbleDataFromDb(msgId, bubbleKey, sessionId, timestamp);
			// A stored bubble without the need_parse_simple flag needs no further work, so the
			// callback is not invoked at all.
			if (cachedBubble != null && !cachedBubble.has("need_parse_simple")) {
				return;
			} else {
				JSONArray apiResult = ParseBubbleManager.querySimpleDataFromApi(msgId, bubbleKey, apiParam, sessionId, timestamp, params);
				if (apiResult != null) {
					XyUtil.doXycallBackResult(callback, 1, apiResult, msgId, 1);
				} else {
					session.activeKeys.add(msgId);
					XyUtil.doXycallBackResult(callback, -3, "$$$$$$$$$$ dataType: " + dataType, msgId, 1);
				}
			}
		} catch (Exception e) {
		} finally {
			session.expiredKeys.remove(msgId);
		}
	}

}
