/*
 * Forwards an error message and throwable to the SDK error log under the "popupsdk" tag, ignoring
 * any failure.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import cn.com.xy.sms.sdk.util.DuoquUtils;

public class SmartSmsSdkUtil {

	/**
	 * 异常信息采集
	 */
	public static void smartSdkExceptionLog(String msg, Throwable e) {
		try {
			DuoquUtils.getSdkDoAction().logError("popupsdk", msg, e);
		} catch (Throwable ex) {
			// 捕获所有异常，不进行其它操作。
		}
	}

}
