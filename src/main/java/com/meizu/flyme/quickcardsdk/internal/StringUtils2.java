/*
 * Whitespace-only strings count as empty, as does null: "  " gives isEmpty true and hasValue
 * false.
 */
package com.meizu.flyme.quickcardsdk.internal;

public class StringUtils2 {
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean hasValue(String str) {
        return !isEmpty(str);
    }
}
