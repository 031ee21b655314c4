/*
 * Host-callback base. Subclasses implement every abstract action, while the concrete methods
 * supply defaults a host may override: functions switched off, no config, no own buttons.
 * openAppByAppName builds on checkHasAppName. The five-argument getActionArrayData delegates to
 * BottomButtonUtil, so unless overridden it returns the bubble's usual button list.
 */
package cn.com.xy.sms.sdk.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.BottomButtonUtil;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * What the host app does for the SDK: message store actions, dialing, web pages, configuration
 * and events. The host hands its subclass to ParseManager.setSdkDoAction.
 */
public abstract class AbsSdkDoAction {

	/**
	 * The abstract methods carry no default, so every host subclass must supply each one.
	 */
	public abstract void markAsReadForDatabase(Context context, String msgId);

	public abstract void openSms(Context context, String phone, Map<String, String> params);

	public abstract void sendSms(Context context, String phone, String content, int simIndex, Map<String, String> params);

	public abstract void deleteMsgForDatabase(Context context, String msgId);

	public abstract void deleteMsgForDatabase(Context context, String msgContent, String msgType, Map<String, String> params);

	public abstract void repayment(Context context, JSONObject jsonObject);

	public abstract int recharge(Context context, JSONObject jsonObject, Map<String, String> params);

	public abstract int orderTraiffc(Context context, JSONObject originalJson, Map<String, String> params);

	public abstract int otherRecharge(Context context, JSONObject originalJson, Map<String, String> params);

	public abstract int otherOrderTraffic(Context context, JSONObject originalJson, Map<String, String> params);

	public abstract void getLocation(Context context, Handler handler);

	public abstract Drawable getDrawableByNumber(Context context, String phone, Map<String, Object> params);

	public abstract boolean callWebActivity(Context context, JSONObject originalJson, String url, String actionData,
			Map<String, String> params);

	public abstract String getIccidBySimIndex(int simIndex);

	public abstract void callPhone(Context context, String phoneNum, int simIndex, Map<String, String> params);

	public abstract void notifyPuDataUpdates(List<String> listUpdatedNumbers, Map<String, String> params);

	public abstract List<JSONObject> getReceiveMsgByReceiveTime(String oppositePhone, long receiveTime, long currentTime,
			int limit);

	public abstract void replySms(Context context, String phone, String replyContent, String msg, Map<String, String> params);

	public abstract void copyCode(Context context, String codeNum, Map<String, String> params);

	public abstract void logInfo(String tag, String msg, Map<String, Object> params);

	/**
	 * Takes a raw Map, so its keys and values are unchecked.
	 */
	public abstract void doExAction(Context context, String action, JSONObject actionData, Map params);

	/**
	 * Returns a Boolean object, so an implementation may also return null.
	 */
	public abstract Boolean needRecognisedValue();

	/** eventType 11: the SDK has loaded its data. */
	public abstract void onEventCallback(int eventType, Map<String, Object> map);

	public abstract String getContactName(Context context, String phone);

	public abstract JSONObject getContactObj(Context context, String phone);

	public abstract View getThirdPopupView(Context context, String msgType, Map<String, Object> map, SdkCallBack sdkCallBack);

	public abstract boolean isContact(Context context, String phone);

	public abstract void showXyToast(Context context, String msg, Map params);

	/**
	 * Starts the installed app named by its package, or else opens url.
	 */
	public void openAppByAppName(Context context, String appName, String url) {
		Intent intent = null;
		// The package's launch intent is tried first. It can still be null, for example for a
		// package with no launcher activity, and then url is used.
		if (checkHasAppName(context, appName)) {
			intent = context.getPackageManager().getLaunchIntentForPackage(appName);
		}
		// With no launchable app and a null url, nothing is started.
		if (intent == null && url != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		if (intent != null) {
			// NEW_TASK lets a non-activity context, such as the application context, start the
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** True when a package of that name is installed. */
	public boolean checkHasAppName(Context context, String appName) {
		if (context == null || appName == null) {
			return false;
		}
		try {
			// Flags 0 only test that the package exists; a missing package throws
			// NameNotFoundException, which becomes false.
			context.getPackageManager().getPackageInfo(appName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Logs an error of the SDK; hosts may send it elsewhere. */
	public void logError(String tag, String msg, Throwable e) {
		// By default this goes to android.util.Log's error level under the caller's tag.
		Log.e(tag, msg, e);
	}

	/** Optional functions are off unless the host turns them on. */
	public boolean checkFunctionSwitch(String function, Map<String, String> params) {
		// A host override decides per function name; without one, every function reads as off.
		return false;
	}

	/** No host value for the config type. */
	public String getConfig(int type, Map params) {
		return null;
	}

	/** The host's wifi setting for online look-ups; 0 when it sets none. */
	public int getWifiType(Context context) {
		return 0;
	}

	/** The host's own check of a url in a message; -1 when it checks none. */
	public int checkValidUrl(String channel, String source, String type, String url, Map extra) {
		return -1;
	}

	/** The host's extend value of the given type (a JSON object of switches); none unless the host gives one. */
	public JSONObject getExtendValue(int type, JSONObject params) {
		return null;
	}

	/** The host's own buttons of a message; none unless the host gives them. */
	public JSONArray getActionArrayData(Context context, BusinessSmsMessage message, Map<String, Object> params) {
		// This three-argument form returns null by default, unlike the five-argument form, which
		// delegates.
		return null;
	}

	/** The buttons of a message as its bubble shows them (BottomButtonUtil). */
	public JSONArray getActionArrayData(Context context, BusinessSmsMessage message, String groupKey, int type,
			Map<String, Object> params) {
		return BottomButtonUtil.getActionArrayData(context, message, groupKey, type, params);
	}
}
