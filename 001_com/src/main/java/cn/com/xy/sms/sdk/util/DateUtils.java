package cn.com.xy.sms.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the SDK.
 */
public class DateUtils {

	/** The current time in the given SimpleDateFormat pattern. */
	public static String getCurrentTimeString(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
