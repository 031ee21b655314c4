/*
 * Caches the app key in the static channel field, read lazily from the stored "CHANNEL" system
 * parameter through Constant's context. getAppKey triggers the read, which repeats on every call
 * while the cached value still counts as null.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;

/**
 * The host's app key, which is the SDK's channel, as stored by the host's init.
 */
public class KeyManager {

	public static String channel;

	/** Reads the stored channel once it is known. */
	public static void initAppKey() {
		if (StringUtils.isNull(channel)) {
			channel = SysParamEntityManager.getStringParam(Constant.getContext(), "CHANNEL");
		}
	}

	public static String getAppKey() {
		initAppKey();
		return channel;
	}
}
