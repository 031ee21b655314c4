/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag and puts the
 * caller's tag or class name at the front of the text. The flags are computed once when the class
 * loads; debug output is gated on them, while warnings are always written.
 */
package com.meizu.assistant.tools;

import android.util.Log;

public class AssistantLog {

	private static final String TAG = "assistantApp";

	/**
	 * True on userdebug or eng builds, or when persist.sys.assistant equals "0". The value is read
	 * only once, so later changes to the property are not seen here.
	 */
	public static boolean debuggable = isUserDebugBuild() || isAssistantLogDisabled();
	public static boolean debugBuild = debuggable;

	public static boolean debugLoggable = debugBuild || Log.isLoggable(TAG, Log.DEBUG);

	public static boolean verboseLoggable = debugBuild || Log.isLoggable(TAG, Log.VERBOSE);

	public static void debug(String tag, String message) {
		if (debugLoggable) {
			Log.d(TAG, withSeparator(tag) + message);
		}
	}

	public static void warn(Object object, String message) {
			Log.w(TAG, classPrefix(object) + message);
	}

	public static void warnWithException(Object object, String message, Exception e) {
			Log.w(TAG, classPrefix(object) + message, e);
	}

	private static String classPrefix(Object object) {
		// The class-name prefix appears only when debuggable is true, and a null object gives an
		// empty prefix.
		if (debuggable)
			return object == null ? "" : object.getClass().getSimpleName() + " - ";
		else
			return "";
	}

	private static String withSeparator(String tag) {
		return tag + " - ";
	}

	private static boolean isUserDebugBuild() {
		final String buildType = SystemPropertiesUtils.getSystemProperty("ro.build.type");
		return "userdebug".equals(buildType) || "eng".equals(buildType);
	}

	public static boolean isAssistantLogDisabled() {
		return "0".equals(SystemPropertiesUtils.getSystemProperty("persist.sys.assistant"));
	}
}
