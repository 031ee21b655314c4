/*
 * Keeps the host's action handler in a static field and maps action JSON onto its methods by type;
 * it also supplies the app, install and device identifiers for server requests, read through
 * Constant's context. The handler must be set through setSdkDoAction before doAction can run
 * anything. The XID parameter is made on its first read and kept from then on.
 */
package cn.com.xy.sms.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.com.xy.sms.sdk.action.AbsSdkDoAction;
import cn.com.xy.sms.sdk.action.AidlAction;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.util.UUIDUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the host's action handler and runs bubble/menu actions through it.
 */
public class DuoquUtils {

	private static AbsSdkDoAction sdkDoAction;

	private static final AidlAction aidlAction = new AidlAction();

	public static AbsSdkDoAction getSdkDoAction() {
		return sdkDoAction;
	}

	public static void setSdkDoAction(AbsSdkDoAction action) {
		sdkDoAction = action;
	}

	public static AidlAction getAidlAction() {
		return aidlAction;
	}

	/**
	 * Runs one action. actionData is the action's JSON in the shapes MenuActionJsonBuilder writes
	 * ({"type":"call","phoneNum":...}, {"type":"reply_sms","send_code":...,"phone":...}, ...);
	 * params carry the message's phoneNum, content and simIndex. Returns false when there is no
	 * handler or the data is not an action.
	 */
	public static boolean doAction(Context context, String actionData, Map<String, String> params) {
		// Read once into a local so a concurrent setSdkDoAction can't swap the handler midway.
		AbsSdkDoAction action = sdkDoAction;
		if (action == null || StringUtils.isNull(actionData)) {
			return false;
		}
		JSONObject json;
		try {
			json = new JSONObject(actionData);
		} catch (JSONException e) {
			return false;
		}
		// A null params becomes an empty map, so the lookups below give null instead of throwing.
		Map<String, String> extras = params != null ? params : new HashMap<String, String>();
		String type = json.optString("type");
		// The action's own phoneNum wins; the message's phoneNum is only the fallback.
		String phone = json.optString("phoneNum", extras.get("phoneNum"));
		int simIndex = -1;
		try {
			// A missing or non-numeric simIndex leaves -1, since parseInt throws
			// NumberFormatException on null too.
			simIndex = Integer.parseInt(extras.get("simIndex"));
		} catch (NumberFormatException e) {
			// no SIM given
		}
		// optString gives "" for a missing type, so missing and unknown types both reach
		// doExAction with the type as it stands.
		switch (type) {
		case "call":
		case "call_phone":
			action.callPhone(context, phone, simIndex, extras);
			return true;
		case "reply_sms":
			// reply_sms and send_sms take the number from the action's "phone", not phoneNum; only
			// replySms gets the message content.
			action.replySms(context, json.optString("phone"), json.optString("send_code"), extras.get("content"), extras);
			return true;
		case "send_sms":
			action.sendSms(context, json.optString("phone"), json.optString("send_code"), simIndex, extras);
			return true;
		case "access_url":
		case "open_url":
			// Only the web case passes the handler's answer back; every other type reports true
			// once dispatched.
			return action.callWebActivity(context, json, json.optString("url"), actionData, extras);
		case "open_app":
			action.openAppByAppName(context, json.optString("appName"), json.optString("appDownUrl", null));
			return true;
		case "repayment":
		case "zfb_repayment":
			action.repayment(context, json);
			return true;
		case "recharge":
		case "zfb_recharge":
			action.recharge(context, json, extras);
			return true;
		default:
			action.doExAction(context, type, json, extras);
			return true;
		}
	}

	/** The host app's package name, which names the app to the server. */
	public static String getAI() {
		return Constant.getContext().getPackageName();
	}

	/** This install's id: made once, then kept in the parameters as XID. */
	public static String getXid() {
		String xid = SysParamEntityManager.getStringParam(Constant.getContext(), "XID");
		if (StringUtils.isNull(xid)) {
			// The new id is stored under XID so later calls return the same text.
			xid = UUIDUtils.uniqId();
			SysParamEntityManager.setParam("XID", xid);
		}
		return xid;
	}

	/** The device's id (ANDROID_ID). */
	public static String getPid() {
		return Settings.Secure.getString(Constant.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The network operator (MCC+MNC), "" when unknown. */
	public static String getNI() {
		TelephonyManager tm = (TelephonyManager) Constant.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service the answer is empty.
		return tm != null ? tm.getNetworkOperator() : "";
	}

	/** The device's serial number as the build gives it. */
	public static String getSn() {
		return Build.SERIAL;
	}
}
