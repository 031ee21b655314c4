/*
 * Plans a public-transit route from the current location to a target "lng,lat" point and delivers
 * it to a RouteCallback. The location comes from the reminder manager's cached address array, or
 * from a later onValues call if none is fresh enough. Two searches then run in parallel: a
 * near-bus-lines request to RequestManager2 (gated by a cached city check) and a Baidu
 * mass-transit route search. tryFinishRoute joins them, and Baidu bus-line lookups may fill in
 * line details before the route is sorted. The result is saved to SharedPreferences under a
 * per-owner key, so loadCachedRoute can replay it later, and is then replied on
 * WorkerScheduler.singleQuick unless destroy has run.
 */
package com.meizu.assistant.ui.bus.route;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.meizu.assistant.AssistantApp;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.BusRouteBean;
import com.meizu.assistant.service.module.YGKJCityState;
import com.meizu.assistant.service.module.YGKJRouteLines;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.listener.MassTransitResultAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class BusRouter implements LocalDataManager.ValueCallback2 {
    /**
     * Preference key prefix for the saved route JSON, suffixed with ownerKey so each owner keeps
     * its own cached route.
     */
    private static final String ROUTE_RESULT = "route_result";
    /**
     * Holds the city key built from address fields 0 to 2 when the city check last ran; a change
     * of city forces a new check.
     */
    private static final String LOCATION_CITY = "location_city";
    /**
     * City id returned by getLocalCity; searchYgkjRoute needs it to be non-empty.
     */
    private static final String CITY_ID = "city_id";
    /**
     * Cached city state: -1 for unknown or no data, and 1 for the only state on which
     * near-bus-line requests are made.
     */
    private static final String CITY_STATE = "city_state";
    /**
     * Wall-clock time of the last city check, compared against YGKJ_CITY_CHECK_EXPIRY (259200000
     * ms = 3 × 24 × 3600 × 1000).
     */
    private static final String CITY_STATE_UPDATE_TIME = "city_state_update_time";
    // 3 days
    private static final long YGKJ_CITY_CHECK_EXPIRY = 259200000L;
    // 3 days
    private static final long BAIDU_BUS_LINE_CACHE_EXPIRY = 259200000L;

    /**
     * Used for RequestManager2 and for the "BusRouter" private preferences file.
     */
    private final Application application;
    private final SharedPreferences preferences;
    /**
     * Suffix for the saved route key, and echoed to every RouteCallback as routerKey.
     */
    private final String ownerKey;
    /**
     * Only one request can wait for a location; a second locateAndRoute before onValues overwrites
     * the first, which then never gets a reply.
     */
    private RouteRequest pendingRequest;
    /**
     * Created lazily on the first Baidu route search and reused for every later one.
     */
    private RoutePlanSearch routePlanSearch;
    /**
     * Listener of the newest route search; results reaching an older listener are dropped by the
     * identity check in onGetMassTransitRouteResult.
     */
    private OnGetRoutePlanResultListener routePlanListener;
    /**
     * Set by destroy; saveAndReply and replyErrorCode check it so that no reply goes out after
     * release.
     */
    private boolean released;
    /**
     * Set inside the first init step so the SDK is initialized once; until then each search waits
     * 3000 ms after init before it starts.
     */
    private boolean baiduSdkInitialized;

    /**
     * Registers this router with the reminder manager through requestValues, so it can receive
     * onValues with new address data.
     */
    public BusRouter(Application application, String ownerKey) {
        this.application = application;
        this.ownerKey = ownerKey;
        preferences = application.getSharedPreferences("BusRouter", Context.MODE_PRIVATE);
        ServiceLocator.getReminderManager().requestValues(this);
    }

    /**
     * Sets released before calling the reminder manager, so work still in flight finishes without
     * calling back.
     */
    public void destroy() {
        released = true;
        ServiceLocator.getReminderManager().requestAllValues(this);
    }

    /**
     * Reads and parses the saved route on the io scheduler and replies on singleQuick with
     * cache=true. A missing or unparsable entry gives onRouteError with code 0. The request built
     * for the reply carries the from/to points stored inside the cached data.
     */
    public void loadCachedRoute(final Object requester, final RouteCallback callback) {
        Observable.just(0)
                .map(new Func1<Integer, BusRouteBean>() {
                    @Override
                    public BusRouteBean call(Integer integer) {
                        String json = preferences.getString(BusRouter.ROUTE_RESULT + ownerKey, null);
                        BusRouteBean data = null;
                        if (json != null) {
                            try {
                                data = JSON.parseObject(json, BusRouteBean.class);
                                if (data != null) {
                                    // Refreshes the cached routes with inTimeBusesRoutes, then
                                    // orders them, matching how live results are prepared before
                                    // saving.
                                    data.inTimeBusesRoutes();
                                    data.sortRoutes();
                                }
                            } catch (Exception e) {
                                // A corrupt cache entry is only logged; data stays null and the
                                // error branch below answers the caller.
                                Log.w("BusRouter", "", e);
                            }
                        }
                        return data;
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.singleQuick)
                .subscribe(new Action1<BusRouteBean>() {
                    @Override
                    public void call(BusRouteBean data) {
                        if (data != null) {
                            callback.onRouteResult(requester, ownerKey, true,
                                    new RouteRequest(requester, data.fromLngLat, data.toLngLat, callback), data);
                        } else {
                            callback.onRouteError(requester, ownerKey, true,
                                    new RouteRequest(requester, null, null, callback), 0);
                        }
                    }
                });
    }

    /**
     * maxAgeMs bounds how old the cached location may be; getStringArrayByTime receives it as a
     * long.
     */
    public void requestRouteWithinAge(Object requester, String toLngLat, int maxAgeMs, RouteCallback callback) {
        locateAndRoute(requester, toLngLat, maxAgeMs, callback);
    }

    /**
     * Routes from a location the caller already holds, with no waiting for a location update. The
     * array needs at least 7 entries with a non-empty entry 4, the "lng,lat" start point;
     * otherwise error code 1 is replied.
     */
    public void routeFromAddress(Object requester, String[] addressInfo, String toLngLat, RouteCallback callback) {
        RouteRequest request = new RouteRequest(requester, null, toLngLat, callback);
        if (addressInfo != null && addressInfo.length >= 7 && !TextUtils.isEmpty(addressInfo[4])) {
            request.fromLngLat = addressInfo[4];
            routeWithLocation(addressInfo, request);
        } else {
            replyErrorCode(request, 1);
        }
    }

    /**
     * Takes the waiting request, if any, and retries it. The passed addressInfo is only logged;
     * the location is read again with a 30-minute limit (1800000 ms = 30 × 60 × 1000), and error 1
     * is replied when that still gives no usable start point.
     */
    @Override
    public void onValues(String[] addressInfo) {
        Log.d("BusRouter", "onLocationChanged, addressInfo=" + ArrayUtil.joinArray(addressInfo, null, null, ","));
        String[] freshInfo = ServiceLocator.getReminderManager().getStringArrayByTime(1800000L);
        RouteRequest request = pendingRequest;
        // Cleared before routing, so each location update can serve a stored request only once.
        pendingRequest = null;
        if (request == null) {
            return;
        }
        if (freshInfo != null && freshInfo.length >= 7 && !TextUtils.isEmpty(freshInfo[4])) {
            request.fromLngLat = freshInfo[4];
            routeWithLocation(freshInfo, request);
        } else {
            replyErrorCode(request, 1);
        }
    }

    /**
     * Uses a cached location no older than maxAgeMs if one exists. Otherwise it parks the request
     * in pendingRequest and calls reset on the reminder manager; onValues later picks the request
     * up.
     */
    private void locateAndRoute(Object requester, String toLngLat, int maxAgeMs, RouteCallback callback) {
        String[] addressInfo = ServiceLocator.getReminderManager().getStringArrayByTime((long) maxAgeMs);
        RouteRequest request = new RouteRequest(requester, null, toLngLat, callback);
        if (addressInfo != null && addressInfo.length >= 7 && !TextUtils.isEmpty(addressInfo[4])) {
            request.fromLngLat = addressInfo[4];
            routeWithLocation(addressInfo, request);
        } else {
            Log.d("BusRouter", "locate, reqeust location");
            pendingRequest = request;
            ServiceLocator.getReminderManager().reset();
        }
    }

    /**
     * Starts the two searches at once. results and errors are two-slot join state shared by both
     * callbacks: slot 0 holds the near-bus-lines outcome and slot 1 the Baidu route outcome.
     * tryFinishRoute runs after each outcome and only proceeds once both slots are filled.
     */
    private void routeWithLocation(String[] addressInfo, RouteRequest request) {
        final Object[] results = new Object[2];
        final int[] errors = new int[2];
        searchCity(addressInfo, request.toLngLat, new ResultCallback<YGKJRouteLines>() {
            @Override
            public void onSuccess(YGKJRouteLines result) {
                results[0] = result;
                tryFinishRoute(results, errors, request);
            }

            @Override
            public void onFailure(int errorCode) {
                errors[0] = errorCode;
                tryFinishRoute(results, errors, request);
            }
        });
        searchBaiduRoute(request.fromLngLat, request.toLngLat, new ResultCallback<BusRouteBean>() {
            @Override
            public void onSuccess(BusRouteBean result) {
                results[1] = result;
                tryFinishRoute(results, errors, request);
            }

            @Override
            public void onFailure(int errorCode) {
                errors[1] = errorCode;
                tryFinishRoute(results, errors, request);
            }
        });
    }

    /**
     * Returns while either slot has neither a result nor an error code, so every error code must
     * be non-zero to count as done. Only a failure of the Baidu route (slot 1) fails the request.
     * If only slot 0 failed, rtBuses is null and is still passed on to
     * fillNoneDirectionRealTimeBusState.
     */
    private void tryFinishRoute(final Object[] results, final int[] errors, final RouteRequest request) {
        if ((results[0] == null && errors[0] == 0) || (results[1] == null && errors[1] == 0)) {
            return;
        }
        if (errors[1] != 0) {
            replyErrorCode(request, errors[1]);
            return;
        }
        final BusRouteBean busesRoutes = (BusRouteBean) results[1];
        YGKJRouteLines rtBuses = (YGKJRouteLines) results[0];
        busesRoutes.inTimeBusesRoutes();
        // The returned flag says whether any line still needs state; fetchRealTimeBusStates uses
        // it to decide between more lookups and a direct reply.
        boolean needsState = busesRoutes.fillNoneDirectionRealTimeBusState(rtBuses);
        fetchRealTimeBusStates(busesRoutes, needsState, request);
    }

    /**
     * With state needed and pending lines present, starts one Baidu bus-line lookup per distinct
     * line name, and each outcome is applied to every pending entry with that name. For example,
     * pending lines [A, B, A] start two lookups, and A's result fills both A entries. In every
     * other case the route is saved and replied at once.
     */
    private void fetchRealTimeBusStates(final BusRouteBean busesRoutes, boolean needsState, final RouteRequest request) {
        if (needsState) {
            final List<BusRouteBean.PendingBusLine> needRequestBuses = busesRoutes.computeNeedRealTimeStateBusLines();
            if (needRequestBuses != null && needRequestBuses.size() > 0) {
                List<String> busLines = new ArrayList<>();
                for (BusRouteBean.PendingBusLine busLine : needRequestBuses) {
                    if (!busLines.contains(busLine.name)) {
                        busLines.add(busLine.name);
                    }
                }
                for (final String busLine : busLines) {
                    // Every lookup uses the origin city of the route result as the search city.
                    final String city = busesRoutes.getResult().origin.city_name;
                    searchBaiduBusLines(city, busLine, new ResultCallback<List<BusRouteBean.JsonedBusLineDetail>>() {
                        @Override
                        public void onSuccess(List<BusRouteBean.JsonedBusLineDetail> result) {
                            for (BusRouteBean.PendingBusLine busLineInfo : needRequestBuses) {
                                if (busLine.equals(busLineInfo.name)) {
                                    // A successful lookup stores the line details on each pending
                                    // entry with this name, which counts that entry as resolved
                                    // for finishRoute.
                                    busLineInfo.details = result;
                                }
                            }
                            finishRoute(busesRoutes, needRequestBuses, request);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            for (BusRouteBean.PendingBusLine busLineInfo : needRequestBuses) {
                                if (busLine.equals(busLineInfo.name)) {
                                    // A failed lookup marks the entries as checked and leaves
                                    // details null, so the route can still finish without those
                                    // details.
                                    busLineInfo.checked = true;
                                }
                            }
                            finishRoute(busesRoutes, needRequestBuses, request);
                        }
                    });
                }
                // Returns here because finishRoute, not this method, replies once every lookup is
                // in.
                return;
            }
        }
        saveAndReply(request, busesRoutes);
    }

    /**
     * Runs after each lookup and returns until every pending entry has details or is checked. The
     * last lookup to arrive therefore does the direction check on each entry, re-sorts the routes
     * and saves and replies them; the time taken is logged.
     */
    private void finishRoute(BusRouteBean busesRoutes, final List<BusRouteBean.PendingBusLine> needRequestBuses,
                             RouteRequest request) {
        for (BusRouteBean.PendingBusLine e : needRequestBuses) {
            if (!e.checked && e.details == null) {
                return;
            }
        }
        long time = SystemClock.uptimeMillis();
        for (BusRouteBean.PendingBusLine bus : needRequestBuses) {
            BusRouteBean.checkBusDirection(bus);
        }
        busesRoutes.sortRoutes();
        saveAndReply(request, busesRoutes);
        Log.d("BusRouter", "checkBusDirectionDone time = " + (SystemClock.uptimeMillis() - time));
    }

    /**
     * Decides whether the stored city check can be reused. That needs the same city key (address
     * fields 0, 1 and 2 joined), a known state, and either state 1 or a check younger than 3 days.
     * Math.abs also keeps a check taken "in the future" after a clock change counted as fresh when
     * the gap is small. In every other case getLocalCity is asked again.
     */
    private void searchCity(String[] addressInfo, String toLngLat,
                            final ResultCallback<YGKJRouteLines> callback) {
        Log.d("BusRouter", "locate, searchCity");
        final String cityKey = addressInfo[0] + addressInfo[1] + addressInfo[2];
        final String lngLat = addressInfo[4];
        int cityState = preferences.getInt(CITY_STATE, -1);
        long lastCheckTime = preferences.getLong(CITY_STATE_UPDATE_TIME, 0L);
        String lcCityKey = preferences.getString(LOCATION_CITY, null);
        // Example: a stored state 0 from 1 day ago in the same city is reused, and searchYgkjRoute
        // then fails with 3 without a network call. The same state 4 days old triggers a new
        // check.
        if (TextUtils.equals(cityKey, lcCityKey) && cityState != -1 &&
                (cityState == 1 ||
                        Math.abs(System.currentTimeMillis() - lastCheckTime) < YGKJ_CITY_CHECK_EXPIRY)) {
            searchYgkjRoute(lngLat, toLngLat, callback);
        } else {
            RequestManager2.getInstance(application).getLocalCity(lngLat, new ResponseCallback<YGKJCityState>() {
                @Override
                @SuppressLint("CommitPrefEdits")
                public void onSuccess(int code, YGKJCityState data) {
                    Log.d("BusRouter", "requestYGKJCity onSuccess data=" + data);
                    // Saves the outcome even when data is null, storing state -1, so the next call
                    // checks again instead of trusting it.
                    SharedPreferencesUtil.applyOrCommit(preferences.edit().
                            putString(LOCATION_CITY, cityKey).
                            putString(CITY_ID, data != null && data.localCity != null ? data.localCity.cityId : null).
                            putInt(CITY_STATE, data != null ? data.state : -1).
                            putLong(CITY_STATE_UPDATE_TIME, System.currentTimeMillis()));
                    if (data != null && data.state == 1) {
                        searchYgkjRoute(lngLat, toLngLat, callback);
                    } else {
                        // Code 3 covers "answered but not usable"; code 2 below is used when the
                        // request itself reports an error.
                        notifyFailure(callback, 3);
                    }
                }

                @Override
                public void onError(int code, Exception exception) {
                    Log.d("BusRouter", "requestYGKJCity onFailed");
                    notifyFailure(callback, 2);
                }
            });
        }
    }

    /**
     * Re-reads the city id and state from preferences instead of taking them from searchCity, so
     * both paths into this method use the same stored values. It only requests near bus lines when
     * the id is set and the state is 1.
     */
    private void searchYgkjRoute(final String fromLngLat, final String toLngLat,
                                 final ResultCallback<YGKJRouteLines> callback) {
        Log.d("BusRouter", "searchYGKJRoute, fromLngLat=" + fromLngLat + ", toLngLat=" + toLngLat);
        final String cityId = preferences.getString(CITY_ID, null);
        int cityState = preferences.getInt(CITY_STATE, -1);
        if (TextUtils.isEmpty(cityId) || cityState != 1) {
            Log.d("BusRouter", "requestYGKJRoute city not open");
            notifyFailure(callback, 3);
        } else {
            RequestManager2.getInstance(application).getNearBusLines(cityId, fromLngLat, new ResponseCallback<YGKJRouteLines>() {
                @Override
                public void onError(int code, Exception exception) {
                    Log.d("BusRouter", "requestYGKJRoute onFailed");
                    notifyFailure(callback, 2);
                }

                @Override
                public void onSuccess(int code, YGKJRouteLines data) {
                    Log.d("BusRouter", "requestYGKJRoute onSuccess data=" + data);
                    // A response with no lines counts as a failure (3), so slot 0 of the join gets
                    // an error code instead of an empty result.
                    if (data == null || !data.hasLines()) {
                        notifyFailure(callback, 3);
                    } else {
                        // Stamps the response with the time, the endpoints and the city id it was
                        // requested for.
                        data.updateTime = System.currentTimeMillis();
                        data.fromLngLat = fromLngLat;
                        data.toLngLat = toLngLat;
                        data.cityId = cityId;
                        notifySuccess(callback, data);
                    }
                }
            });
        }
    }

    /**
     * Runs a Baidu mass-transit search between two "lng,lat" strings. A string that does not parse
     * fails at once with code 3, through a direct call rather than notifyFailure. The SDK is
     * initialized on the looper scheduler if needed, the search waits 3000 ms after a first
     * initialization, and the search itself is issued on WorkerScheduler.single.
     */
    private void searchBaiduRoute(final String fromLngLat, final String toLngLat,
                                  final ResultCallback<BusRouteBean> callback) {
        final LatLng from = parseLatLng(fromLngLat);
        final LatLng to = parseLatLng(toLngLat);
        if (from == null || to == null) {
            callback.onFailure(3);
        } else {
            final OnGetRoutePlanResultListener onRouteSearchListener = new MassTransitResultAdapter() {
                @Override
                public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
                    // Each search installs its own listener in routePlanListener, so an answer for
                    // a request that a newer one has replaced is ignored here and its callback
                    // never fires.
                    if (routePlanListener != this) {
                        Log.w("BusRouter", "searchBaiduSdkRoute old request, ignore");
                        return;
                    }
                    // A null result also arrives from the error path of the pipeline below, so a
                    // failed initialization or search setup ends as failure 3.
                    if (result == null || result.status != 0 ||
                            result.error != SearchResult.ERRORNO.NO_ERROR) {
                        Log.d("BusRouter", "searchBaiduSdkRoute onFailed");
                        notifyFailure(callback, 3);
                    } else {
                        BusRouteBean data = BusRouteBean.parse(result);
                        data.updateTime = System.currentTimeMillis();
                        data.fromLngLat = fromLngLat;
                        data.toLngLat = toLngLat;
                        data.inTimeBusesRoutes();
                        Log.d("BusRouter", "searchBaiduSdkRoute onSuccess data = " + data);
                        notifySuccess(callback, data);
                    }
                }
            };
            // Chosen before init runs: 3000 ms only while the flag is still false, so later
            // searches start without waiting.
            final int delay = baiduSdkInitialized ? 0 : 3000;
            Observable.just(0L)
                    .map(new Func1<Long, Object>() {
                        @Override
                        public Object call(Long aLong) {
                            // The flag is set before initialize runs, so a second search queued
                            // meanwhile skips initialization and returns 0.
                            if (!baiduSdkInitialized) {
                                baiduSdkInitialized = true;
                                long time = SystemClock.elapsedRealtime();
                                Log.i("BusRouter", "Init baidu sdk");
                                SDKInitializer.initialize(AssistantApp.getInstance());
                                Log.i("BusRouter", "Init baidu sdk time = " + (SystemClock.elapsedRealtime() - time));
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    })
                    .subscribeOn(WorkerScheduler.LooperSchedulerHolder.getScheduler())
                    .delay(delay, TimeUnit.MILLISECONDS, WorkerScheduler.single)
                    .map(new Func1<Object, Object>() {
                        @Override
                        public Object call(Object aLong) {
                            return aLong;
                        }
                    })
                    .observeOn(WorkerScheduler.single)
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object aLong) {
                            if (routePlanSearch == null) {
                                routePlanSearch = RoutePlanSearch.newInstance();
                            }
                            // The shared RoutePlanSearch gets the new listener right before the
                            // search, which makes this search the only current one.
                            routePlanListener = onRouteSearchListener;
                            routePlanSearch.setOnGetRoutePlanResultListener(onRouteSearchListener);
                            // Coordinates are sent as gcj02, asking for up to 100 results per
                            // page.
                            routePlanSearch.masstransitSearch(new MassTransitRoutePlanOption()
                                    .coordType("gcj02")
                                    .pageSize(100)
                                    .from(PlanNode.withLocation(from))
                                    .to(PlanNode.withLocation(to)));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.w("BusRouter", "", throwable);
                            onRouteSearchListener.onGetMassTransitRouteResult(null);
                        }
                    });
        }
    }

    /**
     * Finds bus-line details for a line name in a city. A cached list younger than 3 days is used
     * when it parses to a non-empty list. Otherwise a POI search by keyword picks up to two
     * entries, and a bus-line search runs for each. The results are parsed, cached and returned;
     * if none succeed, failure 3 is reported.
     */
    private void searchBaiduBusLines(final String city, final String keyword,
                                     final ResultCallback<List<BusRouteBean.JsonedBusLineDetail>> callback) {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(keyword)) {
            notifyFailure(callback, 3);
        } else {
            // Example: city "X" and keyword "5" store data under "X___5" and its save time under
            // "X___5___time".
            final String cacheKey = city + "___" + keyword;
            final String timeKey = city + "___" + keyword + "___time";
            String cacheData = preferences.getString(cacheKey, null);
            long cacheTime = preferences.getLong(timeKey, 0);
            // A missing time reads as 0, which is far more than 3 days away from now and forces a
            // fresh search.
            if (Math.abs(cacheTime - System.currentTimeMillis()) < BAIDU_BUS_LINE_CACHE_EXPIRY
                    && cacheData != null) {
                try {
                    List<BusRouteBean.JsonedBusLineDetail> busLines =
                            JSON.parseArray(cacheData, BusRouteBean.JsonedBusLineDetail.class);
                    if (busLines != null && busLines.size() > 0) {
                        Log.d("BusRouter", "searchBaiduSdkBusLineInfo cache hit, " + keyword + "={" +
                                ArrayUtil.joinCollection(busLines, null, null, ",  ") + "}");
                        // Returns early, so a cache hit starts no POI or bus-line search.
                        notifySuccess(callback, busLines);
                        return;
                    }
                } catch (Exception e) {
                    Log.w("BusRouter", "", e);
                }
            }
            // count holds how many bus-line searches were started, and results collects one entry
            // per answer, with null standing for a failure. count is written before any search
            // starts, so the answers compare against the final number.
            final int[] count = new int[1];
            final List<BusLineResult> results = new ArrayList<>();
            final OnGetBusLineSearchResultListener listener = new OnGetBusLineSearchResultListener() {
                @Override
                public void onGetBusLineResult(BusLineResult result) {
                    if (result == null || result.status != 0 ||
                            result.error != SearchResult.ERRORNO.NO_ERROR) {
                        results.add(null);
                        Log.d("BusRouter", "searchBaiduSdkBusLineInfo part onFailed: " + keyword);
                    } else {
                        Log.d("BusRouter", "searchBaiduSdkBusLineInfo part onSuccess: " + keyword);
                        results.add(result);
                    }
                    // Waits for all answers. With two uids, the first answer leaves size 1 < 2 and
                    // returns, and the second goes on. When the POI step fails, count is still 0,
                    // so the single null answer goes straight to the failure check.
                    if (results.size() < count[0]) {
                        return;
                    }
                    // Strips the failed (null) answers; with answers [null, r] only r is kept, and
                    // the request fails only if every answer failed.
                    if (results.size() >= count[0]) {
                        for (int i = results.size() - 1; i >= 0; i--) {
                            if (results.get(i) == null) {
                                results.remove(i);
                            }
                        }
                    }
                    if (results.size() <= 0) {
                        notifyFailure(callback, 3);
                        Log.d("BusRouter", "searchBaiduSdkBusLineInfo onFailed: " + keyword);
                    } else {
                        // A copy of the successful answers is parsed on io, so the parsing works
                        // on its own list.
                        final List<BusLineResult> list = new ArrayList<>(results);
                        Observable.just(0)
                                .map(new Func1<Integer, List<BusRouteBean.JsonedBusLineDetail>>() {
                                    @Override
                                    @SuppressLint("CommitPrefEdits")
                                    public List<BusRouteBean.JsonedBusLineDetail> call(Integer integer) {
                                        List<BusRouteBean.JsonedBusLineDetail> busLines = new ArrayList<>();
                                        for (BusLineResult result : list) {
                                            busLines.add(BusRouteBean.JsonedBusLineDetail.parse(result));
                                        }
                                        try {
                                            Log.d("BusRouter", "searchBaiduSdkBusLineInfo onSuccess, " + keyword + "={" +
                                                    ArrayUtil.joinCollection(busLines, null, null, ",     ") + "}");
                                            // Saves the parsed list and the time under the keys
                                            // that the cache check above reads.
                                            SharedPreferencesUtil.applyOrCommit(preferences.edit().
                                                    putString(cacheKey, JSON.toJSONString(busLines)).
                                                    putLong(timeKey, System.currentTimeMillis()));
                                        } catch (Exception e) {
                                            Log.w("BusRouter", "", e);
                                        }
                                        return busLines;
                                    }
                                })
                                .subscribeOn(WorkerScheduler.io)
                                .observeOn(WorkerScheduler.single)
                                .subscribe(new Action1<List<BusRouteBean.JsonedBusLineDetail>>() {
                                    @Override
                                    public void call(List<BusRouteBean.JsonedBusLineDetail> result) {
                                        notifySuccess(callback, result);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Parse or save errors are only logged here, so the
                                        // callback gets no reply on this path.
                                        Log.w("BusRouter", "", throwable);
                                    }
                                });
                    }
                }
            };
            // Turns the POI answer into bus-line uids. Entries with neither address nor phone
            // number are taken in order, stopping at two. Any failure or empty pick calls the
            // bus-line listener with null, which with count at 0 ends as failure 3.
            final OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult result) {
                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR ||
                            result.getAllPoi() == null) {
                        Log.d("BusRouter", "searchBaiduSdkBusLineInfo poi onFailed: " + keyword);
                        listener.onGetBusLineResult(null);
                    } else {
                        Log.d("BusRouter", "searchBaiduRoute poi onSuccess: " + keyword);
                        List<String> uids = new ArrayList<>();
                        for (PoiInfo info : result.getAllPoi()) {
                            if (TextUtils.isEmpty(info.address) && TextUtils.isEmpty(info.phoneNum)) {
                                uids.add(info.uid);
                                if (uids.size() >= 2) {
                                    break;
                                }
                            }
                        }
                        if (uids.isEmpty()) {
                            Log.d("BusRouter", "searchBaiduSdkBusLineInfo poi uid = null, " + keyword);
                            listener.onGetBusLineResult(null);
                        } else {
                            // Set before searchBusLine is called, so no answer can be compared
                            // against a count that is still 0.
                            count[0] = uids.size();
                            for (String uid : uids) {
                                BusLineSearch search = BusLineSearch.newInstance();
                                search.setOnGetBusLineSearchResultListener(listener);
                                search.searchBusLine(new BusLineSearchOption().city(city).uid(uid));
                            }
                        }
                    }
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                }

                @Override
                public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
                }
            };
            // Same once-only SDK initialization and first-time 3000 ms wait as in
            // searchBaiduRoute, sharing the baiduSdkInitialized flag.
            final int delay = baiduSdkInitialized ? 0 : 3000;
            Observable.just(0L)
                    .map(new Func1<Long, Object>() {
                        @Override
                        public Object call(Long aLong) {
                            if (!baiduSdkInitialized) {
                                baiduSdkInitialized = true;
                                long time = SystemClock.elapsedRealtime();
                                Log.i("BusRouter", "Init baidu sdk");
                                SDKInitializer.initialize(AssistantApp.getInstance());
                                Log.i("BusRouter", "Init baidu sdk time = " + (SystemClock.elapsedRealtime() - time));
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    })
                    .subscribeOn(WorkerScheduler.LooperSchedulerHolder.getScheduler())
                    .delay(delay, TimeUnit.MILLISECONDS, WorkerScheduler.single)
                    .map(new Func1<Object, Object>() {
                        @Override
                        public Object call(Object aLong) {
                            return aLong;
                        }
                    })
                    .observeOn(WorkerScheduler.single)
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            PoiSearch search = PoiSearch.newInstance();
                            search.setOnGetPoiSearchResultListener(poiListener);
                            search.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // An error before the POI search starts is reported as one failed
                            // answer, which leads to failure 3.
                            listener.onGetBusLineResult(null);
                        }
                    });
        }
    }

    /**
     * Serializes the route and stores it under ROUTE_RESULT + ownerKey, the key loadCachedRoute
     * reads. A serialization error is only logged and the reply still goes out. The reply uses
     * cache=false and is skipped once released is set.
     */
    private void saveAndReply(final RouteRequest request, final BusRouteBean data) {
        Observable.just(request)
                .map(new Func1<RouteRequest, BusRouteBean>() {
                    @Override
                    @SuppressLint("CommitPrefEdits")
                    public BusRouteBean call(RouteRequest routeRequest) {
                        try {
                            String json = JSON.toJSONString(data);
                            SharedPreferencesUtil.applyOrCommit(preferences.edit().
                                    putString(ROUTE_RESULT + ownerKey, json));
                        } catch (Exception e) {
                            Log.w("BusRouter", "", e);
                        }
                        return data;
                    }
                })
                .observeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.singleQuick)
                .subscribe(new Action1<BusRouteBean>() {
                    @Override
                    public void call(BusRouteBean routeBean) {
                        if (!released) {
                            request.callback.onRouteResult(request.requester, ownerKey, false, request, routeBean);
                        }
                    }
                });
    }

    /**
     * Replies the error on singleQuick with cache=false unless destroy has run. Code 1 is used
     * when no location is available, while 2 and 3 come from the search steps.
     */
    private void replyErrorCode(RouteRequest request, int errorCode) {
        Observable.just(request)
                .observeOn(WorkerScheduler.singleQuick)
                .subscribe(new Action1<RouteRequest>() {
                    @Override
                    public void call(RouteRequest request) {
                        if (!released) {
                            request.callback.onRouteError(request.requester, ownerKey, false, request, errorCode);
                        }
                    }
                });
    }

    /**
     * Delivers success on WorkerScheduler.single, the same scheduler as notifyFailure, so the join
     * state in routeWithLocation and the pending-line checks get their updates on that scheduler.
     */
    private <D> void notifySuccess(final ResultCallback<D> callback, final D result) {
        Observable.just(callback)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<ResultCallback<D>>() {
                    @Override
                    public void call(ResultCallback<D> resultCallback) {
                        resultCallback.onSuccess(result);
                    }
                });
    }

    private <D> void notifyFailure(final ResultCallback<D> callback, final int errorCode) {
        Observable.just(callback)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<ResultCallback<D>>() {
                    @Override
                    public void call(ResultCallback<D> resultCallback) {
                        resultCallback.onFailure(errorCode);
                    }
                });
    }

    /**
     * Parses "lng,lat" into a LatLng, which takes latitude first. For example, "116.4,39.9"
     * becomes LatLng(39.9, 116.4). A null string, a string without exactly two comma-separated
     * parts, or a part that is not a number gives null.
     */
    private static LatLng parseLatLng(String lngLatStr) {
        if (lngLatStr == null) {
            return null;
        }
        String[] itemNo = lngLatStr.split(",");
        if (itemNo.length != 2) {
            return null;
        } else {
            try {
                double lng = Double.parseDouble(itemNo[0]);
                double lat = Double.parseDouble(itemNo[1]);
                return new LatLng(lat, lng);
            } catch (Exception e) {
                Log.w("BusRouter", "", e);
                return null;
            }
        }
    }

    /**
     * Receives the final route or error. cache is true only for replies from loadCachedRoute, and
     * routerKey is this router's ownerKey.
     */
    public interface RouteCallback {
        void onRouteResult(Object requester, String routerKey, boolean cache,
                           RouteRequest request, BusRouteBean data);

        void onRouteError(Object requester, String routerKey, boolean cache,
                          RouteRequest request, int errorCode);
    }

    /**
     * Internal per-step outcome; failure codes must be non-zero for tryFinishRoute to treat a step
     * as done.
     */
    private interface ResultCallback<D> {
        void onSuccess(D result);

        void onFailure(int errorCode);
    }

    /**
     * Carries one routing attempt from start to reply. fromLngLat stays null until a location is
     * found, and in cached error replies both points are null.
     */
    public static class RouteRequest {
        private Object requester;
        String fromLngLat, toLngLat;
        private RouteCallback callback;

        private RouteRequest(Object requester, String fromLngLat, String toLngLat,
                             RouteCallback callback) {
            this.requester = requester;
            this.fromLngLat = fromLngLat;
            this.toLngLat = toLngLat;
            this.callback = callback;
        }
    }

}
