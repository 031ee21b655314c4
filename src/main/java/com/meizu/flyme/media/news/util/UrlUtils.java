/*
 * Builds URLs by merging a map of parameters into an existing query string, and supplies the UTF-8
 * encode and decode helpers and the query serialiser this relies on. buildUrlIgnoringNulls splits
 * the base URL into path, query and fragment, then decodes the existing pairs into an ordered map.
 * It overlays the new parameters and re-encodes everything through toQueryString and encodeUrl.
 */
package com.meizu.flyme.media.news.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meizu.flyme.media.news.helper.NewsLog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UrlUtils {

    /**
     * Returns b whenever a is null or empty, even if b is itself null or empty.
     */
    public static <T extends CharSequence> T firstNotEmpty(T a, T b) {
        return a == null || a.length() == 0 ? b : a;
    }

    public static String buildUrl(String baseUrl, Map<String, ?> params) {
        return buildUrlIgnoringNulls(baseUrl, params, false);
    }

    public static String buildUrlIgnoringNulls(@NonNull String baseUrl,
                                               @Nullable Map<String, ?> params,
                                               boolean removeIfValueIsNull) {
        if (params != null && !params.isEmpty()) {
            int queryStartPos = baseUrl.indexOf(63);
            int fragmentStartPos = baseUrl.indexOf(35);
            if (fragmentStartPos > 0 && queryStartPos > fragmentStartPos) {
                // a '?' inside the fragment belongs to the fragment, not to the query
                queryStartPos = -1;
            }
            String baseString;
            Map<String, Object> combinedParams = new LinkedHashMap<>();
            String queryString;
            if (queryStartPos > 0) {
                baseString = baseUrl.substring(0, queryStartPos);
                if (fragmentStartPos > queryStartPos) {
                    queryString = baseUrl.substring(queryStartPos + 1, fragmentStartPos);
                } else {
                    queryString = baseUrl.substring(queryStartPos + 1);
                }

                if (!queryString.isEmpty()) {
                    // parameters are separated by '&', or by ';' when no '&' is present
                    String[] paramPairs;
                    if (queryString.indexOf(38) > 0) {
                        paramPairs = queryString.split("&");
                    } else if (queryString.indexOf(59) > 0) {
                        paramPairs = queryString.split(";");
                    } else {
                        paramPairs = new String[]{queryString};
                    }

                    for (String paramPair : paramPairs) {
                        int index = paramPair.indexOf('=');
                        // A pair without '=' is kept with an empty value, and its name is stored
                        // without decoding.
                        if (index < 0) {
                            combinedParams.put(paramPair, "");
                        } else {
                            String paramName = decodeUrl(paramPair.substring(0, index));
                            String name = decodeUrl(paramPair.substring(index + 1));
                            // Existing names and values are decoded here because toQueryString
                            // encodes every key and value again, which keeps already-encoded text
                            // from being encoded twice.
                            combinedParams.put(paramName, name);
                        }
                    }
                }
            } else {
                baseString = baseUrl;
                if (fragmentStartPos > 0) {
                    baseString = baseUrl.substring(0, fragmentStartPos);
                }
            }

            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                // A put on an existing key keeps that key's original position in the
                // LinkedHashMap. With removeIfValueIsNull false, a null value is kept and later
                // written as the text null.
                if (value == null && removeIfValueIsNull) {
                    combinedParams.remove(entry.getKey());
                } else {
                    combinedParams.put(entry.getKey(), value);
                }
            }

            queryString = toQueryString(combinedParams);
            StringBuilder sb = new StringBuilder(baseString);
            if (!TextUtils.isEmpty(queryString)) {
                sb.append('?');
                sb.append(queryString);
            }

            if (fragmentStartPos > 0) {
                String fragment = baseUrl.substring(fragmentStartPos + 1);
                sb.append('#');
                // The fragment is decoded and then encoded, so it ends up encoded exactly once.
                sb.append(encodeUrl(decodeUrl(fragment)));
            }

            return sb.toString();
        } else {
            return baseUrl;
        }
    }

    /**
     * Null or empty input gives an empty string; if decoding throws, the error is logged and the
     * input is returned unchanged.
     */
    public static String decodeUrl(String text) {
        if (text != null && !text.isEmpty()) {
            try {
                text = URLDecoder.decode(text, StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                NewsLog.logError("ReaderTextUtils", "decodeUrl: " + e);
            }

            return text;
        } else {
            return "";
        }
    }

    /**
     * Follows the same contract as decodeUrl; URLEncoder writes spaces as + and percent-encodes
     * other reserved characters.
     */
    public static String encodeUrl(String text) {
        if (text != null && !text.isEmpty()) {
            try {
                text = URLEncoder.encode(text, StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                NewsLog.logError("ReaderTextUtils", "encodeUrl: " + e);
            }

            return text;
        } else {
            return "";
        }
    }

    /**
     * Joins key=value pairs with & in the map's iteration order and encodes both sides, with
     * String.valueOf turning a null value into null. A null or empty map gives an empty string.
     */
    public static String toQueryString(@Nullable Map<String, ?> params) {
        if (params != null && !params.isEmpty()) {
            boolean first = true;
            StringBuilder sb = new StringBuilder();

            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append('&');
                }

                sb.append(encodeUrl(entry.getKey()));
                sb.append('=');
                sb.append(encodeUrl(String.valueOf(entry.getValue())));
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    @NonNull
    public static <T extends CharSequence> T nullToEmpty(@Nullable T text) {
        return text == null ? (T) "" : text;
    }
}
