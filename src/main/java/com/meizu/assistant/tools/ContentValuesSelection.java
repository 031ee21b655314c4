/*
 * Builds a SQL WHERE clause matching rows where at least one non-excluded column differs from the
 * given values, ANDs it onto the caller's selection, and returns the merged clause and arguments
 * as a two-element Object array. If nothing is left to compare, the original selection and args
 * come back unchanged.
 */
package com.meizu.assistant.tools;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Map;

public class ContentValuesSelection {
    public static Object[] buildSelectionExcluding(ContentValues contentValues, String selection, String[] selectionArgs, String[] excludedKeys) {
        if (contentValues == null || contentValues.size() <= 0) {
            return new Object[]{selection, selectionArgs};
        }
        StringBuilder sb = new StringBuilder(400);
        ArrayList arrayList = new ArrayList(contentValues.size());
        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            if (entry != null && entry.getKey() != null && !ArrayUtil.containsObject((Object[]) excludedKeys, (Object) entry.getKey())) {
                if (sb.length() > 0) {
                    sb.append(" OR ");
                }
                sb.append(entry.getKey());
                sb.append("!=?");
                // String.valueOf turns a null value into the text "null", so the argument list
                // always has one entry per appended "!=?".
                arrayList.add(String.valueOf(entry.getValue()));
            }
        }
        if (sb.length() == 0) {
            return new Object[]{selection, selectionArgs};
        }
        int length = selectionArgs != null ? selectionArgs.length : 0;
        // A null selection becomes the constant 1, which is true in SQLite, so the left side of
        // AND stays valid. Example: values {a=1,b=2}, selection "x=?", args ["5"] gives "(x=?) AND
        // (a!=? OR b!=?)" with args ["5","1","2"]; column order follows valueSet iteration.
        String format = String.format("(%1$s) AND (%2$s)", new Object[]{selection == null ? "1" : selection, sb.toString()});
        String[] mergedArgs = new String[(arrayList.size() + length)];
        if (length > 0) {
            System.arraycopy(selectionArgs, 0, mergedArgs, 0, length);
        }
        for (int i = 0; i < arrayList.size(); i++) {
            mergedArgs[length + i] = (String) arrayList.get(i);
        }
        return new Object[]{format, mergedArgs};
    }
}
