/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: each search sends what its option holds as a query to the map service's
 * web API (api.map.baidu.com; the stand-in server answers it in runs and tests) on a thread of
 * its own and reads the JSON answer into the result members the app reads. With no answer the
 * result's error is NETWORK_ERROR, which the callers handle as a failed search.
 */
package com.baidu.mapapi.search.core;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The searches' way to the map service's web API. */
public final class MapService {
    private static final String API = "https://api.map.baidu.com";

    private MapService() {
    }

    /** Runs a search on a thread of its own, as the SDK answers its listeners later. */
    public static void start(Runnable search) {
        new Thread(search, "map-search").start();
    }

    /** GETs path with the name/value pairs whose value is set; null when no JSON comes back. */
    public static JSONObject get(String path, Object... params) {
        StringBuilder url = new StringBuilder(API).append(path).append("?output=json");
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                url.append('&').append(params[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8));
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the result's status and error from the answer and tells whether it holds a result: no
     * answer stays NETWORK_ERROR, a nonzero status is RESULT_NOT_FOUND.
     */
    public static boolean read(SearchResult result, JSONObject answer) {
        if (answer == null) {
            return false;
        }
        result.status = answer.optInt("status", -1);
        result.error = result.status == 0 ? SearchResult.ERRORNO.NO_ERROR : SearchResult.ERRORNO.RESULT_NOT_FOUND;
        return result.status == 0;
    }
}
