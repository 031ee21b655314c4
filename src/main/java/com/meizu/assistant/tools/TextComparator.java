/*
 * Orders two non-null strings with String.compareTo when both are non-empty, and returns -1
 * whenever either is empty, even when both are empty.
 */
package com.meizu.assistant.tools;

import android.text.TextUtils;

public class TextComparator {

    public static int compareNonEmpty(String oa, String ob) {
        if (oa.length() > 0 && ob.length() > 0) {
            if (TextUtils.isEmpty(oa) || TextUtils.isEmpty(ob)) {
                if (!TextUtils.isEmpty(oa)) {
                    return 1;
                }
                return !TextUtils.isEmpty(ob) ? -1 : -1;
            }
            return oa.compareTo(ob);
        }
        return -1;
    }

}
