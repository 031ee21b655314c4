/*
 * Gathers string helpers: a null or blank test used across the SDK, +86 phone-number normalisation
 * and the tests built on it, map look-ups with defaults, MD5 hex digests, gzip packing and URL
 * encoding. Every number helper goes through getPhoneNumberNo86, so spaces and dashes are dropped
 * before any prefix or pattern check.
 */
package cn.com.xy.sms.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * String helpers of the SDK.
 */
public class StringUtils {

	/**
	 * Null, blank and "null" (any case) all count as no value.
	 */
	public static boolean isNull(String str) {
		// Both checks trim first, so " NULL " also counts as no value; for example "  " gives true
		// and "0" gives false.
		return str == null || str.trim().length() == 0 || str.trim().equalsIgnoreCase("null");
	}

	/**
	 * The SDK's encoding of action data. Its form is hidden and not in the code, so it is not
	 * written: a call fails with UnsupportedOperationException.
	 */
	public static String encode(String text) {
		throw new UnsupportedOperationException("hidden encoding");
	}

	/** The reverse of encode: hidden as well, so not written. */
	public static String decode(String text) {
		throw new UnsupportedOperationException("hidden encoding");
	}

	/** The number without its country prefix +86, 0086 or (before an 11-digit mobile) 86. */
	public static String getPhoneNumberNo86(String number) {
		if (number == null) {
			return null;
		}
		// Separators go first so that prefixes are found behind them: "+86 138-0000-0000" becomes
		// "+8613800000000" and then "13800000000".
		String n = number.replace(" ", "").replace("-", "");
		if (n.startsWith("+86")) {
			return n.substring(3);
		}
		if (n.startsWith("0086")) {
			return n.substring(4);
		}
		// A bare 86 is stripped only when 11 digits follow (13 characters in all), so a short
		// number such as "86123" is kept whole.
		if (n.startsWith("86") && n.length() == 13) {
			return n.substring(2);
		}
		return n;
	}

	/**
	 * A value as the SDK stores it in its tables (SIM ids, their extend JSON): kept as it is, so a
	 * stored value still matches a LIKE pattern made of in(part). out(in(v)) is v.
	 */
	public static String in(String value) {
		return value;
	}

	/** A stored value read back: the reverse of in. */
	public static String out(String stored) {
		return stored;
	}

	/** The number's prefix that locates it: the first seven digits without +86 (all of a shorter one). */
	public static String getSubString(String number) {
		String n = getPhoneNumberNo86(number);
		// For example "+8613812345678" becomes "13812345678" and then "1381234"; null and numbers
		// of seven characters or fewer come back as getPhoneNumberNo86 returns them.
		return n != null && n.length() > 7 ? n.substring(0, 7) : n;
	}

	/** A person's number (an 11-digit mobile or a landline with area code), not a service number. */
	public static boolean isPhoneNumber(String number) {
		String n = getPhoneNumberNo86(number);
		// A mobile is 1 plus ten digits and a landline is 0 plus nine to eleven digits;
		// "01012345678" passes, while "12345" fails.
		return n != null && (n.matches("1\\d{10}") || n.matches("0\\d{9,11}"));
	}

	/** The map's value for key, or defaultValue when the map or the value is missing. */
	public static String getValueByKey(Map<String, String> map, String key, String defaultValue) {
		String value = map != null ? map.get(key) : null;
		// A key mapped to null also yields the default, the same as an absent key.
		return value != null ? value : defaultValue;
	}

	/** The map's value for key, or null. */
	public static String getValueByKey(Map<String, String> map, String key) {
		return getValueByKey(map, key, null);
	}

	/** The message's phone number in the action params ("phoneNum"), or null. */
	public static String getPhoneNumberFromMap(Map<String, String> params) {
		return getValueByKey(params, "phoneNum", null);
	}

	/** The MD5 of the text's UTF-8 bytes, 32 lower-case hex digits; "" when it can't be made. */
	public static String getMD5(String text) {
		try {
			// A null text throws inside the try and so yields "", as does a missing MD5 or UTF-8
			// provider.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255, so %02x always gives two
				// digits; for example byte -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static byte[] compressGZip(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(data);
		// Closing writes the gzip trailer into the buffer, so the bytes must be taken only after
		// this step or the stream is incomplete.
		out.close();
		return bytes.toByteArray();
	}

	public static byte[] uncompressGZip(byte[] data) throws IOException {
		return FileUtils.getInputStream(new GZIPInputStream(new ByteArrayInputStream(data)));
	}

	/** The last path segment of a url, without its query. */
	public static String getFileName(String url) {
		String path = url.split("[?#]")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The text url-encoded (UTF-8), the form urls are stored in. */
	public static String convertStr(String text) throws UnsupportedEncodingException {
		// URLEncoder turns spaces into "+", and reConvertStr's URLDecoder turns "+" back into
		// spaces, so the two round-trip.
		return URLEncoder.encode(text, "UTF-8");
	}

	public static String reConvertStr(String text) throws UnsupportedEncodingException {
		return URLDecoder.decode(text, "UTF-8");
	}
}
