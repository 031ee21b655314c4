/*
 * Two entry points to the same JSON post: sendPostRequest queues an AsyncPostRunnable on
 * ThreadPools.netWebExecutor and returns, while sendPostRequestSync calls NetUtil.postJson
 * directly with no extra headers.
 */
package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

/**
 * Posts a JSON body to a full url of the SDK's web services (movies, service lookups). The
 * callback gets (3, response text) on success, otherwise (-1 or the HTTP status, a message).
 */
public class NetWebUtil {

	/** Posts on the net-web pool and returns at once. */
	public static void sendPostRequest(String url, String body, final SdkCallBack callBack) {
		// The anonymous XyCallBack forwards every result unchanged to the caller's SdkCallBack.
		ThreadPools.netWebExecutor.execute(new AsyncPostRunnable(url, body, new XyCallBack() {
			@Override
			public void execute(Object... obj) {
				XyUtil.doXycallBackResult(callBack, obj);
			}
		}));
	}

	/** Posts on the calling thread. */
	public static void sendPostRequestSync(String url, String body, XyCallBack callBack) {
		NetUtil.postJson(url, body, null, callBack);
	}
}
