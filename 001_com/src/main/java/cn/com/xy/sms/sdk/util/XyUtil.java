package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.util.SdkCallBack;

/**
 * Delivers results to callbacks; a null callback is skipped.
 */
public class XyUtil {

	public static void doXycallBackResult(SdkCallBack callBack, Object... result) {
		if (callBack != null) {
			callBack.execute(result);
		}
	}
}
