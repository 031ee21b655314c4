/*
 * Reads the host's RSA private key from the stored system parameters on every call; nothing is
 * cached here.
 */
package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;

/**
 * Key material of the SDK's server requests.
 */
public class NewXyHttpRunnable {

	/** The host's RSA private key (hex), given in the init params as RSAPRVKEY. */
	public static String getRsaPrvKey() {
		return SysParamEntityManager.getStringParam(Constant.getContext(), "RSAPRVKEY");
	}
}
