/*
 * Service-request helpers and network checks. The executeServiceHttpRequest forms all lead to
 * postJson, which posts JSON synchronously and reports (3, text), (status, message) or (-1,
 * message). executeNewServiceHttpRequest adds the token header and maps those codes to "0", "1"
 * and "2". requestNewTokenAndPostRequestAgain sends one more post after a token request. The check
 * methods combine the smartsms_enhance flag with the active network, and getServiceHeaderConfig
 * turns an online-config JSON object into headers.
 */
package cn.com.xy.sms.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.util.ChannelFeatureGate;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the SDK's service server. Runs on the caller's thread.
 */
public class NetUtil {

	/** Result code of a request the server answered with HTTP 200. */
	public static final int HTTP_OK = 3;

	/**
	 * Base of every service url; executeServiceHttpRequest appends the service name directly, so
	 * names are given without a leading slash.
	 */
	static final String SERVICE_URL = "https://service.sdkhost.example/";

	/** The SDK's file server (logos and drawables). */
	static final String OSS_URL = "https://oss.sdkhost.example/";

	/** The host the SDK's files (logos, drawables) are downloaded from, ending with "/". */
	public static String getOssHost() {
		return OSS_URL;
	}

	/** The SDK version sent to the server. */
	public static final String APPVERSION = "1";

	/**
	 * Posts body (JSON) to the named service. The callback gets (3, response text) on success,
	 * otherwise (-1 or the HTTP status, a message).
	 */
	public static void executeServiceHttpRequest(String service, String body, Map<String, String> headers,
			SdkCallBack callBack) {
		postJson(SERVICE_URL + service, body, headers, callBack);
	}

	/** Posts body (JSON) to url on the calling thread; the callback gets what executeServiceHttpRequest says. */
	static void postJson(String url, String body, Map<String, String> headers, SdkCallBack callBack) {
		// Declared outside the try so finally can disconnect it whatever the outcome.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			// Both timeouts are 15 s, so reads here get less time than in BaseHttpRequest.
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Caller headers are set after Content-Type, so a caller header of that name replaces
			// it.
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			// A null body throws here and ends as (-1, "net error: …").
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200 ends without reading the body; 404, for example, becomes
			// (404, "http 404"). This is how 401 and 403 reach executeNewServiceHttpRequest.
			if (status != HttpURLConnection.HTTP_OK) {
				XyUtil.doXycallBackResult(callBack, status, "http " + status);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop. The body is collected
			// whole before decoding, so a multi-byte UTF-8 character split across two reads stays
			// intact.
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			XyUtil.doXycallBackResult(callBack, HTTP_OK, bytes.toString("UTF-8"));
		} catch (Exception e) {
			// Unreachable hosts, timeouts and malformed urls all end here; the message is the
			// exception's own message, which may be null.
			XyUtil.doXycallBackResult(callBack, -1, "net error: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** As the four-argument form; the flags choose no other path here. */
	public static void executeServiceHttpRequest(String service, String body, Map<String, String> headers,
			boolean flag1, boolean flag2, boolean flag3, SdkCallBack callBack) {
		executeServiceHttpRequest(service, body, headers, callBack);
	}

	/**
	 * The request headers of the named header config: the online config value of configName, a
	 * JSON object of header names and values; empty when it has none.
	 */
	public static Map<String, String> getServiceHeaderConfig(String configName) {
		Map<String, String> headers = new HashMap<String, String>();
		try {
			// A missing config falls back to "{}", which gives an empty map. For {"X-A":"1"} the
			// result is {X-A=1}, and optString turns non-string values into their string form.
			JSONObject config = new JSONObject(OnlineConfigManager.getString(configName, "{}"));
			for (Iterator<String> it = config.keys(); it.hasNext();) {
				String key = it.next();
				headers.put(key, config.optString(key));
			}
		} catch (Exception e) {
			// Any failure gives an empty map, never a partial one.
			headers.clear();
		}
		return headers;
	}

	/**
	 * Whether the SDK may go online for the service url: the host enabled it ("smartsms_enhance")
	 * and the device has a connected network.
	 */
	public static boolean checkOnlineNetWork(String url) {
		// Only the enhance flag and the active network decide the result; the url argument is not
		// consulted.
		if (!isEnhance()) {
			return false;
		}
		Context context = Constant.getContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/** Whether the host lets the SDK use the network at all ("smartsms_enhance"). */
	public static boolean isEnhance() {
		return SysParamEntityManager.getBooleanParam(Constant.getContext(), "smartsms_enhance");
	}

	/** Whether the SDK may go online now (the host's network params are not consulted here). */
	public static boolean checkAccessNetWorkAll(Map<String, String> networkParams) {
		return checkOnlineNetWork(null);
	}

	/** Whether the channel's requests go over https. */
	public static boolean isUseHttps() {
		return ChannelFeatureGate.isUseHttpsChannel();
	}

	/** Asks for a token when none is held; the callback gets 0 when one is held afterwards, else -1. */
	public static void requestNewTokenIfNeed(XyCallBack callBack) {
		// An empty or missing token starts a request on this thread. If a token request is already
		// running, requestToken returns at once and callBack is not called.
		if (StringUtils.isNull(XyTokenHttpRequest.getToken())) {
			HttpRequester.requestToken(false, callBack);
		} else {
			XyUtil.doXycallBackResult(callBack, 0);
		}
	}

	/**
	 * Whether the SDK may go online on the host's network type: 1 wifi only, otherwise any
	 * connected network.
	 */
	public static boolean checkAccessNetWork(int supportNetworkType) {
		if (!checkOnlineNetWork(null)) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) Constant.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is present here because checkOnlineNetWork just found it connected.
		// Type 1 on mobile data gives false, while type 2 on any connected network gives true.
		return supportNetworkType != 1 || cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** As checkAccessNetWork(int); wifiOnly asks for wifi whatever the type. */
	public static boolean checkAccessNetWork(int supportNetworkType, boolean wifiOnly) {
		// (2, true) is checked as type 1, and (2, false) as type 2.
		return checkAccessNetWork(wifiOnly ? 1 : supportNetworkType);
	}

	/**
	 * Posts body to the named service with the SDK's token (header "tk" when useToken). The
	 * callback gets ("0", answer text) when the server answered, ("1") when it refused the token
	 * (HTTP 401 or 403), else ("2", message).
	 */
	public static void executeNewServiceHttpRequest(String service, String body, final XyCallBack callBack,
			boolean forceCheck, boolean isBg, boolean useToken, Map params) {
		Map<String, String> headers = new HashMap<String, String>();
		// The token is read once. Without a token, or with useToken false, the request goes out
		// without the tk header.
		String token = XyTokenHttpRequest.getToken();
		if (useToken && !StringUtils.isNull(token)) {
			headers.put("tk", token);
		}
		executeServiceHttpRequest(service, body, headers, new XyCallBack() {
			@Override
			public void execute(Object... obj) {
				// obj[0] is the Integer from postJson: 3 becomes "0", 401 or 403 becomes "1", and
				// any other status or -1 becomes "2" with postJson's message. For example, (500,
				// "http 500") becomes ("2", "http 500").
				if (Integer.valueOf(HTTP_OK).equals(obj[0])) {
					XyUtil.doXycallBackResult(callBack, "0", obj[1]);
				} else if (Integer.valueOf(401).equals(obj[0]) || Integer.valueOf(403).equals(obj[0])) {
					XyUtil.doXycallBackResult(callBack, "1");
				} else {
					XyUtil.doXycallBackResult(callBack, "2", obj[1]);
				}
			}
		});
	}

	/** Fetches a new token, then posts once more; a second refusal of the token ends as ("2"). */
	public static void requestNewTokenAndPostRequestAgain(String tag, String service, long timeout, boolean forceCheck,
			boolean isBg, boolean useToken, Map params, String body, final XyCallBack callBack) {
		// The token request runs on this thread first, so the post below carries whatever token it
		// stored. If a token request is already running, this returns at once and the post goes
		// out with the current token.
		HttpRequester.requestToken(false, null);
		executeNewServiceHttpRequest(service, body, new XyCallBack() {
			@Override
			public void execute(Object... obj) {
				// A second "1" is turned into "2", so this path ends after one extra post; "0" and
				// "2" pass through unchanged.
				if ("1".equals(obj[0])) {
					XyUtil.doXycallBackResult(callBack, "2", "token refused");
				} else {
					XyUtil.doXycallBackResult(callBack, obj);
				}
			}
		}, forceCheck, isBg, useToken, params);
	}

	/** The rstCode of a server answer ({"rstCode":990008,…} when the token expired), -1 when it has none. */
	public static int getTokenFailedRstCode(String result) {
		try {
			// Text that is not a JSON object, or that has no numeric rstCode, gives -1;
			// {"rstCode":0} gives 0.
			return new JSONObject(result).optInt("rstCode", -1);
		} catch (Throwable e) {
			return -1;
		}
	}

	/** The server asked for a token for the request of key: fetch one in the background. */
	public static void QueryTokenRequest(String key) {
		// The token request runs on this thread with no callback; key plays no part in it.
		HttpRequester.requestToken(false, null);
	}
}
