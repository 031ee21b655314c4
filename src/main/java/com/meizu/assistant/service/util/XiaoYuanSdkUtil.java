/*
 * Wraps the SMS parsing SDK: initSdk registers an XiaoYuanSdkDoAction and starts the SDK once, and
 * parseCardMessage returns nothing until that setup has finished loading. Card parsing returns a
 * map directly, while message parsing and the flight and train queries answer through an
 * SdkCallBack. doBubbleAction picks one action from a JSON array of actions, builds string
 * parameters from the message and a trimmed bubble JSON, and has the SDK run it. Failures in
 * initialisation, parsing and bubble actions are caught and logged, not thrown.
 */
package com.meizu.assistant.service.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.ParseCardManager;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.ParseSmsMessage;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaoYuanSdkUtil {
	private static boolean sdkInitialized = false;
	
	/**
	 * SDK入口初始化
	 */
	public static synchronized void initSdk(Context context) {
		if (sdkInitialized) {
			return;
		}
		
		// Set before the SDK calls, so later calls return early even if this attempt threw.
		sdkInitialized = true;
		
		Map<String, String> initParams = new HashMap<String, String>();
		initParams.put("ONLINE_UPDATE_SDK", "1");
		initParams.put("SUPPORT_NETWORK_TYPE","2");
		initParams.put("smartsms_enhance", "true");

		initParams.put("SYNCHRONIZED", "1");

		initParams.put("RSAPRVKEY",
				"YOUR_RSA_PRIVATE_KEY");

		initParams.put("SECRETKEY",
				"YOUR_SECRET_KEY");
		try {
			XiaoYuanSdkDoAction action = new XiaoYuanSdkDoAction(context);
			ParseManager.setSdkDoAction(action);
			ParseManager.initSdk(context, "YOUR_APP_KEY", "", true, true, initParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Map<String, Object> parseCardMessage(Context context,
			String phoneNum, String content, String timeStamp,
			Map<String, String> markedJsonMap) {
		// Null unless the number and timestamp are non-empty, the SDK data is initialised and
		// XiaoYuanSdkDoAction reports loading complete; a parse exception below also yields null.
		if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(timeStamp) &&
			ParseManager.isInitData() && XiaoYuanSdkDoAction.isSdkLoadCompleted()) {
		} else {
			return null;
		}
		Map<String, Object> resultMap = null;
		try {
			resultMap = ParseCardManager.parseMsgForCard(context, phoneNum, content, timeStamp, markedJsonMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}
	
    public static void parseSmsMessage(long msgId, String number, String content, SdkCallBack sdkCallBack) {
        try {
        	// The received time is ten seconds before now; the id goes in as a string here and,
        	// through buildParseParams, as a long under msgId with sim index -1.
        	ParseSmsMessage.parseMessage(String.valueOf(msgId), number, "", content, System.currentTimeMillis() - 10000L, 
				8, buildParseParams(-1, msgId, number, content), sdkCallBack, false);
        } catch(Throwable t) {
            // The callback still gets an answer, status -1 with the message id, so a waiting
            // caller is not left hanging.
            XyUtil.doXycallBackResult(sdkCallBack, -1, null, String.valueOf(msgId));
            Log.e("XiaoYuanMmsSdk", "", t);
        }
    }

	/**
	 * 解析短信参数
	 * 
	 * @param simIndex
	 * @param id
	 * @param phoneNum
	 * @param msg_content
	 * @return
	 */
	public static HashMap<String, Object> buildParseParams(int simIndex,
			long id, String phoneNum, String msg_content) {
		// Example: (-1, 42L, n, c) maps simIndex to the string "-1" and msgId to the boxed Long
		// 42.
		HashMap<String, Object> parseParams = new HashMap<String, Object>();

		parseParams.put("simIndex", String.valueOf(simIndex));
		parseParams.put("msgId", id);

		parseParams.put("phoneNum", phoneNum);
		parseParams.put("content", msg_content);

		// 开启支持验证码短信
		parseParams.put("ALLOW_VERCODE_MSG", "true");
		// 开启支持个人短信
		parseParams.put("ALLOW_PERSONAL_MSG", "true");
		return parseParams;
	}
	
	// 查询航班信息
	public static void queryFlight(String flight,String date,Map<String, Object> extras,SdkCallBack callBack){
		Log.d("XiaoYuanMmsSdk", "flightNum:" + flight + ",flightDate:" + date + ",extend:" + extras);
		// A null extras becomes an empty map only after the log line has printed it.
		if(extras == null)
			extras = new HashMap<String,Object>();
        ParseManager.queryFlightData(flight, date, extras, callBack);
    }
	
	/**
	 * 查询列车信息
	 * @param trainNo
	 * @param from_station
	 * @param to_station
	 */
	public static void queryTrain(String trainNo, String from_station, String to_station,Map<String, Object> extras, SdkCallBack sdkCallBack){
		ParseManager.queryTrainInfo("0", trainNo, from_station, to_station,extras, sdkCallBack);
	}
	
	/**
	 * Runs a train query through queryTrain with no destination station, passing the day and
	 * allNetworkState true as extras.
	 */
	public static void queryFlightForDay(String trainNo, String fromStation,String day, SdkCallBack callBack){
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("day", day);
		extras.put("allNetworkState",true);
		queryTrain(trainNo, fromStation, null,extras, callBack);
	}
	
	/**
	 * 按action和key value 查找action
	 * 
	 * @param actionStr
	 * @param action
	 * @param key
	 * @param value
	 * @return
	 */
	private static JSONObject findActionObject(String actionStr, String action, String key, String value) {
		if (TextUtils.isEmpty(actionStr) || TextUtils.isEmpty(action))
			return null;
		List<JSONObject> actionList = new ArrayList<JSONObject>();
		// Collects the JSONObject elements whose action field equals the requested one; an
		// unparsable string is logged and leaves the list empty.
		try {
			JSONArray actionArray = new JSONArray(actionStr);
			for (int index = 0; index < actionArray.length(); index++) {
				Object entry = actionArray.opt(index);
				if (entry instanceof JSONObject) {
					JSONObject actionTmp = (JSONObject) entry;
					if (action.equals(actionTmp.optString("action"))) 
						actionList.add(actionTmp);
				}
			}
		} catch (Exception e) {
			Log.d("XiaoYuanMmsSdk", "", e);
		}
		// Among several matches, the first whose key field equals value wins, or the first if key
		// or value is null; a single match ignores them. Example:
		// [{action:call,n:1},{action:call,n:2}] with key n and value 2 gives the second; value 3
		// falls through to the first.
		if (actionList.size() > 1)
			for (JSONObject actionTmp : actionList) {
				if (key == null || value == null || value.equals(actionTmp.optString(key))) 
					return actionTmp;
			}
		if (actionList.size() > 0)
			return actionList.get(0);
		return null;
	}
	
	/**
	 * 执行气泡动作
	 * 
	 * @param action
	 * @param key 用于实现查找actionName相同的action
	 * @param value 用于实现查找actionName相同的action
	 */
	public static void doBubbleAction(Activity currentActivity, String phoneNum, String content,
			String action, String actionArray, String bubbleJson, String key, String value) {
		try {
			// 按action和key value 查找action
			JSONObject actionObject = findActionObject(actionArray, action, key, value);
			String actionName = null;
			if (actionObject != null) 
				actionName = actionObject.optString("action", "");
			if (StringUtils.isNull(actionName)) 
				return;
			HashMap<String, String> intentParams = new HashMap<String, String>();
			intentParams.put("simIndex", "-1");
			intentParams.put("phoneNum", phoneNum);
			intentParams.put("content", content);
			intentParams.put("viewType", "1");

			JSONObject bubbleObj = null;
			// The copy drops NEW_ADACTION, ADACTION and viewPartParam; if parsing fails, bubbleObj
			// stays null and bubbleJson is left out of the parameters.
			try {
				bubbleObj = new JSONObject(bubbleJson);
				bubbleObj.remove("NEW_ADACTION");
				bubbleObj.remove("ADACTION");
				bubbleObj.remove("viewPartParam");
			} catch(Throwable e) {
			}
			if (bubbleObj != null)
				intentParams.put("bubbleJson", bubbleObj.toString());
			JsonUtil.putJsonToMap(actionObject, intentParams);
			// A non-string action_data fails this cast and, like other errors here, is logged by
			// the outer handler.
			String actionDataStr = (String) JsonUtil.getValueFromJsonObject(actionObject, "action_data");
			DuoquUtils.doAction(currentActivity, actionDataStr, intentParams);

		} catch(Throwable t) {
			Log.e("XiaoYuanMmsSdk", "", t);
		}
	}
}
