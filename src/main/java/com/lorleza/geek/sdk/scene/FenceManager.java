/*
 * Matches coordinates against stored fence polygons, tests how close a point lies to a list of
 * fences, and saves downloaded fence data. locateScene converts a point and asks SqlRecords for
 * the fence containing it. isNearFence and isWithinBuffer use the ray test in isInsidePolygon and
 * distances from FenceManager2, whose recorded distance and locationInterval they update. When a
 * download finishes, onCacheUpdated checks the data, stores it through saveFences, records md5 and
 * update time from fenceInfo, and in every case clears fenceDownloading and asks WifiScanner for a
 * quick scan.
 */
package com.lorleza.geek.sdk.scene;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.model.ApCacheData;
import com.lorleza.geek.sdk.model.GeoPoint;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.database.SqlRecords;
import com.lorleza.geek.sdk.database.SsidCacheListener;
import com.lorleza.geek.sdk.util.CacheKeys;
import com.lorleza.geek.sdk.util.Codec;
import com.lorleza.geek.sdk.util.CoordinateConverter;
import com.lorleza.geek.sdk.util.DebugLogBuffer;
import com.lorleza.geek.sdk.util.LogHelper;
import com.lorleza.geek.sdk.util.Prefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FenceManager implements SsidCacheListener {
    private static volatile FenceManager instance;

    /**
     * Gives the index, md5 and updateTime that onCacheUpdated stores in Prefs, so it must be set
     * before a successful callback arrives; if it is null, that callback goes to the exception
     * path instead.
     */
    public ApCacheData fenceInfo;
    /**
     * Volatile so readers on other threads see it when it is cleared, either in the finally block
     * of onCacheUpdated or in release.
     */
    public volatile boolean fenceDownloading = false;

    /**
     * 通过圆形定位校正后的经纬度定位场景
     *
     * @param longitude 入参校正前的经度
     * @param latitude  入参校正前的纬度
     * @return 返回场景的位置信息
     */
    public static GeoPoint locateScene(double longitude, double latitude) {
        // The converter takes latitude first; its two outputs go into GeoPoint in reverse index
        // order.
        double coordinates[] = CoordinateConverter.convert(latitude, longitude);

        GeoPoint location = new GeoPoint(coordinates[1], coordinates[0]);

        DebugLogBuffer.logFormatted(R.string.geek_sdk_log_fence_location_success, location.latitude, location.longitude);

        // The point is marked matched and named only if a fence is found and its name is
        // non-empty; otherwise the converted point comes back unmatched.
        GeoPoint scene = SqlRecords.findFence(location);
        if (scene != null) {
            String ssid = scene.name;//场景的名称
            if (!TextUtils.isEmpty(ssid)) {
                DebugLogBuffer.logFormatted(R.string.geek_sdk_log_fence_find_shop, ssid);
                location.matched = true;
                location.name = ssid;
            } else {
                DebugLogBuffer.logResource(R.string.geek_sdk_log_no_scene_on_fence);
            }
        } else {
            DebugLogBuffer.logResource(R.string.geek_sdk_log_no_scene_on_fence);
        }

        return location;
    }

    /**
     * Double-checked locking: the volatile field plus the class lock create only one instance even
     * when several threads call this at once.
     */
    public static FenceManager getInstance() {
        if (instance == null) {
            synchronized (FenceManager.class) {
                if (instance == null) {
                    instance = new FenceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the Prefs key under which onCacheUpdated stores a fence's md5: the fixed prefix with
     * the index appended, so buildKey(3) is the prefix followed by "3".
     */
    public static String buildKey(int i) {
        String key = "sd3736453436303432343936304435-12_";
        return key + i;
    }

    /**
     * 距离栅栏较近时
     *
     * @param caliPoint 校正后的经纬度
     * @return 返回是否离栅栏近
     */
    public static boolean isNearFence(GeoPoint caliPoint, List<List<GeoPoint>> fences) {
        // Any exception, such as a null fence list, is reported and gives false.
        try {
            if (!fences.isEmpty()) {
                for (int j = 0; j < fences.size(); j++) {
                    List<GeoPoint> fence = fences.get(j);
                    if (isInsidePolygon(caliPoint, fence)) {
                        // An inside point always counts as near; its offset-adjusted distance is
                        // still recorded in FenceManager2.
                        float distance = FenceManager2.getInstance().distanceToPolygon(caliPoint.longitude, caliPoint.latitude, fence) - Config.distanceOffset;
                        FenceManager2.getInstance().recordDistance(distance);
                        FenceManager2.getInstance().locationInterval = distance;
                        return true;
                    } else {
                        // A null or empty fence stops the scan and returns false, so later fences
                        // in the list are not checked.
                        if (fence == null) {
                            return false;
                        }
                        if (fence.isEmpty()) {
                            return false;
                        }
                        float distance = FenceManager2.getInstance().distanceToPolygon(caliPoint.longitude, caliPoint.latitude, fence) - Config.distanceOffset;
                        // Inclusive limit: if distanceToPolygon gives 120 and distanceOffset is
                        // 20, then 100 passes when bufferDistance is 100.
                        if (distance <= Config.bufferDistance) {
                            FenceManager2.getInstance().recordDistance(distance);
                            FenceManager2.getInstance().locationInterval = distance;
                            DebugLogBuffer.logFormatted(R.string.geek_sdk_log_fence_distance_buffer, Config.bufferDistance);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            return false;
        }

        return false;
    }

    /**
     * Returns true only when at least one fence object was parsed and the batch insert succeeded.
     * A malformed string or any other Throwable is reported and gives false.
     */
    public static boolean saveFences(String caches) {
        boolean result1 = false;
        try {
            List<ContentValues> cvs = new ArrayList<ContentValues>();

            JSONArray fenceJsonArray = new JSONArray(caches);

            int jsonArraysize = fenceJsonArray.length();

            for (int i = 0; i < jsonArraysize; i++) {
                // Entries that are not JSON objects are skipped rather than failing the whole
                // batch.
                JSONObject fenceObj = fenceJsonArray.optJSONObject(i);
                if (fenceObj != null) {
                    JSONArray array = fenceObj.optJSONArray("boundary");

                    ContentValues cv = new ContentValues();
                    // The fence key is stored through Codec.encode, and the boundary is stored as
                    // raw JSON text.
                    cv.put("sd474640", Codec.encode(fenceObj.optString(Constants.FENCE_KEY)));
                    cv.put("sd474640455150", array.toString());

                    cvs.add(cv);
                }
            }
            if (!cvs.isEmpty()) {
                // The tables are created before the insert so the first save works on an empty
                // database.
                SqlRecords.createLogTables();

                result1 = SqlRecords.insertBatchLogged(cvs);
                if (result1) {
                    // Fence detection starts only after the new data is in the database.
                    FenceManager2.getInstance().startDiscern();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();

            ErrorReporter.getInstance().report(t);
        }
        return result1;
    }

    /**
     * 取回已缓存的栅栏的数量
     *
     * @return 返回已缓存的栅栏的数量
     */
    public static int getSavedFenceCount() {
        // Reads a stored count with a default of 0, so the result is 0 before anything was stored;
        // it needs GeekCore's context to be set.
        Context context = GeekCore.getInstance().context;
        return Prefs.getInt(context, "sd34405156835", 0);
    }

    /**
     * 校正后的经纬度是否在栅栏外且距栅栏50到500米之间
     *
     * @param caliPoint 校正后的经纬度
     * @return 在栅栏内返回false,距栅栏50到500米之间返回true
     */
    public static boolean isWithinBuffer(GeoPoint caliPoint, List<List<GeoPoint>> fences) {
        try {
            if (!fences.isEmpty()) {
                for (int j = 0; j < fences.size(); j++) {
                    List<GeoPoint> fence = fences.get(j);

                    // An inside point ends the scan with false, although its distance is recorded.
                    if (isInsidePolygon(caliPoint, fence)) {
                        float distance = FenceManager2.getInstance().distanceToPolygon(caliPoint.longitude, caliPoint.latitude, fence) - Config.distanceOffset;
                        FenceManager2.getInstance().recordDistance(distance);
                        FenceManager2.getInstance().locationInterval = distance;
                        return false;
                    } else {
                        if (fence == null) {
                            return false;
                        }
                        if (fence.isEmpty()) {
                            return false;
                        }
                        float distance = FenceManager2.getInstance().distanceToPolygon(caliPoint.longitude, caliPoint.latitude, fence) - Config.distanceOffset;
                        DebugLogBuffer.log("经纬度距离围栏的距离" + distance);
                        // The range excludes 50 and includes 500, so a distance of exactly 50 does
                        // not match but 500 does. A match outside a fence does not record a
                        // distance, unlike isNearFence.
                        if (distance > 50 && distance <= 500) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            return false;
        }
        return false;
    }

    public static boolean isFenceCached(String fenceId) {
        return SqlRecords.hasRecord(fenceId);
    }

    /**
     * Shares the class lock with getInstance's creation block; the next getInstance call builds a
     * fresh instance.
     */
    public synchronized static void release() {
        if (instance != null) {
            instance.fenceDownloading = false;
            instance = null;
        }
    }

    /**
     * 判断一个点是否在多边形的内部
     *
     * @param caliPoint         点的坐标经纬度
     * @param mPolygonLatLngArr 多边形顶点经纬度集合
     * @return true:点在多边形内,false:点不在多边形内
     */
    public static boolean isInsidePolygon(GeoPoint caliPoint, List<GeoPoint> mPolygonLatLngArr) {
        boolean isInside = false;

        if (mPolygonLatLngArr != null) {
            if (mPolygonLatLngArr.isEmpty()) {
                return false;
            }
        } else {
            return false;
        }

        // 射线法:点与顶点重合或在边上返回true,否则按交点个数的奇偶判断
        for (int i = 0, j = mPolygonLatLngArr.size() - 1; i < mPolygonLatLngArr.size(); j = i++) {
            if (caliPoint.latitude == mPolygonLatLngArr.get(i).latitude && caliPoint.longitude == mPolygonLatLngArr.get(i).longitude || caliPoint.latitude == mPolygonLatLngArr.get(j).latitude && caliPoint.longitude == mPolygonLatLngArr.get(j).longitude) {
                return true;
            }

            // Edges lying wholly below the point's latitude cannot cross the ray, which runs
            // toward higher latitude.
            if ((mPolygonLatLngArr.get(i).latitude < caliPoint.latitude && mPolygonLatLngArr.get(j).latitude < caliPoint.latitude)) {
                continue;
            }

            // The edge must straddle the point's longitude; that also keeps the two longitudes
            // unequal, so the division below never divides by zero.
            if ((mPolygonLatLngArr.get(i).longitude < caliPoint.longitude && mPolygonLatLngArr.get(j).longitude >= caliPoint.longitude) || (mPolygonLatLngArr.get(i).longitude >= caliPoint.longitude && mPolygonLatLngArr.get(j).longitude < caliPoint.longitude)) {
                // Finds the latitude where the edge crosses the point's longitude. For a square
                // with corners at 0 and 2 and the point (1,1), only the top edge crosses, at
                // latitude 2 > 1, so one toggle gives true.
                double point = mPolygonLatLngArr.get(i).latitude + (caliPoint.longitude - mPolygonLatLngArr.get(i).longitude) * (mPolygonLatLngArr.get(j).latitude - mPolygonLatLngArr.get(i).latitude) / (mPolygonLatLngArr.get(j).longitude - mPolygonLatLngArr.get(i).longitude);

                // A crossing exactly at the point means it lies on the edge, which counts as
                // inside.
                if (point == caliPoint.latitude) {
                    return true;
                }

                if (point > caliPoint.latitude) {
                    isInside = !isInside;
                }
            }
        }
        return isInside;
    }

    @Override
    public final void onCacheUpdated(boolean success, String str, boolean flag, int index) {
        int resId;
        try {
            if (success) {
                // Checks the downloaded text against the stored time key for this index; rejected
                // data leaves the early return, but the finally block still runs.
                if (!CacheKeys.isValid(CacheKeys.buildTimeKey(index), (String) new WeakReference<String>(str).get())) {
                    return;
                }
                // A failed save returns before md5 or time are written, so the old Prefs values
                // stay and the next check sees the data as not yet stored.
                if (!saveFences(str)) {
                    LogHelper.logResourceTagged(R.string.cache_fence_savefail);
                    return;
                }

                ApCacheData cacheData = fenceInfo;
                String md5 = fenceInfo.md5;
                String updateTime = fenceInfo.updateTime;

                // The md5 and update time are stored for the index only after saveFences succeeded.
                Prefs.putString(GeekCore.getInstance().context, buildKey(cacheData.index), md5);
                Prefs.putString(GeekCore.getInstance().context, CacheKeys.buildTimeKey(cacheData.index), updateTime);

                resId = R.string.cache_fence_save;

            } else {
                resId = R.string.cache_fence_savefail;

            }

            LogHelper.logResourceTagged(resId);
        } catch (Exception e) {
            // Recreates the tables in case the failure came from missing database tables.
            SqlRecords.createLogTables();

            ErrorReporter.getInstance().report(e);
        } finally {
            fenceDownloading = false;
            // Runs on every path, including the early returns, so downloading is never left marked
            // as in progress.
            WifiScanner.getInstance().scheduleQuickScan("fence缓存下载逻辑完成,调用扫描");// 缓存完毕后，即时执行扫描
        }
    }
}
