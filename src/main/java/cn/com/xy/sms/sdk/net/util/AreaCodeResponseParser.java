/*
 * Turns server answers and stored values into what the SDK uses. encryptSign reads the stored AES
 * key and iv and returns uppercase hex, parseAreaCodeInfo reads a location answer into
 * AreaCodeInfo, and parseName strips sign brackets. Each failure ends in a default value, so none
 * of these methods throws.
 */
package cn.com.xy.sms.sdk.net.util;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.AreaCodeInfo;
import cn.com.xy.sms.sdk.db.entity.PubInfoUploadType;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * Reads the server's answers about numbers and SIM cards, and the stored names of numbers.
 */
public class AreaCodeResponseParser {

	/**
	 * A number's sign as the public-info request carries it: encrypted with the AES key and iv the
	 * server handed with the SDK's token (as the token layer decrypts the server's answers), in
	 * hex; "" while the SDK holds no key.
	 */
	public static String encryptSign(String sign) {
		// A null or empty sign returns before any key is read.
		if (StringUtils.isNull(sign)) {
			return "";
		}
		try {
			// Both are hex strings saved by HttpRequester.handleTokenResult.
			String key = SysParamEntityManager.getStringParam(Constant.getContext(), "aesKey_v2");
			String iv = SysParamEntityManager.getStringParam(Constant.getContext(), "aesIv_v2");
			if (StringUtils.isNull(key) || StringUtils.isNull(iv)) {
				return "";
			}
			return RsaUtils.toUpperHex(AesCipher.encrypt(sign.getBytes("UTF-8"), RsaUtils.hexToBytes(key),
					RsaUtils.hexToBytes(iv)));
		} catch (Exception e) {
			// Bad hex, a key length AES rejects or an iv that is not 16 bytes all throw and end
			// here.
			return "";
		}
	}

	/** A subscription sign (a number's command) as the request carries it, encrypted as encryptSign does. */
	public static String encryptSubSign(String subSign) {
		return encryptSign(subSign);
	}

	/**
	 * The server's answer asks for an upload (signStr: the number signs, subSignStr: the
	 * subscription commands); the upload task of that type runs.
	 */
	public static void handleUploadInfo(PubInfoUploadType.TaskType type, String info, int status) {
		// The task is chosen by type alone.
		PubInfoUploadType.execute(type);
	}

	/**
	 * The location answer {"rstCode":0,"areaCode":…,"province":…,"city":…,"operator":…}: resultCode
	 * is its rstCode (0 located, 1 a token is needed), -1 when the answer can't be read.
	 */
	public static AreaCodeInfo parseAreaCodeInfo(String response) {
		AreaCodeInfo info = new AreaCodeInfo();
		// Set before parsing so an unreadable answer keeps -1; a readable answer without rstCode
		// also gets -1 from optInt.
		info.resultCode = -1;
		try {
			JSONObject json = new JSONObject(response);
			info.resultCode = json.optInt("rstCode", -1);
			// Missing fields become empty strings through optString.
			info.areaCode = json.optString("areaCode");
			info.province = json.optString("province");
			info.city = json.optString("city");
			info.operator = json.optString("operator");
		} catch (Throwable e) {
		}
		return info;
	}

	/** A number's name as sent to the server: as parseName. */
	public static String convert(String name) {
		return parseName(name);
	}

	/** A stored name (a message sign such as 【name】) as shown: the name without its brackets. */
	public static String parseName(String name) {
		if (StringUtils.isNull(name)) {
			return "";
		}
		// Every full-width bracket is removed, not only those at the ends, and then the outer
		// whitespace; " 【name】 " gives "name".
		return name.replace("【", "").replace("】", "").trim();
	}
}
