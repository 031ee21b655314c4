/*
 * Builds deep-link URLs that open route planning, real-time bus and traffic-feed pages in the map
 * app, and can start them as activities. It also sends four kinds of online query: city plate
 * limits, traffic feeds, route restrictions and real-time bus support. The static builders and
 * launchers need only a Context. Each query method on the singleton posts device fields plus its
 * own arguments through HttpManager.postJson, naming a remote method and one of the private
 * callback fields. Those callbacks parse the reply with JsonResponseParser and pass a status code
 * and data to whichever listener is set when the reply arrives, so set listeners before querying.
 */
package com.baidu.map.mecp.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.baidu.map.mecp.http.HttpClient;
import com.baidu.map.mecp.http.HttpManager;
import com.baidu.map.mecp.identity.MecpPreferences;
import com.baidu.map.mecp.report.OpenApiReporter;
import com.baidu.map.mecp.route.listener.OnGetCityLimitCarnoListener;
import com.baidu.map.mecp.route.listener.OnGetRouteResultListener;
import com.baidu.map.mecp.route.listener.OnGetTrafficRestrictionListener;
import com.baidu.map.mecp.route.model.TrafficFeedInfo;
import com.baidu.map.mecp.route.model.TrafficRestrictionInfo;
import com.baidu.map.mecp.trip.model.LimitCarnoInfo;
import com.baidu.map.mecp.util.AppConstants;
import com.baidu.map.mecp.util.BaiduMapUtils;
import com.baidu.map.mecp.util.JsonResponseParser;
import com.baidu.map.mecp.util.Log2;
import com.baidu.map.mecp.util.MecpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线路线查询能力的接口类
 *
 */
public class RouteApi {

    /**
     * Tag reported by the detailed driving launcher on both exits, so a report goes out whether or
     * not the map app is opened.
     */
    private static final String COMMUTE_ROUTE = "commute_route";

    /**
     * Mode codes understood by generateRoutePlanUrl; any other value keeps the default "driving".
     */
    public static final int ROUTE_DRIVING = 1;// 驾车路线
    public static final int ROUTE_TRANSIT = 2;// 公交路线
    public static final int ROUTE_WALKING = 3;// 步行路线
    public static final int ROUTE_RIDING = 4;// 骑行路线

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE once, the first time getInstance
     * touches Holder, with no explicit locking.
     */
    private static class Holder {
        private static final RouteApi INSTANCE = new RouteApi();
    }

    /**
     * Shared by the traffic-feed, real-time-bus and bus-arrival callbacks. It is read when a reply
     * arrives, not when the request is sent, so replacing it while a request is in flight sends
     * that result to the new listener. It is package-private, so classes in this package can
     * assign it without the setter.
     */
    OnGetRouteResultListener routeResultListener;

    /**
     * Fed only by trafficRestrictionResponseHandler; it gets two lists per result, one for hit and
     * one for unhit restrictions.
     */
    OnGetTrafficRestrictionListener routeRestrictionListener;

    /**
     * Fed only by cityLimitCarnoResponseHandler; on a request failure it receives state 1 and a
     * null info object.
     */
    OnGetCityLimitCarnoListener cityLimitCarnoListener;

    /**
     * Private, so the Holder instance is the only one and every caller of getInstance shares the
     * same listeners.
     */
    private RouteApi() {

    }

    /**
     * @param context
     * @param srcLatitude
     *            起点纬度
     * @param srcLongitude
     *            起点经度
     * @param srcName
     *            起点名称
     * @param desLatitude
     *            终点纬度
     * @param desLongitude
     *            终点经度
     * @param desName
     *            终点名称
     * @param drivingMode
     *            路线类型，1为驾车路线、2为公交路线、3为步行路线
     *            4为骑行路线
     * @return
     */
    public static String generateRoutePlanUrl(Context context, double srcLatitude,
                                              double srcLongitude, String srcName,
                                              double desLatitude, double desLongitude,
                                              String desName, int drivingMode) {
        // The initial value also covers unknown codes. For example, drivingMode 7 matches no case,
        // so the URL carries mode=driving and a src ending in ".driving".
        String modeName = "driving";
        switch (drivingMode) {
            case ROUTE_DRIVING:
                modeName = "driving";
                break;
            case ROUTE_TRANSIT:
                modeName = "transit";
                break;
            case ROUTE_WALKING:
                modeName = "walking";
                break;
            case ROUTE_RIDING:
                modeName = "riding";
                break;
        }
        // Coordinates are written latitude first, then longitude, after each name. %s on a double
        // prints Double.toString, so 39.9 stays "39.9". Names go in as given, without encoding.
        // The mode name is used twice: as the mode value and as the suffix of src. For package
        // com.example and ROUTE_TRANSIT, src becomes com.example.transit.
        String routePageUrl = String
                .format("baidumap://map/direction?origin=name:%s|latlng:%s,%s"
                                + "&destination=name:%s|latlng:%s,%s"
                                + "&mode=%s&car_type=BLK&coord_type=bd09ll&src=%s.%s",
                        srcName, srcLatitude, srcLongitude, desName, desLatitude,
                        desLongitude, modeName, context.getPackageName(), modeName);
        Log2.log(String.format("LaunchRoutePage api=%s", routePageUrl));
        return routePageUrl;
    }

    /**
     * Builds a component URL from the two keywords only, with no coordinates. The JSON text is
     * appended as the param value without URL-encoding. This URL is only logged and returned;
     * nothing is launched.
     */
    public static String generateSmartRoutePlanUrl(Context context, String startQuery,
                                                   String endQuery) {
        // If building the JSON fails, param stays "" and the url still goes out, ending in
        // "&param=".
        String param = "";
        try {
            JSONObject json = new JSONObject();
            json.put("start_keyword", startQuery);
            json.put("end_keyword", endQuery);
            // The source tag in the JSON and the src query value are both the package name plus
            // ".wise", so the two stay in step.
            json.put("src_from", context.getPackageName() + ".wise");
            param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String src = context.getPackageName() + ".wise";
        String routePageUrl = "baidumap://map/component?popRoot=no&needLocation=yes&needCloud=yes" +
                "&comName=aitravel&target=aitravel_scene&mode=MAP_MODE&src="
                + src + "&param="
                + param;
        Log2.log(String.format("LaunchRoutePage api=%s", routePageUrl));
        return routePageUrl;
    }

    /**
     * Parses the four coordinate strings with Double.parseDouble before the try block. A null
     * string throws NullPointerException and a non-numeric one throws NumberFormatException to the
     * caller. A JSON failure, by contrast, is caught and leaves param empty.
     */
    public static String generateSmartRoutePlanUrl(Context context, String startLon,
                                                   String startLat, String startQuery,
                                                   String endLon, String endLat, String endQuery) {
        // lonLatToMercator returns a map that is read back by the "latitude" and "longitude" keys,
        // so both points go into the param JSON in converted form rather than as the raw inputs.
        HashMap<String, Double> start = MecpHelper.lonLatToMercator(
                Double.parseDouble(startLon), Double.parseDouble(startLat));
        HashMap<String, Double> end = MecpHelper.lonLatToMercator(
                Double.parseDouble(endLon), Double.parseDouble(endLat));

        String param = "";
        try {
            JSONObject paramObj = new JSONObject();
            // Concatenating with "" stores each Double as text; if a key were missing from the
            // map, the stored text would be "null".
            paramObj.put("start_latitude", start.get("latitude") + "");
            paramObj.put("start_longitude", start.get("longitude") + "");
            paramObj.put("start_keyword", startQuery);
            paramObj.put("end_latitude", end.get("latitude") + "");
            paramObj.put("end_longitude", end.get("longitude") + "");
            paramObj.put("end_keyword", endQuery);
            paramObj.put("src_from", context.getPackageName() + ".wise");
            param = paramObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String src = context.getPackageName() + ".wise";
        String routePageUrl = "baidumap://map/component?popRoot=no&needLocation=yes&needCloud=yes" +
                "&comName=aitravel&target=aitravel_scene&mode=MAP_MODE&src="
                + src + "&param="
                + param;
        Log2.log(String.format("LaunchRoutePage api=%s", routePageUrl));
        return routePageUrl;
    }

    /**
     * 本方法只能生成url地址而非直接打开地图app
     *
     * @param context
     * @param srcLongitude
     *            起点经度
     * @param srcLatitude
     *            起点纬度
     * @param srcName
     *            起点名称
     * @param desLongitude
     *            终点经度
     * @param desLatitude
     *            终点纬度
     * @param desName
     *            终点名称
     * @return
     */
    public static String getDrivingRoutePlanPageUrl(Context context,
                                                    double srcLongitude, // 起点经度
                                                    double srcLatitude, // 起点纬度
                                                    String srcName,
                                                    double desLongitude, // 终点经度
                                                    double desLatitude, // 终点纬度
                                                    String desName) {
        // A null context yields an empty string instead of an exception, so callers must check for
        // "" before using the result.
        String routePageUrl = "";
        if (context != null) {
            // TODO 根据实际需求选择坐标系类型
            routePageUrl = String.format(
                    "baidumap://map/direction?origin=name:%s|latlng:%s,%s"
                            + "&destination=name:%s|latlng:%s,%s"
                            + "&mode=driving&car_type=BLK&coord_type=bd09ll&src=%s.commute.route",
                    srcName, srcLatitude, srcLongitude, desName, desLatitude,
                    desLongitude, context.getPackageName());
            Log2.log(String.format("LaunchDrivingRoutePage api=%s", routePageUrl));
        }
        return routePageUrl;
    }

    /**
     * Lazily created shared instance; the query methods and listener setters are instance members,
     * so callers reach them through this.
     */
    public static RouteApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * launch 实时公交页
     *
     * @param context
     * @param line_uid   线路id
     * @param station_id 站点id
     * @param city_id    城市id
     * @return boolean 是否启动百度APP
     */
    public static boolean launchBroutePage(Context context, String line_uid, String station_id,
                                           String city_id) {
        // Returns false before building any URL when there is no context or the map app is absent.
        if (context == null || !BaiduMapUtils.isBaiduMapInstalled(context)) {
            Log.e("", "context is null or map app is not installed!");
            return false;
        }

        String pre = "oemvendor".equals("oemvendor") ? "oemvendor_" : "";
        // The line, station and city ids are concatenated unencoded into the query string, and src
        // gets the ".nextbus" suffix after the package name.
        String url = pre + "baidumap://map/broute?line_uid=" + line_uid + "&"
                + "station_id=" + station_id + "&"
                + "city_id=" + city_id + "&"
                + "src=" + context.getPackageName() + ".nextbus";
        Log2.log("launch 实时公交 api=" + url);
        Intent mapIntent = new Intent();
        mapIntent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is needed when startActivity is called from a non-Activity
        // Context, such as an application context.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An ActivityNotFoundException from startActivity is not caught here, so true means the
        // start call returned normally.
        context.startActivity(mapIntent);
        return true;
    }

    /**
     * 根据起点经纬度和终点经纬度，启动地图驾车导航
     *
     * @param context
     * @param srcLongitude
     *            起点经度
     * @param srcLatitude
     *            起点纬度
     * @param desLongitude
     *            终点经度
     * @param desLatitude
     *            终点纬度
     * @return boolean 是否启动百度APP
     */
    public static boolean launchMapDrivingRoutePlanPage(Context context,
                                                        double srcLongitude, // 起点经度
                                                        double srcLatitude, // 起点纬度
                                                        double desLongitude, // 终点经度
                                                        double desLatitude // 终点纬度
    ) {
        // Delegates with empty names, so the URL carries "name:" with nothing after it for both
        // points.
        return launchMapDrivingRoutePlanPage(context, srcLongitude, srcLatitude, "", desLongitude,
                desLatitude, "");
    }

    /**
     * 根据起点经纬度和终点经纬度，启动地图驾车导航
     *
     * @param context
     * @param srcLongitude
     *            起点经度
     * @param srcLatitude
     *            起点纬度
     * @param srcName
     *            起点名称
     * @param desLongitude
     *            终点经度
     * @param desLatitude
     *            终点纬度
     * @param desName
     *            终点名称
     * @return boolean 是否启动百度APP
     */
    public static boolean launchMapDrivingRoutePlanPage(Context context,
                                                        double srcLongitude, // 起点经度
                                                        double srcLatitude, // 起点纬度
                                                        String srcName,
                                                        double desLongitude, // 终点经度
                                                        double desLatitude, // 终点纬度
                                                        String desName) {
        if (context == null || !BaiduMapUtils.isBaiduMapInstalled(context)) {
            Log.e("", "context is null or map app is not installed!");
            // The report is sent even though nothing is launched, so the commute-route tag counts
            // attempts as well as launches.
            OpenApiReporter.getInstance().report(COMMUTE_ROUTE);
            return false;
        }

        // TODO 根据实际需求选择坐标系类型
        String routePageUrl = String
                .format("baidumap://map/direction?origin=name:%s|latlng:%s,%s"
                                + "&destination=name:%s|latlng:%s,%s"
                                + "&mode=driving&car_type=BLK&coord_type=bd09ll&src=%s.commute.route",
                        srcName, srcLatitude, srcLongitude, desName, desLatitude,
                        desLongitude, context.getPackageName());
        // The URL is logged before the launch, so it appears in the log even if startActivity
        // throws.
        Log2.log(String.format("LaunchDrivingRoutePage api=%s", routePageUrl));
        Intent mapIntent = new Intent();
        mapIntent.setData(Uri.parse(routePageUrl));
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mapIntent);
        // Reached only after startActivity returns normally.
        OpenApiReporter.getInstance().report(COMMUTE_ROUTE);
        return true;
    }

    /**
     * 根据专线页面url，启动地图专线报名页面
     *
     * @param context
     * @param feedUrl
     *            专线url
     * @return boolean 是否启动百度APP
     */
    public static boolean launchTrafficFeedPage(Context context, String feedUrl) {
        if (context == null || !BaiduMapUtils.isBaiduMapInstalled(context)) {
            Log.e("", "context is null or map app is not installed!");
            return false;
        }

        // Unlike the direction links, the feed URL is passed through Uri.encode, so its own ?, &
        // and = characters stay inside the url parameter instead of splitting the outer query.
        String routePageUrl = "baidumap://map/cost_share?src=" + context.getPackageName() +
                ".trafficevent&url=" + Uri.encode(feedUrl);

        Log2.log(String.format("launchTrafficFeedPage api=%s", routePageUrl));
        Intent mapIntent = new Intent();
        mapIntent.setData(Uri.parse(routePageUrl));
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mapIntent);
        return true;
    }

    /**
     * 在线获取限行尾号，使用提供的在线服务，获取限行规则
     *
     * @param cityName
     *            城市名
     * @param date
     *            查询日期描述信息
     * @return
     */
    public boolean getCityLimitCarno(String cityName, String date) {
        // Returns true as soon as postJson returns normally; the limit rule arrives later through
        // cityLimitCarnoResponseHandler. False means building the payload or posting threw. The
        // second catch takes any other exception, such as one from the preference, helper or HTTP
        // calls.
        try {
            JSONObject jsonObject = new JSONObject();
            // 设备信息
            jsonObject.put("oem", "oemvendor"); // 硬件厂商
            jsonObject.put("mb", Build.PRODUCT); // 手机型号信息
            jsonObject.put("os", "android" + Build.VERSION.RELEASE); // 系统版本
            jsonObject.put("cuid", MecpPreferences.getInstance().getCuid());
            jsonObject.put("sdkVer", "1.2.27");
            jsonObject.put("mpk", AppConstants.mpk);
            jsonObject.put("ndid", MecpHelper.getNdid());
            jsonObject.put("cityname", cityName);
            jsonObject.put("date", date);
            // The remote method name "getLimitCarno" picks the service; the handler field is
            // already set because instance field initializers run when the singleton is
            // constructed.
            HttpManager.postJson("https://newclient.map.baidu.com/client/infopass/infopass/mecp",
                    "getLimitCarno", jsonObject, cityLimitCarnoResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @param longitude
     *            经度
     * @param latitude
     *            纬度
     * @return boolean
     */
    public boolean getTrafficFeeds(double longitude, double latitude) {
        // Same post-and-callback pattern as getCityLimitCarno; the boolean reports only whether
        // the request was handed off, and the feeds reach
        // routeResultListener.onGetTrafficFeedsResult.
        try {
            JSONObject jsonObject = new JSONObject();
            // 设备信息
            jsonObject.put("oem", "oemvendor"); // 硬件厂商
            jsonObject.put("mb", Build.PRODUCT); // 手机型号信息
            jsonObject.put("os", "android" + Build.VERSION.RELEASE); // 系统版本
            jsonObject.put("cuid", MecpPreferences.getInstance().getCuid());
            jsonObject.put("sdkVer", "1.2.27");
            jsonObject.put("mpk", AppConstants.mpk);
            jsonObject.put("ndid", MecpHelper.getNdid());
            // Coordinates go in as JSON numbers here, while getTrafficRestriction sends its
            // coordinates as strings.
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            HttpManager.postJson("https://newclient.map.baidu.com/client/infopass/infopass/mecp",
                    "getTrafficFeed", jsonObject, trafficFeedsResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 查询路线限行
     *
     * @param carnum
     *            车牌号码
     * @param oriLongitude
     *            起点经度
     * @param oriLatitude
     *            起点纬度
     * @param destLongitude
     *            终点经度
     * @param destLatitude
     *            终点纬度
     * @return
     */
    public boolean getTrafficRestriction(String carnum, double oriLongitude, double oriLatitude,
            double destLongitude, double destLatitude) {
        // The result reaches routeRestrictionListener, not routeResultListener. A false return
        // means the payload could not be built or posted.
        try {
            JSONObject jsonObject = new JSONObject();
            // 设备信息
            jsonObject.put("oem", "oemvendor"); // 硬件厂商
            jsonObject.put("mb", Build.PRODUCT); // 手机型号信息
            jsonObject.put("os", "android" + Build.VERSION.RELEASE); // 系统版本
            jsonObject.put("cuid", MecpPreferences.getInstance().getCuid());
            jsonObject.put("sdkVer", "1.2.27");
            jsonObject.put("mpk", AppConstants.mpk);
            jsonObject.put("ndid", MecpHelper.getNdid());
            jsonObject.put("carnum", carnum);
            // String.valueOf(double) turns 116.4 into "116.4", so the server receives text rather
            // than JSON numbers.
            jsonObject.put("oriLongitude", String.valueOf(oriLongitude));
            jsonObject.put("oriLatitude", String.valueOf(oriLatitude));
            jsonObject.put("destLongitude", String.valueOf(destLongitude));
            jsonObject.put("destLatitude", String.valueOf(destLatitude));
            HttpManager.postJson("https://newclient.map.baidu.com/client/infopass/infopass/mecp",
                    "getTrafficRestriction", jsonObject, trafficRestrictionResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 查询一批线路站点的是否支持公交到站查询能力
     *
     * @param lineUids
     *            线路id列表，多个id使用","间隔
     * @param stationUids
     *            站点id列表，多个id使用","间隔
     * @param cityId
     *            城市id
     * @return boolean
     */
    public boolean isRealTimeBusArrival(String lineUids, String stationUids, int cityId) {
        // The boolean reports only whether the request was posted, not whether buses are
        // supported. Support data comes back through onRealTimeBusArrivalResult. The
        // comma-separated id lists are sent unchanged.
        try {
            JSONObject jsonObject = new JSONObject();
            // 设备信息
            jsonObject.put("oem", "oemvendor"); // 硬件厂商
            jsonObject.put("mb", Build.PRODUCT); // 手机型号信息
            jsonObject.put("os", "android" + Build.VERSION.RELEASE); // 系统版本
            jsonObject.put("cuid", MecpPreferences.getInstance().getCuid());
            jsonObject.put("sdkVer", "1.2.27");
            jsonObject.put("mpk", AppConstants.mpk);
            jsonObject.put("ndid", MecpHelper.getNdid());
            jsonObject.put("lineUids", lineUids);
            jsonObject.put("stationUids", stationUids);
            jsonObject.put("cityId", cityId);
            // The "getRealTimeBusArrival" method name pairs with
            // realTimeBusArrivalResponseHandler, which uses parseSupportResult rather than
            // parseSupportInfo.
            HttpManager.postJson("https://newclient.map.baidu.com/client/infopass/infopass/mecp",
                    "getRealTimeBusArrival", jsonObject, realTimeBusArrivalResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 查询一条公交线路是否支持公交到站查询能力
     *
     * @param lineUid
     *            线路id
     * @param stationUid
     *            站点id
     * @param cityId
     *            城市id
     * @return boolean
     */
    public boolean isSupportRealTimeBus(String lineUid, String stationUid, int cityId) {
        // Sends a single id under the same plural keys as the batch query; only the remote method
        // name "getRealTimeBus" and the parser used on the reply differ.
        try {
            JSONObject jsonObject = new JSONObject();
            // 设备信息
            jsonObject.put("oem", "oemvendor"); // 硬件厂商
            jsonObject.put("mb", Build.PRODUCT); // 手机型号信息
            jsonObject.put("os", "android" + Build.VERSION.RELEASE); // 系统版本
            jsonObject.put("cuid", MecpPreferences.getInstance().getCuid());
            jsonObject.put("sdkVer", "1.2.27");
            jsonObject.put("mpk", AppConstants.mpk);
            jsonObject.put("ndid", MecpHelper.getNdid());
            jsonObject.put("lineUids", lineUid);
            jsonObject.put("stationUids", stationUid);
            jsonObject.put("cityId", cityId);
            HttpManager.postJson("https://newclient.map.baidu.com/client/infopass/infopass/mecp",
                    "getRealTimeBus", jsonObject, realTimeBusResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Each setter replaces any earlier listener; after passing null, replies for that listener are
     * parsed and then dropped.
     */
    public void setCityLimitCarnoListener(OnGetCityLimitCarnoListener cityLimitCarnoListener) {
        this.cityLimitCarnoListener = cityLimitCarnoListener;
    }

    public void setRouteRestrictionListener(
            OnGetTrafficRestrictionListener routeRestrictionListener) {
        this.routeRestrictionListener = routeRestrictionListener;
    }

    public void setRouteResultListener(OnGetRouteResultListener routeResultListener) {
        this.routeResultListener = routeResultListener;
    }

    /**
     * Callback for getTrafficFeeds. A request failure gives code 1 and a parse that returns null
     * gives code 2, each with a new empty list, while a parsed list gives code 0. The listener
     * therefore never receives a null list.
     */
    private HttpClient.ProtoResultCallback trafficFeedsResponseHandler = new HttpClient.ProtoResultCallback() {

        @Override
        public void onFailed(HttpClient.HttpStateError error) {
            if (routeResultListener != null) {
                routeResultListener.onGetTrafficFeedsResult(1, new ArrayList<TrafficFeedInfo>());
            }
        }

        @Override
        public void onSuccess(String responseInfo) {
            Log2.log(responseInfo);
            // The reply is parsed before the listener check, so parsing and logging happen even
            // when no listener is set.
            List<TrafficFeedInfo> trafficFeeds = JsonResponseParser.parseTrafficFeeds(responseInfo);
            if (routeResultListener != null) {
                if (trafficFeeds != null) {
                    routeResultListener.onGetTrafficFeedsResult(0, trafficFeeds);
                } else {
                    // 解析为空
                    routeResultListener.onGetTrafficFeedsResult(2, new ArrayList<TrafficFeedInfo>());
                }
            }
        }

    };

    /**
     * Callback for isSupportRealTimeBus. A request failure sends state 1 with supported 0; on
     * success both numbers come from the map returned by parseSupportInfo.
     */
    private HttpClient.ProtoResultCallback realTimeBusResponseHandler = new HttpClient.ProtoResultCallback() {

        @Override
        public void onFailed(HttpClient.HttpStateError error) {
            if (routeResultListener != null) {
                routeResultListener.onGetRealTimeBusResult(1, 0);
            }
        }

        @Override
        public void onSuccess(String responseInfo) {

            Log2.log(responseInfo);
            HashMap<String, Integer> info = JsonResponseParser.parseSupportInfo(responseInfo);
            if (routeResultListener != null) {
                // The "state" and "supported" values from the parsed map become the listener's two
                // int arguments, so the parser alone decides the state code on success.
                routeResultListener.onGetRealTimeBusResult(info.get("state"),
                        info.get("supported"));
            }
        }

    };

    /**
     * Callback for isRealTimeBusArrival; it mirrors realTimeBusResponseHandler but calls
     * onRealTimeBusArrivalResult and parses with parseSupportResult.
     */
    private HttpClient.ProtoResultCallback realTimeBusArrivalResponseHandler = new HttpClient.ProtoResultCallback() {

        @Override
        public void onFailed(HttpClient.HttpStateError error) {
            if (routeResultListener != null) {
                routeResultListener.onRealTimeBusArrivalResult(1, 0);
            }
        }

        @Override
        public void onSuccess(String responseInfo) {

            Log2.log(responseInfo);
            HashMap<String, Integer> info = JsonResponseParser.parseSupportResult(responseInfo);
            if (routeResultListener != null) {
                routeResultListener.onRealTimeBusArrivalResult(info.get("state"),
                        info.get("supported"));
            }
        }

    };
    /**
     * Callback for getTrafficRestriction. A request failure gives code 1 with two new empty lists.
     */
    private HttpClient.ProtoResultCallback trafficRestrictionResponseHandler = new HttpClient.ProtoResultCallback() {

        @Override
        public void onFailed(HttpClient.HttpStateError error) {
            if (routeRestrictionListener != null) {
                routeRestrictionListener.onGetTrafficRestrictionResult(1,
                        new ArrayList<TrafficRestrictionInfo>(),
                        new ArrayList<TrafficRestrictionInfo>());
            }
        }

        @Override
        public void onSuccess(String responseInfo) {
            Log2.log(responseInfo);
            // The same reply is parsed twice, once with the "hit" key and once with "unhit",
            // giving the two lists the listener receives.
            List<TrafficRestrictionInfo> hitRestrictions = JsonResponseParser
                    .parseTrafficRestrictions(responseInfo, "hit");
            List<TrafficRestrictionInfo> unHitRestrictions = JsonResponseParser
                    .parseTrafficRestrictions(responseInfo, "unhit");
            // Only the hit list decides the code: if it is non-null, code 0 goes out with the
            // unhit list as parsed; otherwise code 2 goes out with two empty lists.
            if (hitRestrictions != null) {
                if (routeRestrictionListener != null) {
                    routeRestrictionListener.onGetTrafficRestrictionResult(0, hitRestrictions,
                            unHitRestrictions);
                }
            } else if (routeRestrictionListener != null) {
                // 解析为空
                routeRestrictionListener.onGetTrafficRestrictionResult(2,
                        new ArrayList<TrafficRestrictionInfo>(),
                        new ArrayList<TrafficRestrictionInfo>());
            }
        }

    };

    /**
     * Callback for getCityLimitCarno. A request failure gives state 1 with null info.
     */
    private HttpClient.ProtoResultCallback cityLimitCarnoResponseHandler = new HttpClient.ProtoResultCallback() {

        @Override
        public void onFailed(HttpClient.HttpStateError error) {
            if (cityLimitCarnoListener != null) {
                cityLimitCarnoListener.onGetCityLimitCarnoResult(1, null);
            }
        }

        @Override
        public void onSuccess(String responseInfo) {
            Log2.log("onSuccess: ss " + responseInfo);
            // The parser returns an untyped map; "state" is cast to Integer and "limitInfo" to
            // LimitCarnoInfo, so the parser must store those exact types under those keys.
            HashMap<String, Object> resultMap = JsonResponseParser.parseLimitCarno(responseInfo);
            if (cityLimitCarnoListener != null) {
                cityLimitCarnoListener.onGetCityLimitCarnoResult((Integer) resultMap.get("state"),
                        (LimitCarnoInfo) resultMap.get("limitInfo"));
            }
        }
    };

};
