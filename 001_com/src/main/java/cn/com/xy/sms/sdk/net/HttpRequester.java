package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONObject;

/**
 * Requests to the SDK's service server that answer with a JSON object. Runs on the caller's
 * thread.
 */
public class HttpRequester {

	/**
	 * Posts body to the service path. The callback gets (0, the reply as JSONObject) when the
	 * server answered, else (-1, null).
	 */
	public static void sendRequest(boolean isBg, String path, String body, XyCallBack callBack) {
		post(isBg, path, body, callBack);
	}

	/** As sendRequest. */
	public static void post(boolean isBg, String path, String body, final SdkCallBack callBack) {
		NetUtil.executeServiceHttpRequest(path, body, null, new XyCallBack() {
			@Override
			public void execute(Object... obj) {
				JSONObject reply = null;
				try {
					if (obj != null && obj.length > 1 && Integer.valueOf(NetUtil.HTTP_OK).equals(obj[0])) {
						reply = new JSONObject((String) obj[1]);
					}
				} catch (Exception e) {
					reply = null;
				}
				XyUtil.doXycallBackResult(callBack, reply != null ? 0 : -1, reply);
			}
		});
	}
}
