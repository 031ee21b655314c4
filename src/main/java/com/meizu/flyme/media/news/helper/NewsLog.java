/*
 * Static logging front end over android.util.Log that prefixes every tag with a fixed base tag.
 * DEBUG is read once, when the class loads, from whether that base tag is loggable at VERBOSE.
 * Debug and JSON output are dropped unless DEBUG is set, while warnings and errors are always
 * written.
 */
package com.meizu.flyme.media.news.helper;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.flyme.media.news.protocol.Converter;

@SuppressWarnings("unused")
public class NewsLog {
    public static final boolean DEBUG = Log.isLoggable("NewsLiteLogger", Log.VERBOSE);

    private static String format(String format, Object[] args) {
        // With no args the format string is returned untouched, so a literal percent sign in a
        // message without arguments is not read as a format specifier.
        return args.length == 0 ? format : String.format(format, args);
    }

    private static String tag(String clazz) {
        return TextUtils.isEmpty(clazz) ? "NewsLiteLogger" : "NewsLiteLogger-" + clazz;
    }

    @SuppressWarnings("ConstantConditions")
    public static void logDebug(String tag, String format, Object... args) {
        if (DEBUG) Log.d(tag(tag), format(format, args));
    }

    public static void logWarn(String tag, String format, Object... args) {
        Log.w(tag(tag), format(format, args));
    }

    public static void logError(String tag, String format, Object... args) {
        logErrorWithThrowable(null, tag, format, args);
    }

    public static void logErrorWithThrowable(Throwable t, String tag, String format, Object... args) {
        if (t == null) Log.e(tag(tag), format(format, args));
        else Log.e(tag(tag), format(format, args), t);
    }

    public static void logJson(String tag, String msg, Object obj) {
        if (!DEBUG) return;
        try {
            // A CharSequence is parsed first so that JSON text is pretty-printed as a structure. A
            // parse or serialization failure is logged as an error instead of thrown.
            Object json = obj instanceof CharSequence ? JSON.parse(obj.toString()) : obj;
            Log.d(tag(tag), msg + ":" + JSON.toJSONString(json, true));
        } catch (Exception e) {
            Log.e(tag(tag), "json: error=" + e);
        }
    }

    /**
     * Defers formatting: the returned object runs the converter only when its toString is called.
     * When logDebug is skipped because DEBUG is false, format is never reached and the converter
     * never runs.
     */
    public static <T> Object lazy(@NonNull T value, @NonNull Converter<T, String> formatter) {
        return new LazyString<>(value, formatter);
    }

    private static final class LazyString<T> {
        @NonNull
        private final Converter<T, String> formatter;
        @NonNull
        private final T value;

        LazyString(@NonNull T value, @NonNull Converter<T, String> formatter) {
            this.value = value;
            this.formatter = formatter;
        }

        @Override
        public String toString() {
            return formatter.convert(value);
        }
    }
}
