/*
 * Varargs callback through which the SDK returns status and data to callers.
 */
package cn.com.xy.sms.util;

/**
 * Callback through which the SDK hands results back to its caller. The values are positional:
 * a status code first, then the data.
 */
public interface SdkCallBack {
	void execute(Object... obj);
}
