/*
 * Adds a timestamp and an MD5 signature to a mutable parameter map: entries are sorted by key,
 * joined as key=value pairs with '&', suffixed with a colon and a secret, then hashed as UTF-8.
 */
package com.meizu.flyme.media.news.helper;

import com.meizu.flyme.media.news.util.Md5Utils;
import com.meizu.flyme.media.news.util.UrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class RequestSigner {

    public static void sign(Map<String, String> params) {
        // A map that already carries a sign entry is left untouched, so signing twice never
        // changes the timestamp.
        if (params.containsKey("sign")) {
            return;
        }
        // Added before sorting so the timestamp is covered by the signature; any existing t value
        // is overwritten.
        params.put("t", String.valueOf(System.currentTimeMillis()));

        String[] key = new String[]{
                "YOUR_SIGN_SECRET"
        };

        ArrayList<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(params.entrySet());
        // Key order makes the result independent of map iteration order, e.g. {b=2, a=1, t=5}
        // joins to a=1&b=2&t=5; values are joined without URL encoding.
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            String key1 = (String) UrlUtils.nullToEmpty(entry.getKey());
            String value = (String) UrlUtils.nullToEmpty(entry.getValue());
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(key1);
            query.append('=');
            query.append(value);
        }

        String sign = Md5Utils.md5(query.toString() + ":" + key[0], "utf-8");
        params.put("sign", sign);
    }
}
