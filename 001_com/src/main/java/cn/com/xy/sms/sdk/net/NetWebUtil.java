package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to a full url of the SDK's web services (movies, service lookups). The
 * callback gets (3, response text) on success, otherwise (-1 or the HTTP status, a message).
 */
public class NetWebUtil {

	/** Posts on the net-web pool and returns at once. */
	public static void sendPostRequest(String url, String body, final SdkCallBack callBack) {
		ThreadPools.netWebExecutor.execute(new AsyncPostRunnable(url, body, new XyCallBack() {
			@Override
			public void execute(Object... obj) {
				XyUtil.doXycallBackResult(callBack, obj);
			}
		}));
	}

	/** Posts on the calling thread. */
	public static void sendPostRequestSync(String url, String body, XyCallBack callBack) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				XyUtil.doXycallBackResult(callBack, status, "http " + status);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			XyUtil.doXycallBackResult(callBack, NetUtil.HTTP_OK, bytes.toString("UTF-8"));
		} catch (Exception e) {
			XyUtil.doXycallBackResult(callBack, -1, "net error: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
