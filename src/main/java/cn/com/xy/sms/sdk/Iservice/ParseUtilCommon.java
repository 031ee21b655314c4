/*
 * Static helpers with one piece of per-thread state: ad records the rule name the current thread
 * is reading, and vtp puts that name in its error when a named fragment is missing. format, the
 * two complex-key movers and trimMap edit a parser's result map in place. NULL, spilt and
 * ARR_SPLIT fix how unmatched and multi-valued fields are encoded, and SmsParser.toReplays splits
 * on them.
 */
package cn.com.xy.sms.sdk.Iservice;

import cn.com.xy.sms.sdk.dex.Benchmark;

import java.util.Iterator;
import java.util.Map;

/**
 * Helpers shared by the engine's parsers: the NULL marker and array separator of parsed values,
 * timing hooks, value formatting and clean-up, and the hooks through which the parsers read their
 * rule text. The rule text ships plain, so those hooks hand it on unchanged.
 */
public class ParseUtilCommon {

	/** Value of a feature whose group matched nothing. */
	public static final String NULL = "NULL";

	/** Joins the values of a feature found more than once. */
	public static final String spilt = "__ARR__";

	/** Splits a value of several into its parts. */
	public static final Pattern ARR_SPLIT = Pattern.compile(spilt, 16);

	/** Test mode: the engine joins place lists into one text instead of an array. */
	public static boolean isTest = false;

	/** One or more NULL markers. */
	public static final Pattern PAT_NULLS = Pattern.compile("(?:NULL)+");

	/**
	 * Matches each <head=…> or <tail=…> directive; group 2 stops at the first '>', so an argument
	 * can't contain one.
	 */
	private static final Pattern PAT_FMT = Pattern.compile("<(head|tail)=([^>]+)>");

	/** Name of the rule being read by the current thread (scene id or regex name). */
	private static final ThreadLocal<String> CURRENT = new ThreadLocal<String>();

	public static void reset(String timer) {
		Benchmark.reset(timer);
	}

	public static void tick(String timer) {
		Benchmark.tick(timer);
	}

	/** A trace line of the engine, logged in debug mode only. */
	public static void log(String msg) {
		if (Env.debugable()) {
			android.util.Log.d("Iservice", msg);
		}
	}

	public static void ad(String name) {
		CURRENT.set(name);
	}

	/** Rule text of a scene as stored in its node. */
	public static String dd(String sceneId, String text) {
		return text;
	}

	/** A regex as stored in the rules. */
	public static String decodeRegex(String regex) {
		return regex;
	}

	/** A named regex fragment; the rules keep one version of each. */
	public static String vtp(String name, String value) {
		// A missing fragment fails at once and names the rule this thread last set through ad.
		if (value == null) {
			throw new IllegalArgumentException("no regex named " + name + " (" + CURRENT.get() + ")");
		}
		return value;
	}

	/**
	 * Applies a formatter such as "$<head=[A-Z]{2}>" to the value of key: head=R keeps the value
	 * from the first match of R on, tail=T cuts it after the last T.
	 */
	public static void format(Map<String, Object> resultMap, String value, String key, String formater, String def) {
		// Directives apply left to right, each one working on the result of the one before.
		Matcher m = PAT_FMT.matcher(formater);
		String v = value;
		while (m.find()) {
			String arg = m.group(2);
			if ("head".equals(m.group(1))) {
				// head compiles its argument as a regex on every call, so a malformed argument
				// throws PatternSyntaxException.
				java.util.regex.Matcher hm = java.util.regex.Pattern.compile(arg).matcher(v);
				if (hm.find()) {
					// Example: value "xxCA123" with head=[A-Z]{2} becomes "CA123"; when the regex
					// finds nothing, the value stays unchanged.
					v = v.substring(hm.start());
				}
			} else {
				// tail is plain text, not a regex: "A-B-C" with tail=- becomes "A-B-", because
				// lastIndexOf gives 3 and the cut is at 3+1.
				int idx = v.lastIndexOf(arg);
				if (idx >= 0) {
					v = v.substring(0, idx + arg.length());
				}
			}
		}
		// value must not be null, since length is read here. An empty result stores def instead.
		resultMap.put(key, v.length() > 0 ? v : def);
	}

	/** Moves a "_complex" seat value to its plain key. */
	public static void parseTrainSeatRegex(Map<String, Object> resultMap, String value, String key) {
		moveComplex(resultMap, value, key);
	}

	/** Moves a "_complex" place value to its plain key. */
	public static void parseAirport(Map<String, Object> resultMap, String value, String key) {
		moveComplex(resultMap, value, key);
	}

	private static void moveComplex(Map<String, Object> resultMap, String value, String key) {
		// Keys without the suffix are left untouched. Example: "seat_complex" is removed and its
		// value stored under "seat".
		if (key.endsWith("_complex")) {
			resultMap.remove(key);
			resultMap.put(key.substring(0, key.length() - "_complex".length()), value);
		}
	}

	/** Trims every text value; values left empty are removed. */
	public static void trimMap(Map<String, Object> resultMap) {
		// Removing through the iterator avoids ConcurrentModificationException. Values that aren't
		// String are left as they are.
		Iterator<Map.Entry<String, Object>> it = resultMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> e = it.next();
			if (e.getValue() instanceof String) {
				String v = ((String) e.getValue()).trim();
				if (v.isEmpty()) {
					it.remove();
				} else {
					e.setValue(v);
				}
			}
		}
	}
}
