/*
 * Fetches taxi information for a trip from the current location to a destination through the Baidu
 * trip SDK, caching the latest result per tag. requestWithLocation uses a recent location or parks
 * the request until onValues, which acts only while awaitingLocation is set. queryTaxi then checks
 * prerequisites on the io scheduler and hands the query to TaxiRouterHelper, which runs one SDK
 * request at a time. The SDK answer reaches handleTaxiInfoResult through a TaxiInfoCallback bound
 * to its request; success is cached and delivered by cacheAndDeliver, and failures go through
 * notifyError. fetchRoute replays the cached bean with isCache true.
 */
package com.meizu.assistant.ui.bus.route;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.map.mecp.trip.TripApi;
import com.baidu.map.mecp.trip.listener.OnGetTaxiInfoListener;
import com.baidu.map.mecp.trip.model.TaxiInfo;
import com.baidu.map.mecp.trip.model.TaxiInfoOption;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.module.TaxiRouteBean;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.CoordinateConverter;
import com.meizu.assistant.tools.MapIntents;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.module.HomeCompanyInfo;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TaxiRouter implements LocalDataManager.ValueCallback2 {

    private final Application app;
    private final String tag;
    /**
     * True only when tag is exactly "home"; it is given to every TaxiInfoCallback created here.
     */
    private final boolean homeRoute;

    private final SharedPreferences prefs;

    /**
     * A second locateAndRoute before onValues overwrites the waiting request, which then never
     * gets a callback.
     */
    private TaxiRouterRequest pendingRequest; // not-null: is in locating
    /**
     * Starts false, so onValues leaves the pending request parked until setAwaitingLocation(true)
     * is called.
     */
    private boolean awaitingLocation;

    /**
     * Checked right before each fresh success or error callback, so work finishing after destroy
     * reports nothing.
     */
    private boolean destroyed;

    /**
     * Ties an SDK answer to the request it was issued for, since the SDK has one global listener
     * that TaxiRouterHelper swaps per request.
     */
    private final class TaxiInfoCallback implements OnGetTaxiInfoListener {

        private final TaxiRouterRequest request;
        private final boolean isHome;

        public TaxiInfoCallback(TaxiRouterRequest request, boolean isHome) {
            this.request = request;
            this.isHome = isHome;
        }

        @Override
        public void onGetTaxiInfoResult(int resultCode, final TaxiInfo info) {
            handleTaxiInfoResult(request, resultCode, info);
        }
    }

    /**
     * Uses the private "TaxiRouter" preferences file and passes itself as the value callback so
     * that onValues gets called.
     */
    public TaxiRouter(Application application, String tag) {
        app = application;
        this.tag = tag;
        this.destroyed = false;
        homeRoute = TextUtils.equals("home", tag);
        prefs = application.getSharedPreferences("TaxiRouter", Context.MODE_PRIVATE);
        ServiceLocator.getReminderManager().requestValues(this);
    }

    public void setAwaitingLocation(boolean awaitingLocation) {
        this.awaitingLocation = awaitingLocation;
    }

    /**
     * Stops further callbacks and clears the SDK's global taxi listener on the main thread.
     */
    public void destroy() {
        destroyed = true;
        ServiceLocator.getReminderManager().requestAllValues(this);
        Observable.just(0).observeOn(WorkerScheduler.mainThread).subscribe(new Action1<Integer>() {

            @Override
            public void call(Integer integer) {
                TripApi.getInstance().setOnGetTaxiInfoListener(null);
            }
        });
    }

    /**
     * Ignored unless awaitingLocation is set; otherwise it reads the location with a 10-minute
     * window (600,000 ms) and takes the pending request out before using it, so the request runs
     * at most once.
     */
    @Override
    public void onValues(String[] addressInfo) {
        Reporter.report("TaxiRouter", "onLocationChanged, addressInfo=" + ArrayUtil.joinArray(addressInfo, null, null, ","));
        if (!awaitingLocation) {
            return;
        }
        String[] location = ServiceLocator.getReminderManager().getStringArrayByTime(10 * 60 * 1000L); // 10min
        final TaxiRouterRequest request = pendingRequest;
        pendingRequest = null;
        if (request == null) {
            return;
        }

        // Needs at least 7 entries with a non-empty entry 4, which becomes the origin; anything
        // else ends with reason 1.
        if (location == null || location.length < 7 || TextUtils.isEmpty(location[4])) {
            notifyError(request, 1);
            return;
        }
        request.fromLngLat = location[4];
        queryTaxi(request);
    }

    /**
     * Runs on io and stops with a reason at the first failing check: 2 when Baidu Map is missing,
     * 3 when the server switch is off, and 4 when either coordinate string does not convert. Any
     * exception thrown here reaches the error action and becomes reason 5.
     */
    private void queryTaxi(final TaxiRouterRequest request) {
        Observable.just(0).observeOn(WorkerScheduler.io).subscribe(new Action1<Integer>() {

            @Override
            public void call(Integer integer) {
                if (!MapIntents.isBaiduMapInstalled(app)) {
                    Log.i("TaxiRouter", "not SupportBaiduMapTaxi");
                    notifyError(request, 2);
                    return;
                }
                if (!CardServerConfigKey.isBaiduTaxiOn()) {
                    Log.i("TaxiRouter", "baidu taxi function is closed");
                    notifyError(request, 3);
                    return;
                }
                Double[] fromLatLng = HomeCompanyInfo.convertLogLatToDouble(request.fromLngLat);
                Double[] toLatLng = HomeCompanyInfo.convertLogLatToDouble(request.toLngLat);
                if (fromLatLng == null || toLatLng == null) {
                    notifyError(request, 4);
                    return;
                }

                TaxiInfoOption taxiInfoOption = new TaxiInfoOption();
                // Both points pass through bd09ToGcj02 before they go into the option.
                CoordinateConverter.LatLng2 tmpLatLng = CoordinateConverter.bd09ToGcj02(fromLatLng[0], fromLatLng[1]);
                CoordinateConverter.LatLng2 tmpToLatLng = CoordinateConverter.bd09ToGcj02(toLatLng[0], toLatLng[1]);
                taxiInfoOption.from(tmpLatLng.lat, tmpLatLng.lng).to(tmpToLatLng.lat, tmpToLatLng.lng);

                Reporter.report("TaxiRouter", "--->getTaxiInfo:" + tag + ",request:" + String.valueOf(request));
                OnGetTaxiInfoListener listener = new TaxiInfoCallback(request, homeRoute);
                // The helper may queue this instead of sending it at once, and a later request can
                // replace it while it waits.
                TaxiRouterHelper.getInstance().requestTaxiInfo(taxiInfoOption, listener);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                notifyError(request, 5);
            }
        });
    }

    public void requestWithLocation(Object requestToken, String toLngLat, int timeOut, TaxiRouteCallback callback) {
        locateAndRoute(requestToken, toLngLat, timeOut, callback);
    }

    /**
     * Reads "route_result" plus tag on io and replies on singleQuick. A missing entry or a parse
     * failure gives onRouteError with reason 0, and a hit rebuilds the request from the bean's
     * stored coordinates.
     */
    public void fetchRoute(final Object token, final TaxiRouteCallback callback) {
        Observable.just(0).map(
                new Func1<Integer, TaxiRouteBean>() {

                    @Override
                    public TaxiRouteBean call(Integer integer) {
                        String tmp = prefs.getString("route_result" + tag, null);
                        if (tmp != null) {
                            try {
                                return JSON.parseObject(tmp, TaxiRouteBean.class);
                            } catch (Exception e) {
                                Log.w("TaxiRouter", "", e);
                            }
                        }
                        return null;
                    }
                }
        ).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.singleQuick).subscribe(new Action1<TaxiRouteBean>() {

            @Override
            public void call(TaxiRouteBean data) {
                if (data != null) {
                    callback.onRouteSuccess(token, tag, true,
                            new TaxiRouterRequest(token, data.fromLngLat, data.toLngLat, callback), data);
                } else {
                    callback.onRouteError(token, tag, true,
                            new TaxiRouterRequest(token, null, null, callback), 0);
                }
            }
        });
    }

    /**
     * timeOut is the age window passed to getStringArrayByTime. Without a usable location the
     * request is parked, reset is called on the reminder manager, and the query waits for
     * onValues.
     */
    private void locateAndRoute(final Object requestToken, final String toLngLat, int timeOut, final TaxiRouteCallback callback) {
        String[] location = ServiceLocator.getReminderManager().getStringArrayByTime(timeOut);
        final TaxiRouterRequest request = new TaxiRouterRequest(requestToken, null, toLngLat,
                callback);
        if (location == null || location.length < 7 || TextUtils.isEmpty(location[4])) {
            Log.d("TaxiRouter", "locate, reqeust location");
            pendingRequest = request;
            ServiceLocator.getReminderManager().reset();
            return;
        }

        request.fromLngLat = location[4];
        queryTaxi(request);
    }

    /**
     * Writes the JSON under "route_result" plus reqTag, the key fetchRoute reads, then reports
     * with isCache false unless destroyed; a failed write is only logged and the data is still
     * delivered.
     */
    private void cacheAndDeliver(final TaxiRouterRequest request, final String reqTag,
                                 final TaxiRouteBean data) {
        Observable.just(request).map(new Func1<TaxiRouterRequest, TaxiRouteBean>() {

            @Override
            @SuppressLint("CommitPrefEdits")
            public TaxiRouteBean call(TaxiRouterRequest tmpRequest) {
                try {
                    String tmp = JSON.toJSONString(data);
                    SharedPreferencesUtil.applyOrCommit(prefs.edit().putString("route_result" + reqTag, tmp));
                } catch (Exception e) {
                    Log.w("TaxiRouter", "", e);
                }
                return data;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.singleQuick).subscribe(new Action1<TaxiRouteBean>() {

            @Override
            public void call(TaxiRouteBean taxiRouteBean) {
                if (!destroyed) {
                    request.callback.onRouteSuccess(request.token, reqTag, false, request, data);
                }
            }
        });
    }

    /**
     * Reports on singleQuick with this router's tag and isCache false, unless destroyed.
     */
    private void notifyError(final TaxiRouterRequest request, final int reason) {
        Observable.just(request).observeOn(WorkerScheduler.singleQuick).subscribe(new Action1<TaxiRouterRequest>() {

            @Override
            public void call(TaxiRouterRequest tmpRequest) {
                if (!destroyed) {
                    tmpRequest.callback.onRouteError(tmpRequest.token, tag, false, tmpRequest, reason);
                }
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * fromLngLat is null until a location is found, and toLngLat is the caller's destination.
     */
    public static class TaxiRouterRequest {

        private Object token;

        String fromLngLat;

        String toLngLat;

        private TaxiRouteCallback callback;

        private TaxiRouterRequest(Object token, String fromLngLat, String toLngLat,
                                  TaxiRouteCallback callback) {
            this.token = token;
            this.fromLngLat = fromLngLat;
            this.toLngLat = toLngLat;
            this.callback = callback;
        }

        @Override
        public String toString() {
            return "TaxiRouterRequest{" +
                    "fromLngLat='" + fromLngLat + '\'' +
                    ", toLngLat='" + toLngLat + '\'' +
                    ", requestToken=" + token +
                    '}';
        }
    }

    /**
     * Error reasons are 0 for no cache, 1 for no location, 2 when Baidu Map is missing, 3 when the
     * switch is off, 4 for bad coordinates, and 5 for a query exception or a non-zero SDK result
     * code.
     */
    public interface TaxiRouteCallback {

        void onRouteSuccess(Object requestToken, String tag, boolean isCache,
                            TaxiRouterRequest request, TaxiRouteBean data);

        void onRouteError(Object requestToken, String tag, boolean isCache,
                          TaxiRouterRequest request, int reason);
    }

    /**
     * Runs on io. Result code 0 is success: the bean gets the taxi info, the time and both
     * coordinates, and is then cached, delivered and reported as exposure. Any other code ends
     * with reason 5.
     */
    public void handleTaxiInfoResult(final TaxiRouterRequest request, final int resultCode, final TaxiInfo info) {
        Observable.just(0).observeOn(WorkerScheduler.io).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                Reporter.report("TaxiRouter", "--->handleTaxiInfoResult request=" + String.valueOf(request));
                if (request == null)
                    return;

                if (resultCode == 0) {
                    TaxiRouteBean data = new TaxiRouteBean();
                    data.taxiInfo = info;
                    data.updateTime = System.currentTimeMillis();
                    data.fromLngLat = request.fromLngLat;
                    data.toLngLat = request.toLngLat;
                    Log.d("TaxiRouter", "onGetTaxiInfoResult onSuccess data="
                            + data + ",tag=" + tag);
                    cacheAndDeliver(request, tag, data);
                    UsageStatics.getInstance().reportTaxiExposure(info);
                } else {
                    Log.d("TaxiRouter", "onGetTaxiInfoResult onError");
                    notifyError(request, 5);
                }
                // Reached only for a non-null request; it frees the helper's in-flight slot and
                // starts any queued request.
                TaxiRouterHelper.getInstance().onTaxiInfoResult();
            }
        });
    }
}
