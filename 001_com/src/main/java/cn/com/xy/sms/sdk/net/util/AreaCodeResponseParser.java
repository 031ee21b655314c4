package cn.com.xy.sms.sdk.net.util;

import cn.com.xy.sms.sdk.db.entity.AreaCodeInfo;
import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * Reads the server's answers about numbers and SIM cards, and the stored names of numbers.
 */
public class AreaCodeResponseParser {

	/**
	 * The location answer {"rstCode":0,"areaCode":…,"province":…,"city":…,"operator":…}: resultCode
	 * is its rstCode (0 located, 1 a token is needed), -1 when the answer can't be read.
	 */
	public static AreaCodeInfo parseAreaCodeInfo(String response) {
		AreaCodeInfo info = new AreaCodeInfo();
		info.resultCode = -1;
		try {
			JSONObject json = new JSONObject(response);
			info.resultCode = json.optInt("rstCode", -1);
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
		return name.replace("【", "").replace("】", "").trim();
	}
}
