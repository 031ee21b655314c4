/*
 * Static helpers that search arrays and convert between arrays or collections and delimited
 * strings. The join methods share one loop: null or empty input gives null, each element is
 * wrapped in the optional prefix and suffix, and the delimiter goes between elements. The split
 * methods do the reverse and return null for a null or empty value or a null delimiter.
 */
package com.meizu.assistant.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ArrayUtil {
    /**
     * Null elements are skipped and each element's equals is called with the key, so a null key
     * never matches.
     */
    public static boolean containsObject(Object[] object, Object key) {
        if (object == null) {
            return false;
        }
        for (Object obj : object) {
            if (obj != null && obj.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first element equal to obj, or -1 when either argument is null or
     * nothing matches.
     */
    public static <T> int indexOf(T[] objList, T obj) {
        if (objList == null || obj == null) {
            return -1;
        }
        for (int i = 0; i < objList.length; i++) {
            if (obj.equals(objList[i])) {
                return i;
            }
        }
        return -1;
    }

    public static String joinLongs(long[] values, String prefix, String suffix, String delimiter) {
        if (values == null || values.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(values.length * 30);
        for (long val : values) {
            // The delimiter is added only once the builder holds text; for example, values {1, 2}
            // with "<", ">" and "," give "<1>,<2>".
            if (sb.length() > 0 && delimiter != null) {
                sb.append(delimiter);
            }
            if (prefix != null) {
                sb.append(prefix);
            }
            sb.append(val);
            if (suffix != null) {
                sb.append(suffix);
            }
        }
        return sb.toString();
    }

    public static <T> String joinArray(T[] values, String delimiter) {
        return joinArray(values, null, null, delimiter);
    }

    public static <T> String joinArray(T[] values, String prefix, String suffix, String delimiter) {
        if (values == null || values.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(values.length * 30);
        for (T val : values) {
            // Because the check is on builder length, a leading empty-string element with no
            // prefix or suffix suppresses the next delimiter: {"", "a"} with "," gives "a". Null
            // elements are appended as "null".
            if (sb.length() > 0 && delimiter != null) {
                sb.append(delimiter);
            }
            if (prefix != null) {
                sb.append(prefix);
            }
            sb.append(val);
            if (suffix != null) {
                sb.append(suffix);
            }
        }
        return sb.toString();
    }

    public static <T> String joinCollection(Collection<T> values) {
        // Defaults to a comma delimiter with no prefix or suffix.
        return joinCollection(values, null, null, ",");
    }

    public static <T> String joinCollection(Collection<T> values, String prefix, String suffix, String delimiter) {
        if (values == null || values.size() <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(values.size() * 30);
        for (T val : values) {
            if (sb.length() > 0 && delimiter != null) {
                sb.append(delimiter);
            }
            if (prefix != null) {
                sb.append(prefix);
            }
            sb.append(val);
            if (suffix != null) {
                sb.append(suffix);
            }
        }
        return sb.toString();
    }

    public static List<String> splitToList(String value, String delimiter) {
        if (value == null || value.length() == 0 || delimiter == null) {
            return null;
        }
        // The delimiter is a regular expression, so "." or "|" must be escaped, and String.split
        // drops trailing empty pieces.
        String[] splits = value.split(delimiter);
        ArrayList<String> list = new ArrayList();
        // Copied into an ArrayList so the caller gets a list it can grow or shrink.
        list.addAll(Arrays.asList(splits));
        return list;
    }

    public static String[] splitToArray(String value, String delimiter) {
        if (value == null || value.length() == 0 || delimiter == null) {
            return null;
        }
        return value.split(delimiter);
    }

    public static long[] splitToLongArray(String value, String delimiter) {
        if (value == null || value.length() == 0 || delimiter == null) {
            return null;
        }
        String[] strs = value.split(delimiter);
        long[] ou = new long[strs.length];
        for (int i = 0; i < strs.length; i++) {
            // A piece that is not a number, such as the empty piece in "1,,2", throws
            // NumberFormatException to the caller.
            ou[i] = Long.parseLong(strs[i]);
        }
        return ou;
    }

    public static double[] splitToDoubleArray(String value, String delimiter) {
        if (value == null || value.length() == 0 || delimiter == null) {
            return null;
        }
        String[] strs = value.split(delimiter);
        double[] ou = new double[strs.length];
        for (int i = 0; i < strs.length; i++) {
            // Same as the long version: an unparsable piece throws NumberFormatException.
            ou[i] = Double.parseDouble(strs[i]);
        }
        return ou;
    }
}
