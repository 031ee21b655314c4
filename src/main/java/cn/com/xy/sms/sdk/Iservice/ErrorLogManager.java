/*
 * Sends an engine error and its message to Log's error output.
 */
package cn.com.xy.sms.sdk.Iservice;

/**
 * Records the engine's errors in the log.
 */
public class ErrorLogManager {

	public static void errorLog(String msg, Throwable t) {
		Log.e(t, msg);
	}
}
