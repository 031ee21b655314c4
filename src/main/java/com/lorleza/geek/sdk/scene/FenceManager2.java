/*
 * Runs one-shot fence-based store recognition and holds the fence state that LocationCheckListener
 * shares. startDiscern posts FenceCheckTask on handler 1, and that task asks LocationManager for a
 * fix. The built-in locationListener either retries once or passes the fix to checkPosition, then
 * reverse-geocodes it on handler 3 to cache the city and coordinates in LocationProvider. The
 * fences list, fenceStates map, recentDistances window, retryCount, locationInterval and
 * waitInterval are read and changed directly by LocationCheckListener. clearState resets that
 * shared state, and destroy drops the singleton so the next getInstance builds a fresh one.
 */
package com.lorleza.geek.sdk.scene;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.data.AbstractTokenHttpTask;
import com.lorleza.geek.sdk.data.HttpClientManager;
import com.lorleza.geek.sdk.database.SqlRecords;
import com.lorleza.geek.sdk.location.LocationManager;
import com.lorleza.geek.sdk.location.LocationProvider;
import com.lorleza.geek.sdk.model.GeoFenceChecker;
import com.lorleza.geek.sdk.model.GeoPoint;
import com.lorleza.geek.sdk.model.Scene;
import com.lorleza.geek.sdk.util.CellInfoProvider;
import com.lorleza.geek.sdk.util.DebugLogBuffer;
import com.lorleza.geek.sdk.util.LogHelper;

import java.io.IOException;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FenceManager2 {

    /**
     * 围栏场景列表
     */
    public List<Scene> fences;
    /**
     * 场景id对应的围栏状态
     */
    Map<String, Boolean> fenceStates;
    /**
     * 最近五次定位点距离回执
     */
    List<Float> recentDistances;
    /**
     * 定位监听
     */
    public LocationManager.LocationListener locationListener;
    /**
     * Created lazily by the first startDiscern and reused for every later post.
     */
    private FenceCheckTask checkTask;
    /**
     * 是否正在识别
     */
    public boolean isDiscerning;
    /**
     * 定位失败重试次数
     */
    int retryCount;

    /**
     * 定位失败了多少次
     */
    private int locationFailCount;

    public long lastUpdateTime;

    /**
     * 当前定位频率
     */
    float locationInterval;

    /**
     * 定位间隔
     */
    long waitInterval;


    /**
     * volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * constructed manager.
     */
    private static volatile FenceManager2 instance;

    /**
     * The null checks always pass in a constructor because the fields start unset; they build the
     * empty collections and the default listener that the other methods rely on.
     */
    private FenceManager2() {
        retryCount = 0;
        locationFailCount = 0;
        locationInterval = Config.BASE_VALUE;
        waitInterval = Config.WAIT_INTERVAL;

        if (fences == null) {
            fences = new ArrayList<>();
        }

        if (fenceStates == null) {
            fenceStates = new HashMap<>();
        }

        if (recentDistances == null) {
            recentDistances = new ArrayList<>();
        }

        if (locationListener == null) {
            locationListener = new LocationManager.LocationListener() {
                @Override
                public final void onLocationFailed() {
                    // Counts consecutive failures. A received fix and FenceCheckTask both reset
                    // the count, so each discern run gets exactly one immediate retry before
                    // giving up.
                    locationFailCount++;
                    if (locationFailCount == 1) {
                        DebugLogBuffer.logResource(R.string.geek_sdk_log_fence_request_location_failed_retry);
                        LocationManager.getInstance().requestLocation(Config.BASE_VALUE); // 失败的话马上重试一次
                    } else {
                        // A second consecutive failure ends the run, stops locating and reports
                        // code 12003, so a later startDiscern is not rejected as already running.
                        isDiscerning = false;
                        DebugLogBuffer.logResource(R.string.geek_sdk_log_fence_request_location_failed_no_retry);
                        LocationManager.getInstance().stop();
                        GeekCore.getInstance().notifyCallback(112, 12003);
                    }
                }

                @Override
                public final void onLocationReceived(final Location location) {
                    // A fix ends the run, so failures are reset and isDiscerning is cleared before
                    // the scene lookup.
                    locationFailCount = 0;
                    isDiscerning = false;
                    checkPosition(location.getLongitude(), location.getLatitude());
                    // Geocoding can block on network I/O, so it is moved onto handler 3. The city
                    // is normalized only when it is non-empty, and the raw coordinates are cached
                    // together with the current time.
                    HandlerHolder.getInstance().getHandler(3).post(new Runnable() {
                        @Override
                        public final void run() {
                            Context context = GeekCore.getInstance().context;
                            if (context != null) {
                                String city = getCityName(context, location);
                                String cityCode = null;
                                if (!TextUtils.isEmpty(city)) {
                                    cityCode = CellInfoProvider.normalizeCityName(city);
                                }
                                LocationProvider.getInstance().saveCity(city, cityCode);
                                LocationProvider provider = LocationProvider.getInstance();
                                if (location != null) {
                                    provider.longitude = location.getLongitude();
                                    provider.latitude = location.getLatitude();
                                    provider.locationTime = System.currentTimeMillis();
                                }
                            }
                        }
                    });
                }
            };
        }
    }

    public static FenceManager2 getInstance() {
        if (instance == null) {
            synchronized (FenceManager2.class) {
                if (instance == null) {
                    instance = new FenceManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Reverse-geocodes to the first Address, preferring the sub-admin area and falling back to the
     * locality when that is empty or normalizes to empty. Returns null for a missing context or
     * location, no result, or an IOException.
     */
    private static String getCityName(Context context, Location location) {
        if (context != null && location != null) {
            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses == null || addresses.size() <= 0) {
                    return null;
                }

                Address address = addresses.get(0);
                if (address != null) {
                    String cityName = address.getSubAdminArea();
                    if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(CellInfoProvider.normalizeCityName(cityName))) {
                        cityName = address.getLocality();
                    }

                    return cityName;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * 获取距离
     */
    public static float distanceToPolygon(double x, double y, List<GeoPoint> pol) {
        // Returns the shortest distance from (x, y) to any edge of pol, closing the ring with the
        // last-to-first edge, plus BASE_VALUE. Non-finite coordinates or any thrown exception give
        // the value BASE_VALUE + OFFSET + 2, and an empty pol returns BASE_VALUE alone.
        try {
            if (Double.isInfinite(x) || Double.isNaN(x) || Double.isInfinite(y) || Double.isNaN(y)) {
                return Config.BASE_VALUE + Config.OFFSET + 2L;
            }
            GeoFenceChecker thpt = new GeoFenceChecker(x, y);
            int len = pol.size();
            double MinLength = 0;
            for (int i = 0; i < len; i++) {
                GeoPoint Point1 = pol.get(i);
                GeoPoint Point2 = pol.get((i == len - 1) ? 0 : i + 1);

                if (Double.isInfinite(Point1.latitude)
                        || Double.isNaN(Point1.latitude)
                        || Double.isInfinite(Point1.longitude)
                        || Double.isNaN(Point1.longitude)) {
                    return Config.BASE_VALUE + Config.OFFSET + 2L;
                }//容错处理

                if (Double.isInfinite(Point2.latitude)
                        || Double.isNaN(Point2.latitude)
                        || Double.isInfinite(Point2.longitude)
                        || Double.isNaN(Point2.longitude)) {
                    return Config.BASE_VALUE + Config.OFFSET + 2L;
                }//容错处理


                GeoFenceChecker pt1 = new GeoFenceChecker(Point1.latitude, Point1.longitude);
                GeoFenceChecker pt2 = new GeoFenceChecker(Point2.latitude, Point2.longitude);
                double a = GeoFenceChecker.distance(thpt.longitude, thpt.latitude, pt1.longitude,
                        pt1.latitude);// 三角形第一条边长度
                double b = GeoFenceChecker
                        .distance(thpt.longitude, thpt.latitude, pt2.longitude, pt2.latitude);// 第二条
                double c = GeoFenceChecker.distance(pt1.longitude, pt1.latitude, pt2.longitude,
                        pt2.latitude);// 底边
                // b0 and b1 are the triangle's angles at pt1 and pt2 in degrees, found by the law
                // of cosines. When either angle is at least 90, the perpendicular foot falls
                // outside the edge and that endpoint's distance is used; otherwise the height
                // comes from Heron's area. Example: a = 3, b = 4, c = 5 gives b0 ≈ 53.1 and b1 ≈
                // 36.9, then p = 6, s = 6 and h = 2 * 6 / 5 = 2.4.
                double b0 = Math.acos((c * c + a * a - b * b) / (2 * c * a)) * 180 / Math.PI;
                double b1 = Math.acos((c * c + b * b - a * a) / (2 * c * b)) * 180 / Math.PI;
                double h = b;
                if (b0 >= 90) { // b0对应的a边最小
                    h = a;
                } else if (b1 >= 90) {
                    h = b;
                } else {//计算底边的高，也就是最短距离h
                    double p = (a + b + c) / 2;// 半周长
                    double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));// 海伦公式求面积
                    h = 2 * s / c;// 返回点到线的距离（利用三角形面积公式求高）
                }
                // The first edge seeds the minimum, so the starting value 0 never competes with
                // real distances.
                if (i == 0) {
                    MinLength = h;
                } else if (h < MinLength) {
                    MinLength = h;
                }
            }

            return (float) MinLength + Config.BASE_VALUE;
        } catch (Throwable e) {
            return Config.BASE_VALUE + Config.OFFSET + 2L;
        }
    }

    /**
     * 根据经纬度符合的场景id
     */
    public final void checkPosition(double lon, double lat) {
        // A matched scene that SceneManager already holds stops locating without recognition. A
        // matched new scene has its coordinates reported, and no match reports code 12004.
        GeoPoint point = FenceManager.getInstance().locateScene(lat, lon);
        if (point.matched) {
            if (SceneManager.getInstance().hasScene(point.poiId)) {
                isDiscerning = false;
                stopLocating();
                LogHelper.logIfEnabled("[围栏] poiId:" + point.poiId + "已经驻店，不发起识别", true);
            } else {
                SceneManager.getInstance().reportLocation(lat, lon);
            }
        } else {
            GeekCore.getInstance().notifyCallback(112, 12004);
        }
    }

    /**
     * 记录最近的点到围栏的距离
     */
    public final void recordDistance(float result) {
        // Keeps a sliding window of the five latest distances: once it holds five, the oldest is
        // dropped before the new one is added. Example: [1,2,3,4,5] plus 6 becomes [2,3,4,5,6].
        if (recentDistances != null) {
            if (recentDistances.size() > 4) {
                recentDistances.remove(0);
                recentDistances.add(result);
            } else {
                recentDistances.add(result);
            }
        }
    }

    /**
     * 删除围栏状态
     */
    public final void removeFence(Scene scene) {
        // The state is removed by sceneId even when the scene itself was not in the list.
        if (fences != null && scene != null) {
            if (fences.contains(scene)) {
                fences.remove(scene);
            }
            fenceStates.remove(scene.sceneId);
            DebugLogBuffer.log("围栏状态移除：" + scene.sceneName);
        }
    }

    /**
     * 是否不在围栏中
     */
    public final boolean isNotInFence(String sceneId) {
        // LocationCheckListener stores an entry only for scenes near their fence, so this method
        // reads the key's presence and ignores its Boolean value. A destroyed manager's null map
        // counts as not in any fence.
        return (fenceStates == null) || !fenceStates.containsKey(sceneId);
    }

    public static void stopLocating() {
        LocationManager.getInstance().stop();
    }

    /**
     * 启动定位
     */
    public final void startDiscern() {
        // While scanning is paused, only code 12001 is reported and no location is requested.
        if (GeekCore.getInstance().scanPaused) {
            GeekCore.getInstance().notifyCallback(112, 12001);
            return;
        }

        DebugLogBuffer.logResource(R.string.geek_sdk_log_use_fence_enter_shop);
        SceneManager.getInstance().networkChanged = true;

        // A run counts as active only when the flag and LocationManager's locating state agree, so
        // a stale flag alone does not block a new request.
        if (isDiscerning && LocationManager.getInstance().locating) {
            DebugLogBuffer.logResource(R.string.geek_sdk_log_quick_scanning);
            GeekCore.getInstance().notifyCallback(112, 12002);
        } else {
            isDiscerning = true;
            if (checkTask == null) {
                checkTask = new FenceCheckTask();
            }
            HandlerHolder.getInstance().getHandler(1).post(checkTask);
        }
    }

    /**
     * 上传本地场景记录
     */
    public final void startUpload() {
        // Sends all stored rows as one JSON array and sends nothing when there are none. Success
        // is only logged, and errors go to ErrorReporter.
        JSONArray rows = SqlRecords.queryAllRows();
        if (rows == null || rows.length() == 0) {
            return;
        }
        HttpClientManager.enqueueRequest(ConfigFetcher.buildUrl(Config.uploadPath), rows.toString(),
                new AbstractTokenHttpTask.TokenResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        DebugLogBuffer.log("upload records " + result);
                    }

                    @Override
                    public void onError(Throwable ex, int errorType) {
                        ErrorReporter.report(ex);
                    }
                });
    }

    /**
     * 清除状态
     */
    public final void clearState() {
        // locationInterval and isDiscerning are left untouched here.
        DebugLogBuffer.logResource(R.string.geek_sdk_log_stop_fence);
        retryCount = 0;
        stopLocating();
        if (recentDistances != null) {
            recentDistances.clear();
        }
        if (fences != null) {
            fences.clear();
        }
        if (fenceStates != null) {
            fenceStates.clear();
        }
        waitInterval = Config.WAIT_INTERVAL;
    }

    /**
     * Resetting locationFailCount before each request gives every run its own single immediate
     * retry.
     */
    final class FenceCheckTask implements Runnable {
        FenceCheckTask() {
        }

        @Override
        public final void run() {
            locationFailCount = 0;
            LocationManager.getInstance().requestLocation(Config.BASE_VALUE);
        }

    }

    /**
     * Takes the same class lock as getInstance's creation step. After clearing state it nulls the
     * collections and listeners and drops the singleton; code still holding the old object sees
     * null collections, which isNotInFence and recordDistance tolerate.
     */
    public static synchronized void destroy() {
        FenceManager2 manager = instance;
        if (manager != null) {
            manager.clearState();
            manager.isDiscerning = false;
            manager.fences = null;
            manager.recentDistances = null;
            manager.fenceStates = null;
            manager.secondaryListener = null;
            manager.locationListener = null;
            instance = null;
        }
    }

    public LocationManager.LocationListener secondaryListener;
}
