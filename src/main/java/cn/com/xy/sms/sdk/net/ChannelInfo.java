/*
 * Reads the two channel values the SDK reports: the app-key channel through KeyManager, and the
 * short channel from the system-parameter cache.
 */
package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.util.KeyManager;

/**
 * The channel the SDK reports to its server.
 */
public class ChannelInfo {

	/** The host's app key, loaded by KeyManager when first needed. */
	public static String getChannel() {
		// Runs before every read, so KeyManager.channel is filled even when no earlier code has
		// loaded it.
		KeyManager.initAppKey();
		return KeyManager.channel;
	}

	/** The channel stored by the host's init. */
	public static String getChannelCode() {
		return SysParamEntityManager.getShortChannelFromCache();
	}
}
