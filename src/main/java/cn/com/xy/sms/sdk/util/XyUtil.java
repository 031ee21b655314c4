/*
 * Small helpers: a network check through ConnectivityManager, null-tolerant wrappers for callbacks
 * and maps, cache-key and area-code string helpers, and getMid, which hashes an ICCID with
 * StringUtils.getMD5. doXycallBack and doXycallBackResult act the same and pass the varargs
 * through unchanged.
 */
package cn.com.xy.sms.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.ParseItemManager;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.HashMap;

/**
 * Delivers results to callbacks; a null callback is skipped.
 */
public class XyUtil {

	/**
	 * 0 when a network of the kind is connected (1: wifi; else any), -1 when none is.
	 */
	public static int checkNetWork(Context context, int type) {
		// A missing service, no active network, or an active network that is not connected all
		// give -1.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// For type 1 only wifi counts, and any other type accepts any connected network; for
		// example, on mobile data type 0 gives 0 and type 1 gives -1.
		return type != 1 || info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : -1;
	}

	public static void doXycallBackResult(SdkCallBack callBack, Object... result) {
		if (callBack != null) {
			callBack.execute(result);
		}
	}

	public static void doXycallBack(SdkCallBack callBack, Object... result) {
		// result is passed on as the varargs array itself, so the callback receives the same
		// elements and not one nested array.
		doXycallBackResult(callBack, result);
	}

	/** The first of the ";"-separated area codes, or null when there is none. */
	public static String getFirstAreaCode(String areaCodes) {
		if (StringUtils.isNull(areaCodes)) {
			return null;
		}
		// For example ";0755; 021" splits into "", "0755" and " 021"; the blank part is skipped
		// and "0755" is returned. Parts that are only blanks or "null" give null.
		for (String areaCode : areaCodes.split(";")) {
			if (!StringUtils.isNull(areaCode)) {
				return areaCode.trim();
			}
		}
		return null;
	}

	/** A callback that hands its results on to the wrapped one (callBack), after its own work. */
	public static abstract class CallBackWrapper implements XyCallBack {
		protected XyCallBack callBack;

		public CallBackWrapper(XyCallBack callBack) {
			this.callBack = callBack;
		}
	}

	/** Puts value under key; a null map is skipped. */
	public static void putValueToMap(HashMap map, String key, Object value) {
		if (map != null) {
			map.put(key, value);
		}
	}

	/** Whether the parse engine's rules are loaded. */
	public static boolean isAlgorithmParseInit() {
		return ParseItemManager.isInitData();
	}

	/** The cache key of an id and a key part: id, separator, key. */
	public static String getCacheId(String id, String separator, String key) {
		// Nothing is checked, so null parts become the text "null"; for example getCacheId(null,
		// "_", "k") is "null_k".
		return id + separator + key;
	}

	/** The id the SDK keeps for a SIM card in place of its IMSI: the MD5 of its ICCID ("" for none). */
	public static String getMid(String iccid) {
		// A blank or "null" ICCID gives ""; otherwise the result is 32 hex digits, or "" if MD5
		// fails.
		return StringUtils.isNull(iccid) ? "" : StringUtils.getMD5(iccid);
	}
}
