/*
 * Base class for requests to the SDK's server. A subclass passes the url, flags, key and callback
 * through the constructor, then builds its connection with getHttpURLConnection, which sets
 * timeouts and the method before it calls the subclass's setHttpHeader. isEffectiveRequest lets a
 * request go out only with a non-null connection and a known channel. The static helpers report
 * the network type, the referer and a url's service path, and the log helpers write debug lines.
 */
package cn.com.xy.sms.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A request to the SDK's server, run on the caller's thread: subclasses write the headers and
 * body and hand the answer to callBack.
 */
public abstract class BaseHttpRequest implements Runnable {
	private static final String TAG = "BaseHttpRequest";

	protected String url;
	protected RequestInfo requestInfo;
	protected String content;
	protected boolean isLogin;
	protected String rsPrvKey;
	protected XyCallBack callBack;
	protected boolean isPost;
	protected String mUrlTag;

	/**
	 * isLogin and rsPrvKey are only stored here and handed back to setHttpHeader when the
	 * connection is built.
	 */
	public BaseHttpRequest(String url, RequestInfo requestInfo, String content, boolean isLogin, String rsPrvKey,
			XyCallBack callBack, boolean isPost) {
		this.url = url;
		this.requestInfo = requestInfo;
		this.content = content;
		this.isLogin = isLogin;
		this.rsPrvKey = rsPrvKey;
		this.callBack = callBack;
		this.isPost = isPost;
	}

	public abstract void setHttpHeader(RequestInfo requestInfo, boolean isLogin, String rsPrvKey, HttpURLConnection c);

	public abstract void callBack(int errorCode, String msg);

	/** A connection to url with the subclass's headers set; null when it can't be opened. */
	protected HttpURLConnection getHttpURLConnection(boolean useCaches) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts are in milliseconds: 15 s to connect and 30 s for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(useCaches);
			conn.setDoInput(true);
			// Without POST the request stays a GET. The method is set before setHttpHeader runs,
			// so the subclass sees the final request method.
			if (isPost) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
			}
			setHttpHeader(requestInfo, isLogin, rsPrvKey, conn);
			return conn;
		} catch (Exception e) {
			// Any failure gives null, including a malformed url or an exception from the
			// subclass's setHttpHeader, so callers must check the result; isEffectiveRequest does.
			return null;
		}
	}

	/** The active network's type (ConnectivityManager.TYPE_*), -1 when there is none. */
	protected static int getCurrentNetType() {
		Context context = Constant.getContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each of these ends as -1: no connectivity service, no active network, or a network that
		// is present but not connected.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	/** A request goes out only once the host's channel is known. */
	protected boolean isEffectiveRequest(HttpURLConnection conn) {
		// ChannelInfo.getChannel loads the app key on every call, so this check can trigger that
		// load.
		return conn != null && !StringUtils.isNull(ChannelInfo.getChannel());
	}

	/** The host's extra headers: the online config value "HTTP_EXTEND_HEADER". */
	protected void addExtendHeader(HttpURLConnection conn) {
		// addRequestProperty adds to an existing header of the same name instead of replacing it;
		// an unreadable config gives an empty map, so no headers are added.
		for (Map.Entry<String, String> h : NetUtil.getServiceHeaderConfig("HTTP_EXTEND_HEADER").entrySet()) {
			conn.addRequestProperty(h.getKey(), h.getValue());
		}
	}

	/** The referer the SDK sends: the host app's package name. */
	public static String getHttpHeaderReferer() {
		return Constant.getContext().getPackageName();
	}

	/** The service part of a url, e.g. "version/package". */
	protected static String getRequestUrlTagV2(String url) {
		try {
			// A url whose path is /version/package gives version/package, since getPath leaves out
			// the query; an unparsable url is returned as it is.
			String path = new URL(url).getPath();
			return path.startsWith("/") ? path.substring(1) : path;
		} catch (Exception e) {
			return url;
		}
	}

	protected void logInfo(String urlTag, boolean start) {
		LogManager.d(TAG, (start ? "request " : "answered ") + urlTag);
	}

	protected void logNetInfo(String content, int responseLength) {
		// A null content is logged as length 0.
		LogManager.d(TAG, mUrlTag + " sent " + (content != null ? content.length() : 0) + " got " + responseLength);
	}
}
