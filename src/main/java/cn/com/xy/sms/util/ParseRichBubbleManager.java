/*
 * Turns an SMS into rich-bubble data: ParseManager.parseMsgToMap parses the message and
 * DexUtil.handerBubbleValueMap takes the bubble map from that result. The map is then either
 * handed to an SdkCallBack or serialized and written to MatchCacheManager. queryBubbleDataFromApi
 * writes the row that queryBubbleDataFromDb later reads by msgId. deleteBubbleDataFromCache evicts
 * a msgId from the PerKeyCache of a number. All work runs on the calling thread, and parse
 * exceptions reach the caller because nothing here catches them.
 */
package cn.com.xy.sms.util;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.util.PerKeyCache;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses a message into the data of its rich bubble.
 */
public class ParseRichBubbleManager {

	public static final String TAG = "ParseRichBubbleManager";

	/**
	 * Parses the message on the calling thread. The callback gets (0, the bubble JSON, msgId), with
	 * the scene id as "title_num", when a scene matches, otherwise (-1, null, msgId).
	 */
	public static void queryDataByMsgItem(String msgId, String phoneNum, String content, long msgTime,
			String centerNum, int dataType, SdkCallBack callBack, boolean scrollFing, HashMap<String, Object> extend)
			throws Exception {
		// Every extend value is turned into text with String.valueOf, so an Integer 5 becomes "5"
		// and a null value becomes the text "null"; a null extend gives an empty map.
		Map<String, String> params = new HashMap<String, String>();
		if (extend != null) {
			for (Map.Entry<String, Object> e : extend.entrySet()) {
				params.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		// The parse result feeds handerBubbleValueMap directly; a null bubble map takes the -1
		// branch below.
		Map<String, Object> bubble = DexUtil.handerBubbleValueMap(ParseManager.parseMsgToMap(Constant.getContext(),
				phoneNum, centerNum, content, msgTime, params));
		if (bubble == null) {
			XyUtil.doXycallBackResult(callBack, -1, null, msgId);
			return;
		}
		XyUtil.doXycallBackResult(callBack, 0, new JSONObject(bubble), msgId);
	}

	/** Drops the message's bubble data from the cache of its number, or of every number when phoneNum is empty. */
	public static void deleteBubbleDataFromCache(String phoneNum, String msgId) {
		if (StringUtils.isNull(phoneNum)) {
			// With no number given, the msgId key is removed from every PerKeyCache rather than
			// from one.
			PerKeyCache.removeKeyEverywhere(msgId);
		} else if (PerKeyCache.getInstance(phoneNum) != null) {
			PerKeyCache.getInstance(phoneNum).removeKey(msgId);
		}
	}

	/** The bubble stored for the message in the match cache, or null when it has none. */
	public static JSONObject queryBubbleDataFromDb(String msgId, String phoneNum, String content, long msgTime) {
		// The lookup uses msgId only; the other arguments do not narrow it.
		JSONObject row = MatchCacheManager.getDataByParam(msgId);
		if (row == null) {
			return null;
		}
		// The row passes through handOnlyRichObjData before bubble_result is read, so that step
		// must stay first.
		MatchCacheManager.handOnlyRichObjData(row);
		// optJSONObject gives null when bubble_result is missing or is not a JSON object, so
		// callers see null in that case too.
		return row.optJSONObject("bubble_result");
	}

	/**
	 * Parses the message for its bubble and stores it in the match cache; null when no scene
	 * matches.
	 */
	public static JSONObject queryBubbleDataFromApi(String msgId, String phoneNum, String content, String centerNum,
			long msgTime, Map<String, String> extend) throws Exception {
		Map<String, Object> bubble = DexUtil.handerBubbleValueMap(ParseManager.parseMsgToMap(Constant.getContext(),
				phoneNum, centerNum, content, msgTime, extend));
		if (bubble == null) {
			return null;
		}
		JSONObject json = new JSONObject(bubble);
		// bubble_lasttime is the wall-clock time of this write, while sms_receivetime keeps the
		// message's own msgTime.
		ContentValues values = new ContentValues();
		values.put("msg_id", msgId);
		values.put("phonenum", phoneNum);
		// The bubble is stored as JSON text, not as an object.
		values.put("bubble_result", json.toString());
		values.put("bubble_lasttime", System.currentTimeMillis());
		values.put("sms_receivetime", msgTime);
		MatchCacheManager.insertOrUpdate(values, 5);
		return json;
	}
}
