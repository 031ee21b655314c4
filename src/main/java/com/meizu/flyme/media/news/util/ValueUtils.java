/*
 * Null-safe collection emptiness check, and a lenient int conversion that falls back to a default
 * value.
 */
package com.meizu.flyme.media.news.util;

import android.text.TextUtils;

import com.meizu.flyme.media.news.helper.NewsLog;

import java.util.Collection;

public class ValueUtils {
    private static int firstState = -1;
    private static int secondState = -1;

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Numbers are truncated by intValue, so 3.9 becomes 3. Non-empty text must parse as a whole
     * int, so 12.5 or abc logs the error and yields defaultValue, as do null and empty text.
     */
    public static int toInt(Object o, int defaultValue) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        } else if (o instanceof CharSequence && !TextUtils.isEmpty((CharSequence) o)) {
            try {
                return Integer.parseInt(o.toString());
            } catch (Exception e) {
                NewsLog.logErrorWithThrowable(e, "NewsSDKUtils", "toInt o=" + o);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

}
