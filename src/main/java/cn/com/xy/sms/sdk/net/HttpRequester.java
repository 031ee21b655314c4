/*
 * Sends service requests and manages the token. post wraps NetUtil.executeServiceHttpRequest and
 * turns a successful answer into a JSONObject. requestToken allows one login request at a time,
 * guarded by tokenLock and the requesting flag. handleTokenResult saves the answer's token, AES
 * key and iv, then hands them to XyTokenHttpRequest. All of it runs on the calling thread.
 */
package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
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
					// obj[0] must be the Integer 3 from NetUtil.HTTP_OK. Any other code, or an
					// answer that is not a JSON object (the constructor throws), leaves reply
					// null, and the callback gets -1.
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

	/**
	 * Guards the requesting flag and the credential writes in handleTokenResult, so those writes
	 * happen together under one lock.
	 */
	public static final Object tokenLock = new Object();

	private static boolean requesting;

	static void setRequesting(boolean value) {
		requesting = value;
	}

	/**
	 * Asks the server for a token and its AES key and iv (a login request signed with the host's
	 * RSA key); the callback gets 0 when they were stored, else -1.
	 */
	public static void requestToken(boolean isBg, XyCallBack callBack) {
		// The check and the set happen in one synchronized block, so of two concurrent callers
		// only one goes on. The other returns at once, and its callback is not called here.
		synchronized (tokenLock) {
			if (requesting) {
				return;
			}
			requesting = true;
		}
		// run() executes the request on this thread rather than on a pool; TokenResultCallback
		// wraps the caller's callback.
		new XyTokenHttpRequest(NetUtil.SERVICE_URL + "token", "{}", new TokenResultCallback(callBack), true, null).run();
	}

	/** Drops the stored token and asks for a new one. */
	public static void resetToken(boolean isBg, XyCallBack callBack) {
		// Only the in-memory credentials are cleared; the stored token_v2, aesKey_v2 and aesIv_v2
		// remain until a new answer overwrites them.
		XyTokenHttpRequest.setCredentials(null, null, null);
		requestToken(isBg, callBack);
	}

	/** Stores the token answer's body: token, aeskey and iv (hex). */
	static void handleTokenResult(JSONObject result) {
		JSONObject body = result.optJSONObject("body");
		// An answer without a body object stores nothing, and the earlier credentials stay in
		// place.
		if (body == null) {
			return;
		}
		synchronized (tokenLock) {
			// optString gives an empty value for a missing field, so a partial body overwrites
			// that parameter with an empty one.
			SysParamEntityManager.setParam("token_v2", body.optString("token"));
			SysParamEntityManager.setParam("aesKey_v2", body.optString("aeskey"));
			SysParamEntityManager.setParam("aesIv_v2", body.optString("iv"));
			XyTokenHttpRequest.setCredentials(body.optString("token"), body.optString("aeskey"), body.optString("iv"));
		}
	}
}
