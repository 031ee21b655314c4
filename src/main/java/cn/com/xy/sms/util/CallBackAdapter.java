/*
 * Adapts XyCallBack to an SdkCallBack. The arguments are forwarded only when there are at least
 * two; otherwise the callback is invoked with none.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.XyUtil;

final class CallBackAdapter implements XyCallBack {
	private SdkCallBack callback;

	CallBackAdapter(SdkCallBack callback) {
		this.callback = callback;
	}

	public final void execute(final Object ...objects) {
		if (objects != null && objects.length >= 2) {
			XyUtil.doXycallBackResult(callback, objects);
		} else {
			XyUtil.doXycallBackResult(callback);
		}
	}
}
