/*
 * Builds ACTION_VIEW intents that open map apps on a place or a route, each through that app's own
 * URI scheme. Each public builder assembles a relative URI (via Uri.Builder) or a JSON string.
 * buildSchemeIntentWithPath or buildSchemeIntent then prefixes it with a scheme and authority.
 * Several builders also add a map_package extra naming the target package. No builder checks that
 * the app is present; isBaiduMapInstalled is a separate version check.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MapIntents {
    public static final String[] mapPackages = {
            "com.baidu.BaiduMap",
            "com.autonavi.minimap",
            "com.tencent.map",
    };

    public static Intent buildBaiduMarkerIntent(boolean isRoute, String poiOrLatLng, String type,
                                                 String title, String content, boolean traffic, boolean topStatus) {
        String markerUri = Uri.parse("marker").buildUpon()
                .appendQueryParameter("coord_type", type)
                .appendQueryParameter("src", "meizu|com.meizu.assistant")
                .appendQueryParameter("location", poiOrLatLng)
                .appendQueryParameter("title", title)
                .appendQueryParameter("content", content)
                .appendQueryParameter("traffic", traffic ? "on" : "off")
                .appendQueryParameter("status", topStatus ? "bottom" : "middle")
                .build().toString();
        return isRoute ?
                buildSchemeIntentWithPath("meizu_baidumap", "map", markerUri)
                : buildSchemeIntentWithPath("baidumap", "map", markerUri);
    }

    /**
     * title fills the poiname parameter; lat and lon are passed through as given.
     */
    public static Intent buildAmapViewIntent(String lat, String lon, String poi, String title) {
        String markerUri = Uri.parse("viewMap").buildUpon()
                .appendQueryParameter("sourceApplication", "com.meizu.assistant")
                .appendQueryParameter("lat", lat)
                .appendQueryParameter("lon", lon)
                .appendQueryParameter("poiname", title)
                .appendQueryParameter("dev", "0")
                .build().toString();
        return buildSchemeIntent("androidamap", markerUri);
    }

    /**
     * The JSON text is appended as the path without URI encoding; name is left out when title is
     * empty.
     */
    public static Intent buildFlymeMarkerIntent(String lat, String lng, String title) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("lat", lat);
            obj.put("lng", lng);
            if (!TextUtils.isEmpty(title)) {
                obj.put("name", title);
            }
        } catch (JSONException ignored) {
        }
        return buildSchemeIntentWithPath("flyme_map", "show_map", obj.toString());
    }

    public static Intent buildGeoIntent(String title, String location) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 全角逗号、括号、空格和半角括号都替换为半角逗号
        String encodeLocation = Uri.encode(location.replaceAll("，|\\(|\\)| |（|）", ","));
        // Without a title the query is just the location. With one it is title(location), and the
        // title is not encoded: title Home gives geo:0,0?q=Home(12.3%2C45.6).
        if (TextUtils.isEmpty(title)) {
            intent.setData(Uri.parse("geo:0,0?q=" + encodeLocation));
        } else {
            intent.setData(Uri.parse("geo:0,0?q=" + title + "(" + encodeLocation + ")"));
        }
        return intent;
    }

    public static Intent buildFlymeRouteIntent(String targetLat, String targetLng, boolean isTransit) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("lat_target", targetLat);
            obj.put("lng_target", targetLng);
            // type_route is 2 for transit and 1 otherwise.
            obj.put("type_route", isTransit ? 2 : 1);
        } catch (JSONException ignored) {
        }
        Intent intent = buildSchemeIntentWithPath("flyme_map", "show_path", obj.toString());
        intent.putExtra("map_package", "com.meizu.net.map");
        return intent;
    }

    public static Intent buildBaiduRouteIntent(boolean isEnabled, String pointOrLatLng, boolean isTransit, String type) {
        String navUri = Uri.parse("direction").buildUpon()
                .appendQueryParameter("coord_type", type)
                .appendQueryParameter("src", "meizu|com.meizu.assistant")
                .appendQueryParameter("destination", pointOrLatLng)
                .appendQueryParameter("mode", isTransit ? "transit" : "driving")
                .build().toString();

        Log.d("MapJumpUtil", "uri;" + navUri);

        // isEnabled selects both the scheme (meizu_baidumap or baidumap) and the matching
        // map_package extra.
        if (isEnabled) {
            Intent intent = buildSchemeIntentWithPath("meizu_baidumap", "map", navUri);
            intent.putExtra("map_package", "com.baidu.BaiduMap.meizu");
            return intent;
        } else {
            Intent intent = buildSchemeIntentWithPath("baidumap", "map", navUri);
            intent.putExtra("map_package", "com.baidu.BaiduMap");
            return intent;
        }
    }

    public static Intent buildAmapRouteIntent(String pointOrLatLng, String lat, String lon, String poi,
                                              boolean isTransit) {
        // t is 1 for transit and 0 otherwise. dname carries pointOrLatLng and dev carries poi; the
        // destination coordinates go in dlat and dlon.
        String uri = Uri.parse("route").buildUpon().appendQueryParameter("sourceApplication", "com.meizu.assistant")
                .appendQueryParameter("t", isTransit ? "1" : "0")
                .appendQueryParameter("dlat", lat)
                .appendQueryParameter("dlon", lon)
                .appendQueryParameter("dname", pointOrLatLng)
                .appendQueryParameter("dev", poi)
                .appendQueryParameter("t", isTransit ? "1" : "0")
                .build().toString();
        Intent intent = buildSchemeIntent("androidamap", uri);
        intent.putExtra("map_package", "com.autonavi.minimap");
        return intent;
    }

    public static Intent buildQqRouteIntent(String latLng, String pointOrLatLng, boolean isTransit) {
        // tocoord carries latLng and to carries pointOrLatLng; coord_type is fixed at 2.
        String navUri = Uri.parse("routeplan").buildUpon()
                .appendQueryParameter("referer", "com.meizu.assistant")
                .appendQueryParameter("type", isTransit ? "bus" : "drive")
                .appendQueryParameter("to", pointOrLatLng)
                .appendQueryParameter("tocoord", latLng)
                .appendQueryParameter("coord_type", "2")
                .build().toString();
        Intent intent = buildSchemeIntentWithPath("qqmap", "map", navUri);
        intent.putExtra("map_package", "com.tencent.map");
        return intent;
    }

    private static Intent buildSchemeIntentWithPath(String scheme, String authority, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(scheme + "://" + authority + "/" + uri));
        return intent;
    }

    private static Intent buildSchemeIntent(String scheme, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(scheme + "://" + uri));
        return intent;
    }

    public static boolean isBaiduMapInstalled(Context context) {
        // Counts the app as installed only from version code 796 upward.
        return AppUtil.getAppVersionCode(context, "com.baidu.BaiduMap") >= 796;
    }
}
