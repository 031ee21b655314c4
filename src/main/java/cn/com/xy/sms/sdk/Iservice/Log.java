/*
 * Thin wrapper sending info and error lines to android.util.Log with one fixed tag.
 */
package cn.com.xy.sms.sdk.Iservice;

/**
 * The engine's log: hands on to android.util.Log under the tag "Iservice".
 */
public class Log {

	private static final String TAG = "Iservice";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	/**
	 * The throwable comes first here, the reverse of android.util.Log's argument order.
	 */
	public static void e(Throwable t, String msg) {
		android.util.Log.e(TAG, msg, t);
	}
}
