/*
 * Parses one SMS on the calling thread with ParseManager.parseMsgToMap and reports the result map
 * through SdkCallBack. The same text-valued map built from extend both feeds the parser and
 * decides whether DexUtil.handerVerifyCodeMap merges its entries into the result.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.util.XyUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses a message on the calling thread and reports it through a callback.
 */
public class ParseSmsMessage {

	/**
	 * The callback gets (0, the result JSON, msgId) when a scene matches, otherwise (-1, null,
	 * msgId). With "ALLOW_VERCODE_MSG" = "true" in extend, a verification code is added as "vcode"
	 * with its "type".
	 */
	public static void parseMessage(String msgId, String phoneNum, String centerNum, String content, long msgTime,
			int msgType, HashMap<String, Object> extend, SdkCallBack callBack, boolean scrollFing) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		if (extend != null) {
			for (Map.Entry<String, Object> e : extend.entrySet()) {
				params.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		Map<String, Object> result = ParseManager.parseMsgToMap(Constant.getContext(), phoneNum, centerNum, content,
				msgTime, params);
		if (result == null) {
			XyUtil.doXycallBackResult(callBack, -1, null, msgId);
			return;
		}
		// The check runs on the converted text, so a Boolean TRUE in extend also passes, because
		// String.valueOf gives "true".
		if ("true".equals(params.get("ALLOW_VERCODE_MSG"))) {
			Map<String, Object> code = DexUtil.handerVerifyCodeMap(result);
			if (code != null) {
				// putAll overwrites result keys of the same name.
				result.putAll(code);
			}
		}
		// msgId is put after the merge, so it replaces any msgId entry from the parser or the code
		// map.
		result.put("msgId", msgId);
		XyUtil.doXycallBackResult(callBack, 0, new JSONObject(result), msgId);
	}
}
