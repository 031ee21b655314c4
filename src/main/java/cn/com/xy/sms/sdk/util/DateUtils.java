/*
 * Formats and parses date texts with a new SimpleDateFormat on each call, in the default locale
 * and time zone, and counts whole days between two times.
 */
package cn.com.xy.sms.sdk.util;

import java.text.ParseException;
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

	/** The time (ms) in the given SimpleDateFormat pattern. */
	public static String getTimeString(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** Whether date text a, read in the pattern, is later than date text b. */
	public static boolean compareDateString(String a, String b, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
			// Equal times also give false, as does a text that can't be read in the pattern.
			return format.parse(a).after(format.parse(b));
		} catch (ParseException e) {
			return false;
		}
	}

	/** The time (ms) of a date text read in the pattern, 0 when it can't be read. */
	public static long getTime(String text, String pattern) {
		try {
			// Any failure, a bad pattern or a null text included, gives 0.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
		} catch (Exception e) {
			return 0L;
		}
	}

	/** The whole days from time a to time b (ms). */
	public static int differentDaysByMillisecond(long a, long b) {
		// Divides by one day's milliseconds and truncates toward zero: 36 hours gives 1, and minus
		// 36 hours gives -1.
		return (int) ((b - a) / 86400000L);
	}
}
