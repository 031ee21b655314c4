/*
 * Builds a parenthesized list of single-quoted SQL string literals for an IN clause, e.g. [a, O'b]
 * becomes ('a','O''b').
 */
package com.meizu.syncsdk.storage;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class SqlUtils {

    public static String toSqlInList(List<String> list) {
        if (list == null || list.size() == 0) {
            return "()";
        }
        StringBuffer str = new StringBuffer();
        str.append("(");
        Iterator<String> iterator = list.iterator();
        while(iterator.hasNext()){
            String cid = iterator.next();
            // Null or empty entries are skipped rather than emitted as ''.
            if (TextUtils.isEmpty(cid)) {
                continue;
            }
            str.append("'");
            // escape quotes so the value stays a single SQL literal
            str.append(cid.replace("'", "''"));
            str.append("',");
        }
        String sql = str.toString();
        // If every entry was skipped, only "(" remains, so "()" is returned.
        if (sql.length() <= 1) {
            return "()";
        }
        // Drops the trailing comma left by the last entry.
        sql = sql.substring(0, sql.length() - 1);
        sql = sql + ")";
        return sql;
    }
}
