package com.xy.bizport.util;

/**
 * Lenient conversions that return null or a given fallback rather than throwing.
 */
public class ObjectTransformUtils {

    /**
     * 尽最大可能转换对象为long类型数据 Long , Double , Float 都可转换
     */
    public static Long toLong(Object obj) {
        // Float and Double are truncated toward zero. Strings are parsed as double, so "3.7" gives
        // 3 and "1e3" gives 1000. Past 2^53 precision is lost, values beyond the long range clamp
        // to Long.MIN_VALUE/MAX_VALUE, and "NaN" gives 0.
        Long val = null;
        if (obj instanceof Long) {
            val = (Long) obj;
        } else {
            if (obj instanceof Number) {
                val = ((Number) obj).longValue();
            } else {
                if (obj instanceof String) {
                    try {
                        val = (long) Double.parseDouble((String) obj);
                    } catch (NumberFormatException e) {
                        // not a number; result stays null
                    }
                }
            }
        }
        return val;
    }

    /**
     * 尽最大可能转换对象为boolean类型数据
     */
    public static boolean toBooleanOr(Object obj, boolean or) {
        // Only "true" and "false" in any case are read. Anything else, including null, gives or.
        boolean val = or;
        if (obj instanceof Boolean) {
            val = (boolean) obj;
        } else {
            if (obj instanceof String) {
                String sObj = (String) obj;
                if ("true".equalsIgnoreCase(sObj)) {
                    val = true;
                } else {
                    if ("false".equalsIgnoreCase(sObj)) {
                        val = false;
                    }
                }
            }
        }
        return val;
    }

    /**
     * 尽最大可能转换对象为String类型数据
     */
    public static String toStringValue(Object obj) {
        String val;
        if (obj instanceof String) {
            val = (String) obj;
        } else {
            // Non-strings use String.valueOf. Null stays null.
            val = null != obj ? String.valueOf(obj) : null;
        }
        return val;
    }

    /**
     * 尽最大可能转换对象为boolean类型数据
     */
    public static Boolean toBoxedBoolean(Object obj) {
        // Like toBooleanOr, but it returns null for anything unrecognised so callers can tell
        // missing from false.
        Boolean val = null;
        if (obj instanceof Boolean) {
            val = (Boolean) obj;
        }
        else if (obj instanceof String) {
            String sObj = (String) obj;
            if ("true".equalsIgnoreCase(sObj)) {
                val = Boolean.TRUE;
            }
            else if ("false".equalsIgnoreCase(sObj)) {
                val = Boolean.FALSE;
            }
        }
        return val;
    }
}
