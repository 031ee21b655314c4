/*
 * Computes a driving route from the device's current location to a destination and caches the
 * latest result per cacheKey in SharedPreferences. routeWithLocation either routes at once from a
 * recent enough location or parks the request in pendingRequest until onValues arrives.
 * startSdkRoute then runs a blocking RouteSearch query on a worker; success goes through
 * cacheAndDeliver and failures through notifyRouteError, and both post to
 * WorkerScheduler.singleQuick. fetchRoute replays the cached bean with isCache true, and after
 * destroy fresh results and errors are no longer delivered.
 */
package com.meizu.assistant.ui.bus.route;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.service.module.DriveRouteBean;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.listener.RouteSearchAdapter;
import com.meizu.assistant.ui.module.HomeCompanyInfo;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DriveRouter implements LocalDataManager.ValueCallback2 {

    /**
     * Results come back with the caller's token and this router's cacheKey as tag, and isCache
     * tells a replay from fetchRoute apart from a fresh search. Error reasons used here are 0 for
     * no cached route, 1 for no usable location, 2 when the search threw or returned null, and 3
     * when it found no paths.
     */
    public interface RouteCallback {

        void onRouteSuccess(Object requestToken, String tag, boolean isCache, RouteRequest request, DriveRouteBean routeBean);

        void onRouteError(Object requestToken, String tag, boolean isCache, RouteRequest request, int reason);
    }

    /**
     * A request in progress; fromLngLat stays null until a location is found and startSdkRoute
     * fills it, while toLngLat is the destination string given by the caller.
     */
    public static class RouteRequest {

        /**
         * Opaque caller value, handed back unchanged in every callback.
         */
        private Object token;

        String fromLngLat;

        String toLngLat;

        private RouteCallback callback;

        RouteRequest(Object token, String fromLngLat, String toLngLat,
                     RouteCallback callback) {
            this.token = token;
            this.fromLngLat = fromLngLat;
            this.toLngLat = toLngLat;
            this.callback = callback;
        }
    }

    private final Application app;
    private final String cacheKey;

    private final SharedPreferences prefs;

    /**
     * Only one request can wait: a second locateAndRoute before onValues overwrites the first,
     * which then gets no callback.
     */
    private RouteRequest pendingRequest; // not-null: is in locating
    /**
     * Identity of the most recent search; startSdkRoute compares against it after the blocking
     * call so a search overtaken by a newer one delivers nothing.
     */
    private RouteSearch.OnRouteSearchListener routeSearchListener;
    /**
     * Created on the first search and reused afterwards.
     */
    private RouteSearch routeSearch;

    /**
     * Checked right before each fresh callback, so results finishing after destroy are dropped.
     */
    private boolean destroyed;

    public DriveRouter(Application application, String cacheKey) {
        app = application;
        this.cacheKey = cacheKey;

        // Cached routes live in the private "DriveRouter" preferences file, keyed "route_baidu"
        // plus cacheKey, so instances with the same cacheKey share one entry.
        prefs = application.getSharedPreferences("DriveRouter", Context.MODE_PRIVATE);
        // Passes itself as the value callback, which is how onValues gets called.
        ServiceLocator.getReminderManager().requestValues(this);
    }

    public void destroy() {
        destroyed = true;
        ServiceLocator.getReminderManager().requestAllValues(this);
    }

    /**
     * Reads and parses the cache on the io scheduler, then reports on singleQuick. A missing entry
     * and a JSON parse failure both yield null, which becomes onRouteError with reason 0; a hit
     * rebuilds the request from the coordinates stored in the bean.
     */
    public void fetchRoute(final Object token, final RouteCallback callback) {
        Observable.just(0).map(
                new Func1<Integer, DriveRouteBean>() {

                    @Override
                    public DriveRouteBean call(Integer integer) {
                        DriveRouteBean driveRouteBean = null;
                        String tmp = prefs.getString("route_baidu" + cacheKey, null);
                        if (tmp != null) {
                            try {
                                driveRouteBean = JSON.parseObject(tmp, DriveRouteBean.class);
                            } catch (Exception e) {
                                Log.w("DriveRouter", "", e);
                            }
                        }
                        return driveRouteBean;
                    }
                }
        ).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.singleQuick).subscribe(new Action1<DriveRouteBean>() {

            @Override
            public void call(DriveRouteBean driveRouteBean) {
                if (driveRouteBean != null) {
                    callback.onRouteSuccess(token, cacheKey, true,
                            new RouteRequest(token, driveRouteBean.fromLngLat, driveRouteBean.toLngLat,
                                    callback), driveRouteBean);
                } else {
                    callback.onRouteError(token, cacheKey, true,
                            new RouteRequest(token, null, null,
                                    callback), 0);
                }
            }
        });
    }

    /**
     * timeOutMills is handed straight to getStringArrayByTime as the age window for the last known
     * location.
     */
    public void routeWithLocation(Object requestToken, String toLngLat, long timeOutMills, RouteCallback callback) {
        locateAndRoute(requestToken, toLngLat, timeOutMills, callback);
    }

    /**
     * Reads the location with a 30-minute window (30 * 60 * 1000 = 1,800,000 ms) and takes the
     * pending request out before checking it, so a later callback cannot start the same request
     * twice; with nothing pending it just returns.
     */
    @Override
    public void onValues(String[] addressInfo) {
        Log.d("DriveRouter", "onLocationChanged, addressInfo=" + ArrayUtil.joinArray(addressInfo, null, null, ","));
        String[] location = ServiceLocator.getReminderManager().getStringArrayByTime(30 * 60 * 1000L); // 30min
        RouteRequest tmpRequest = this.pendingRequest;
        this.pendingRequest = null;
        if (tmpRequest == null) {
            return;
        }
        // A location counts only with at least 7 entries and a non-empty entry 4, the coordinate
        // string used as the origin; a 6-entry array, for example, fails here and the request ends
        // with reason 1.
        if (location == null || location.length < 7 || TextUtils.isEmpty(location[4])) {
            notifyRouteError(tmpRequest, 1);
            return;
        }
        startSdkRoute(location, tmpRequest);
    }

    /**
     * With a fresh enough location it routes immediately; otherwise it stores the request, calls
     * reset on the reminder manager and waits for onValues.
     */
    private void locateAndRoute(final Object requestToken, final String toLngLat, long timeout, final RouteCallback callback) {
        String[] location = ServiceLocator.getReminderManager().getStringArrayByTime(timeout);
        final RouteRequest tmpRequest = new RouteRequest(requestToken, null, toLngLat,
                callback);
        if (location == null || location.length < 7 || TextUtils.isEmpty(location[4])) {
            Log.d("DriveRouter", "locate, reqeust location");
            pendingRequest = tmpRequest;
            ServiceLocator.getReminderManager().reset();
            return;
        }
        startSdkRoute(location, tmpRequest);
    }

    private void startSdkRoute(String[] location, final RouteRequest tmpRequest) {
        Log.d("DriveRouter", "locate, searchSdkRoute");
        tmpRequest.fromLngLat = location[4];
        // The adapter's callback does nothing because the query runs synchronously; the object
        // serves only as a per-search identity stored in routeSearchListener.
        final RouteSearch.OnRouteSearchListener listener = new RouteSearchAdapter() {

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
            }
        };
        if (routeSearch == null) {
            routeSearch = new RouteSearch(app);
        }
        Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {

            @Override
            public void call(Integer integer) {
                DriveRouteResult result = null;
                try {
                    final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                            HomeCompanyInfo.fromLogLatString(tmpRequest.fromLngLat), HomeCompanyInfo.fromLogLatString(tmpRequest.toLngLat));
                    final RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                            fromAndTo, 5, null, null, "");
                    routeSearch.setRouteSearchListener(listener);
                    routeSearchListener = listener;
                    // Exceptions from building the points or from the search are logged and leave
                    // result null, which ends as reason 2 below.
                    result = routeSearch.calculateDriveRoute(query);// sync method
                } catch (Exception e) {
                    Log.w("DriveRouter", "calculateDriveRoute exception ", e);
                }
                // If another search stored its listener while this one was blocking, this result
                // is stale and is dropped without any callback.
                if (routeSearchListener != listener) { // again check same
                    return;
                }
                if (result == null) {
                    Log.d("DriveRouter", "searchSdkRoute onError null");
                    notifyRouteError(tmpRequest, 2);
                    return;
                }
                if (result.getPaths() == null || result.getPaths().size() <= 0) {
                    Log.d("DriveRouter", "searchSdkRoute onError");
                    notifyRouteError(tmpRequest, 3);
                    return;
                }
                // The bean is stamped with the time and both coordinates so fetchRoute can rebuild
                // the request from the cache.
                final DriveRouteBean data = DriveRouteBean.parse(result);
                data.updateTime = System.currentTimeMillis();
                data.fromLngLat = tmpRequest.fromLngLat;
                data.toLngLat = tmpRequest.toLngLat;
                Log.d("DriveRouter", "searchSdkRoute onSuccess data=" + data);
                cacheAndDeliver(tmpRequest, data); // deliverResult
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                Log.w("DriveRouter", "searchSdkRoute throwable");
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Serialises the bean to JSON and writes it on io, then reports on singleQuick with isCache
     * false. A serialisation or write failure is only logged, and the route is still delivered.
     */
    private void cacheAndDeliver(final RouteRequest tmpRequest, final DriveRouteBean data) {
        Observable.just(tmpRequest).map(new Func1<RouteRequest, DriveRouteBean>() {

            @Override
            @SuppressLint("CommitPrefEdits")
            public DriveRouteBean call(RouteRequest tmpRequest) {
                try {
                    String tmp = JSON.toJSONString(data);
                    SharedPreferencesUtil.applyOrCommit(prefs.edit().putString("route_baidu" + cacheKey, tmp));
                } catch (Exception e) {
                    Log.w("DriveRouter", "", e);
                }
                return data;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.singleQuick).subscribe(new Action1<DriveRouteBean>() {

            @Override
            public void call(DriveRouteBean driveRouteBean) {
                if (!destroyed) {
                    tmpRequest.callback.onRouteSuccess(tmpRequest.token, cacheKey, false, tmpRequest, data);
                }
            }
        });
    }

    /**
     * Posts the error to singleQuick, the same scheduler successes use, and skips it once
     * destroyed.
     */
    private void notifyRouteError(RouteRequest request, final int reason) {
        Observable.just(request).observeOn(WorkerScheduler.singleQuick).subscribe(new Action1<RouteRequest>() {

            @Override
            public void call(RouteRequest tmpRequest) {
                if (!destroyed) {
                    tmpRequest.callback.onRouteError(tmpRequest.token, cacheKey, false, tmpRequest, reason);
                }
            }
        });
    }
}
