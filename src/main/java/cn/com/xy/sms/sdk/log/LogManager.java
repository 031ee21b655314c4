/*
 * Wraps Android logging behind a shared debug switch and routes analytics events to the SDK's
 * action handler. The d, i, w, e and ll methods write to Log only when debug is true, and some of
 * them join their arguments with appendStrArr first. The analytics calls logForOutputParse and
 * logOutPoint hand their work to the state executor as tasks, so the caller's thread does no
 * reporting. Those tasks come back to the package-private logOut overloads, which build a
 * key/value map and pass it to logInfo. Failures inside the typed logOut are swallowed.
 */
package cn.com.xy.sms.sdk.log;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.DuoquUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogManager {

	public static final int LOG_OUT_BASE_PARSE = 1;

	public static final int LOG_OUT_MEUN_DATA = 2;

	public static final int LOG_OUT_PUBLIC_INFO = 3;

	public static final int LOG_OUT_RECOGNISE_VALUE = 4;

	public static final String KEY_LOG_OUT_ERR_LOG = "EX_PARSE_ERR_LOG";

	/**
	 * Read by every Log-writing method here; while it is false they write nothing, though d, i and
	 * ll still build the joined string first.
	 */
	public static boolean debug;

	public static boolean writeFileLog = false;

	private static Handler sHandler = null;

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sdf = null;

	/**
	 * Joins the arguments, each followed by one space, so ("a", "b") gives "a b " with a trailing
	 * space; a null element is appended as the text null, and only a null array yields the empty
	 * string.
	 */
	public static String appendStrArr(String... args) {
		if (args == null) {
			return "";
		}
		StringBuilder tmp = new StringBuilder();
		for (String temp : args) {
			tmp.append(temp).append(" ");
		}
		return tmp.toString();
	}

	public static void d(String tag, String message) {
		String argsDebug = appendStrArr(message);
		if (debug) {
			Log.d(tag, argsDebug);
		}
	}

	public static void d(String tag, String messageFmt, String messageNum) {
		String argsDebug = appendStrArr(messageFmt, messageNum);
		if (debug) {
			Log.d(tag, argsDebug);
		}
	}

	public static void d(String tag, Throwable e, String message) {
		if (debug) {
			Log.d(tag, message, e);
		}
	}

	public static void e(String tag, String message) {
		if (debug) {
			Log.e(tag, message);
		}
	}

	public static void e(String tag, String message, Throwable e) {
		if (debug) {
			Log.e(tag, message, e);
		}
	}

	@SuppressWarnings("unused")
	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	/**
	 * Builds the day-format parser lazily under the class lock, so concurrent first calls share
	 * one instance.
	 */
	private static synchronized SimpleDateFormat getSdf() {
		if (sdf == null) {
			sdf = new SimpleDateFormat("yyyy.MM.dd");
		}
		return sdf;
	}

	public static void i(String tag, String message) {
		String argsInfo = appendStrArr(message);
		if (debug) {
			Log.i(tag, argsInfo);
		}
	}

	public static void i(String tag, Throwable e, String message) {
		if (debug) {
			Log.i(tag, message, e);
		}
	}

	/**
	 * 参照调用，打印传入参数的所有信息
	 * 
	 * @param tag
	 * @param messages
	 */
	public static void ll(String tag, String... messages) {
		String argsJoined = appendStrArr(messages);
		if (debug) {
			Log.d(tag, argsJoined);
		}
	}
	
	/**
	 * 计量
	 * 
	 * @param type
	 * @param dataId
	 * @param message
	 * @param port
	 * @param data
	 */
	public static void logForOutputParse(int type, String dataId, String message, String port, Object data) {
		logForOutputParse(type, dataId, message, port, data, null);
	}

	/**
	 * Returns at once, because the work runs later on the state executor; only type, port, data
	 * and errLogObj are passed to the task.
	 */
	public static void logForOutputParse(int type, String dataId, String message, String port, Object data, HashMap<String, String> errLogObj) {
		ThreadPools.getStateExecutor().execute(new OutputParseLogTask(type, port, data, errLogObj));
	}
	
	/**
	 * 运营分析
	 * 
	 * @param type
	 * @param param
	 * @param dataMap
	 * @param errLogObj
	 */
	static void logOut(int type, String param, Object dataMap, HashMap<String, String> errLogObj) {
		// Any throwable ends the call silently with nothing reported, such as a cast failure when
		// data has the wrong type for its event or a JSONException from bad JSON.
		try {
			// An empty or null param means no event at all; otherwise param is stored under
			// phoneNum.
			if (!TextUtils.isEmpty(param)) {
				HashMap<String, Object> currentMap = null;
				// Stays -1 when the event carries no usable data and becomes 0 when it does; it is
				// sent as the string result.
				int resultValue = -1;
				if (type == LOG_OUT_BASE_PARSE) {
					// Each event type has its own switch, queried through DexUtil; a false answer
					// drops the event before any map is built.
					if (!DexUtil.geOnOffByType(11101)) {
						return;
					}
					Map<?, ?> paramObj = (dataMap == null ? null : (Map<?, ?>) dataMap);
					currentMap = new HashMap<String, Object>();
					String numpattern = null;
					// Example: a map with title_num "X" and no NEW_ADACTION yields result "0",
					// parse_title_num "X" and parse_new_adaction ""; an empty map or a missing
					// title_num leaves result "-1".
					if (paramObj != null) {
						if (paramObj.size() > 0) {
							numpattern = (String) paramObj.get("title_num");
						}
					}
					if (!TextUtils.isEmpty(numpattern)) {
						String adAction = (String) paramObj.get("NEW_ADACTION");
						resultValue = 0;
						currentMap.put("parse_title_num", numpattern);
						currentMap.put("parse_new_adaction", TextUtils.isEmpty(adAction) ? "" : adAction);
					}
					currentMap.put("result", String.valueOf(resultValue));
					currentMap.put("phoneNum", param);
					// The error text is added only if the errLogObj key holds a non-empty value.
					if (errLogObj != null) {
						if (errLogObj.containsKey(KEY_LOG_OUT_ERR_LOG)) {
							String errorStack = errLogObj.get(KEY_LOG_OUT_ERR_LOG);
							if (!TextUtils.isEmpty(errorStack)) {
								currentMap.put("xy_parse_state", errorStack);
							}
						}
					}
					DuoquUtils.getSdkDoAction().logInfo("ParseFinish", "", currentMap);
				} else if (type == LOG_OUT_MEUN_DATA) {
					if (!DexUtil.geOnOffByType(11102)) {
						return;
					}
					JSONArray menuDataObj = dataMap == null ? null : (JSONArray) dataMap;
					currentMap = new HashMap<String, Object>();
					if (menuDataObj != null) {
						if (menuDataObj.length() > 0) {
							currentMap.put("menuData", menuDataObj);
							resultValue = 0;
						}
					}
					currentMap.put("result", String.valueOf(resultValue));
					currentMap.put("phoneNum", param);
					DuoquUtils.getSdkDoAction().logInfo("MenuData", "", currentMap);
				} else if (type == LOG_OUT_PUBLIC_INFO) {
					if (!DexUtil.geOnOffByType(11103)) {
						return;
					}
					String publicInfo = dataMap == null ? null : (String) dataMap;
					currentMap = new HashMap<String, Object>();
					if (!TextUtils.isEmpty(publicInfo)) {
						currentMap.put("publicInfo", publicInfo);
						resultValue = 0;
					}
					currentMap.put("result", String.valueOf(resultValue));
					currentMap.put("phoneNum", param);
					DuoquUtils.getSdkDoAction().logInfo("PublicInfo", "", currentMap);
				} else if (type == LOG_OUT_RECOGNISE_VALUE) {
					if (!DexUtil.geOnOffByType(11104)) {
						return;
					}
					currentMap = new HashMap<String, Object>();
					String resultStr = dataMap == null ? null : (String) dataMap;
					// The string must be a JSON object; an empty object still counts as no data,
					// so result stays -1.
					JSONObject jsonObject = TextUtils.isEmpty(resultStr) ? null : new JSONObject(resultStr);
					if (jsonObject != null) {
						if (jsonObject.length() > 0) {
							currentMap.put("recogniseValue", jsonObject);
							resultValue = 0;
						}
					}
					currentMap.put("result", String.valueOf(resultValue));
					currentMap.put("phoneNum", param);
					DuoquUtils.getSdkDoAction().logInfo("RecogniseValue", "", currentMap);
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 运营分析
	 * 
	 * @param tag
	 * @param message
	 * @param errLogObj
	 */
	static void logOut(String tag, String message, Map<String, Object> errLogObj) {
		// Passes straight to logInfo with no switch check; the check lives in PointLogTask, its
		// caller here.
		DuoquUtils.getSdkDoAction().logInfo(tag, message, errLogObj);
	}

	/**
	 * 普通运营分析
	 * 
	 * @param tag
	 * @param message
	 */
	public static void logOutPoint(String tag, String message) {
		logOutPoint(tag, message, null);
	}

	/**
	 * 普通运营分析
	 * 
	 * @param tag
	 * @param message
	 * @param errLogObj
	 */
	private static void logOutPoint(String tag, String message, Map<String, Object> errLogObj) {
		ThreadPools.getStateExecutor().execute(new PointLogTask(tag, message, errLogObj));
	}

	public static void w(String tag, String message) {
		if (debug) {
			Log.w(tag, message);
		}
	}

	public static void w(String tag, String message, Throwable e) {
		if (debug) {
			Log.w(tag, message, e);
		}
	}
}
