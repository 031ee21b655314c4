/*
 * Builds and sends the app's server requests through one shared Volley queue. Each public method
 * fills a JsonRequest builder with a URL, parameters, a response type, the caller's
 * ResponseCallback and often a tag or a scheduler, then submits it to the queue. Many requests
 * carry a sign parameter, the ByteEncoder output over selected parameter values followed by a
 * constant suffix. The queue's disk cache also serves stored responses back through
 * requestCacheValue and getCachedBytes. encryptedPost alone goes through a lazily created OkHttp
 * client. The single instance comes from getInstance and holds only the application context.
 */
package com.meizu.assistant.service.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.meizu.assistant.api.module.AddressTipBean;
import com.meizu.assistant.api.module.CardConfigItem;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.BookmarkAppInfo;
import com.meizu.assistant.service.module.CinemaBean;
import com.meizu.assistant.service.module.CmccAccessBean;
import com.meizu.assistant.service.module.HotWordBean;
import com.meizu.assistant.service.module.LocationGeoBean;
import com.meizu.assistant.service.module.MiGuVideoCardBean;
import com.meizu.assistant.service.module.MzResponseBean;
import com.meizu.assistant.service.module.QuickAction;
import com.meizu.assistant.service.module.RecommendMiniApp;
import com.meizu.assistant.service.module.SearchStockResult;
import com.meizu.assistant.service.module.ServerExpressBean;
import com.meizu.assistant.service.module.ServerExpressResult;
import com.meizu.assistant.service.module.SportsEventsLeagueResult;
import com.meizu.assistant.service.module.SportsEventsTeamsBean;
import com.meizu.assistant.service.module.SportsRecentlyMatchResult;
import com.meizu.assistant.service.module.StockMapping;
import com.meizu.assistant.service.module.StockPrice;
import com.meizu.assistant.service.module.StockResponse;
import com.meizu.assistant.service.module.StockSelfBean;
import com.meizu.assistant.service.module.VideoCardBean;
import com.meizu.assistant.service.module.WeatherRegardBean;
import com.meizu.assistant.service.module.YGKJCityState;
import com.meizu.assistant.service.module.YGKJRouteLines;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.AssistantDiskCache;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.CipherUtils;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.VolleyRequestQueue;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.flyme.internet.util.ByteEncoder;
import com.meizu.flyme.quickappsdk.directservice.DeviceInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 请求管理类
 */


@SuppressLint("StaticFieldLeak")
public final class RequestManager2 {

    /**
     * The shared Volley queue from VolleyRequestQueue; every builder-based request is submitted
     * here, and its cache is what findCacheEntry reads.
     */
    private final RequestQueue requestQueue;
    /**
     * Application context only, taken in getInstance, so the singleton keeps no activity alive; it
     * is used to read device values such as ids, addresses and version codes.
     */
    private final Context appContext;

    /**
     * Set once, inside the class lock in getInstance.
     */
    private static volatile RequestManager2 instance;

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance; later
     * calls ignore the context passed in.
     */
    public static synchronized RequestManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager2(context.getApplicationContext());
        }
        return instance;
    }

    private RequestManager2(Context context) {
        appContext = context;
        requestQueue = VolleyRequestQueue.getQueue(context);
    }

    /**
     * Cancels every queued request whose tag equals the given object, such as a caller's tag or
     * the fixed url strings used as tags by the parcel and card config calls.
     */
    public void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }

    public void queryAddressTips(Object tag, String keywords, String city
            , ResponseCallback<List<AddressTipBean>> callback) {

        // The TypeReference subclass captures the full generic type List<AddressTipBean>, which a
        // plain class literal cannot carry, so fastjson can build the list items.
        final TypeReference<List<AddressTipBean>> LIST_OF_ADDRESS_TIP_BEAN_TYPE =
                new TypeReference<List<AddressTipBean>>() {
                };
        // The tag is the caller's object, so the caller can cancel this query through cancelAll.
        new JsonRequest.JsonRequestBuilder<List<AddressTipBean>>()
                .setUrl("http://svc-main.example/android/unauth/map/inputtips")
                .addParam("keywords", keywords)
                .addParam("city", city)
                .setMzResponseType(LIST_OF_ADDRESS_TIP_BEAN_TYPE)
                .setListener(callback)
                .setTag(tag)
                .submit(requestQueue);
    }

    public void queryLocationGeo(Object tag, String keywords, String type
            , ResponseCallback<LocationGeoBean> callback) {

        final TypeReference<LocationGeoBean> LOCATION_GEO_BEAN_TYPE =
                new TypeReference<LocationGeoBean>() {
                };
        // Same pattern as the address tips, with keywords and type as parameters and one
        // LocationGeoBean as the result.
        new JsonRequest.JsonRequestBuilder<LocationGeoBean>()
                .setUrl("http://svc-main.example/android/unauth/map/geo")
                .addParam("keywords", keywords)
                .addParam("type", type)
                .setMzResponseType(LOCATION_GEO_BEAN_TYPE)
                .setListener(callback)
                .setTag(tag)
                .submit(requestQueue);
    }

    /**
     * Registers a flight with its number, cities, times and airport codes, keyed to the given
     * imei.
     */
    public void addFlight(Object tag, String imei, String flightNumber, String departCity
            , String arriveCity, String departDateTime, String arriveDateTime
            , String depCode, String arrCode, ResponseCallback<Void> callback) {

        // Sent over https with the flight fields as parameters; the response type is null,
        // matching the Void callback.
        new JsonRequest.JsonRequestBuilder<Void>()
                .setUrl("https://svc-main.example/android/security/addflight")
                .addParam("imei", imei)
                .addParam("flightNumber", flightNumber)
                .addParam("departCity", departCity)
                .addParam("arriveCity", arriveCity)
                .addParam("departDateTime", departDateTime)
                .addParam("arriveDateTime", arriveDateTime)
                .addParam("depCode", depCode)
                .addParam("arrCode", arrCode)
                .setListener(callback)
                .setMzResponseType(null)
                .setTag(tag)
                .submit(requestQueue);

    }

    /**
     * Fetches the whole list without parameters; the result is typed as a plain String rather than
     * a bean.
     */
    public void getHumanisticCareAll(Scheduler scheduler, Object tag, ResponseCallback<String> callback) {
        final TypeReference<String> HUMANISTICCARE_TYPE = new TypeReference<String>() {
        };
        // The caller's scheduler goes to setDelay, as in most calls below that take one.
        new JsonRequest.JsonRequestBuilder<String>()
                .setUrl("http://svc-main.example/android/unauth/humanisticCare/getAll")
                .setListener(callback)
                .setMzResponseType(HUMANISTICCARE_TYPE)
                .setTag(tag)
                .setDelay(scheduler)
                .submit(requestQueue);
    }

    /**
     * Fetches weather data for one city, given by name as the only parameter.
     */
    public void getWeatherRegard(Scheduler scheduler, Object tag, String cityName
            , ResponseCallback<WeatherRegardBean> callback) {
        final TypeReference<WeatherRegardBean> WEATHER_REGARD_TYPE =
                new TypeReference<WeatherRegardBean>() {
        };
        new JsonRequest.JsonRequestBuilder<WeatherRegardBean>()
                .setUrl("http://svc-main.example/android/unauth/weather/grzl/getweather")
                .addParam("cityName", cityName)
                .setMzResponseType(WEATHER_REGARD_TYPE)
                .setListener(callback)
                .setTag(tag)
                .setDelay(scheduler)
                .submit(requestQueue);
    }

    /**
     * Reads the cached response for the url; the callback is delivered on the given scheduler.
     */
    public <T> void requestCacheValue(Scheduler scheduler, Context context, final String url
            , final ResponseCallback<T> callback, final TypeReference<T> type) {

        // Observable.just wraps the context only to start the chain; the map runs on
        // WorkerScheduler.io because of subscribeOn, and the result is delivered on the caller's
        // scheduler.
        Observable.just(context).map(new Func1<Context, T>() {
            @Override
            public T call(Context context) {
                long beginParse = SystemClock.elapsedRealtime();
                // null here means neither the url nor its prefixed form has a cache entry.
                byte[] buffer = getCachedBytes(url);
                String data = null;
                if (buffer != null) {
                    // The cached body is parsed as the server's wrapper bean, and its value string
                    // holds the payload that is parsed into T below.
                    MzResponseBean bean = JSON.parseObject(
                            new String(buffer, StandardCharsets.UTF_8), MzResponseBean.class);
                    data = bean.getValue();
                }
                // An empty or missing value skips the second parse and yields null.
                if (!TextUtils.isEmpty(data)) {
                    T response =
                            JSON.parseObject(data, type);
                    long parseCost = SystemClock.elapsedRealtime() - beginParse;
                    // Logs how long the cache read and both parses took, in milliseconds of
                    // elapsed realtime.
                    Log.d("RequestManager", "requestCacheValue time = " + parseCost + ", "
                            + " url = " + url);
                    return response;
                }
                return null;
            }
        })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(scheduler)
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T response) {
                        // Both branches call onSuccess with request code 0, so a cache miss
                        // arrives as a successful null; onError is never called here.
                        if (response != null) {
                            callback.onSuccess(0, response);
                        } else {
                            callback.onSuccess(0, null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A read or parse failure is only logged, and the callback is not called
                        // at all in that case.
                        Log.w("RequestManager", "", throwable);
                    }
                });
    }

    /**
     * Returns the stored response body bytes, or null when neither key form is cached.
     */
    public byte[] getCachedBytes(String key) {
        Cache.Entry entry = findCacheEntry(key);
        return entry != null ? entry.data : null;
    }

    private Cache.Entry findCacheEntry(String key) {
        Cache cache = requestQueue.getCache();
        // Only an AssistantDiskCache can be searched; any other cache type gives null.
        if (cache instanceof AssistantDiskCache) {
            AssistantDiskCache cache2 = (AssistantDiskCache) cache;
            Cache.Entry entry = cache2.getEntry(key);
            if (entry == null) {
                // Falls back to the same key prefixed with 0: when the plain key has no entry.
                key = "0:" + key;
                entry = cache2.getEntry(key);
            }
            return entry;
        } else {
            return null;
        }
    }

    /**
     * Finds cinemas near a location, with city, service name, shop name and ssid as extra
     * parameters.
     */
    public void getCinemasByLocation(Scheduler scheduler, Object tag, double longitude
            , double latitude, String city, String serviceName, String shopName, String ssid
            , ResponseCallback<CinemaBean> callback) {
        final TypeReference<CinemaBean> CINEMA_TYPE = new TypeReference<CinemaBean>() {
        };
        // Longitude goes as lon and latitude as lat, each through String.valueOf; city,
        // serviceName, shopName and ssid are passed as given.
        new JsonRequest.JsonRequestBuilder<CinemaBean>()
                .setUrl("http://svc-main.example/android/unauth/life/getCinemasByLocation")
                .addParam("lon", String.valueOf(longitude))
                .addParam("lat", String.valueOf(latitude))
                .addParam("city", city)
                .addParam("serviceName", serviceName)
                .addParam("shopName", shopName)
                .addParam("ssid", ssid)
                .setMzResponseType(CINEMA_TYPE)
                .setListener(callback)
                .setDelay(scheduler)
                .setTag(tag)
                .submit(requestQueue);
    }

    /**
     * 请求快递验证码
     */
    public void queryCheckCode(Object tag, String phoneNumber, ResponseCallback<MzResponseBean> callback) {
        // The sign is ByteEncoder output over the phone number followed by the constant suffix;
        // getBytes uses the platform default charset, as in every sign here.
        new JsonRequest.JsonRequestBuilder<MzResponseBean>()
                .setUrl("https://svc-main.example/android/grzl/parcel/queryCheckCode")
                .addParam("phoneNumber", phoneNumber)
                .addParam("sign", ByteEncoder.encode((phoneNumber + "<SIGN_SALT>").getBytes()))
                .setMzResponseType(null)
                .setListener(callback)
                .setTag(tag)
                .submit(requestQueue);
    }

    /**
     * 绑定快递
     */
    public void bindExpress(Scheduler scheduler, Object tag, String phoneNumber, String imei
            , String checkCode, ResponseCallback<MzResponseBean> callback) {
        // Every bind reads the MAC address, Android id and IP address fresh from PhoneUtils and
        // sends them as wifimac, androidid and clientip.
        String wifiMac = PhoneUtils.getMacAddress(appContext);
        String androidId = PhoneUtils.getAndroidId(appContext);
        String clientip = PhoneUtils.getIpAddress(appContext);
        AssistantLog.debug("RequestManager", "requestExpressBind:" + wifiMac + "," + androidId + "," + clientip);

        // The bind sign covers imei then phone number: imei 123 with phone 456 signs 123456
        // followed by the suffix.
        JsonRequest.JsonRequestBuilder<MzResponseBean> builder =
                new JsonRequest.JsonRequestBuilder<MzResponseBean>()
                        .setUrl("https://svc-main.example/android/grzl/parcel/addSubscibeV2")
                        .addParam("phoneNumber", phoneNumber)
                        .addParam("imei", imei)
                        .addParam("wifimac", wifiMac)
                        .addParam("androidid", androidId)
                        .addParam("clientip", clientip)
                        .addParam("isNeedCheck", "1")
                        .addParam("sign", ByteEncoder.encode((imei + phoneNumber + "<SIGN_SALT>").getBytes()))
                        .setMzResponseType(null)
                        .setListener(callback)
                        .setDelay(scheduler)
                        .setTag(tag);
        // A null or empty checkCode leaves the parameter out entirely, while isNeedCheck stays 1
        // either way.
        if (!TextUtils.isEmpty(checkCode)) {
            builder.addParam("checkCode", checkCode);
        }
        builder.submit(requestQueue);
    }

    public void unbindExpress(Object tag, String phoneNumber, String imei
            , ResponseCallback<MzResponseBean> callback) {
        String wifiMac = PhoneUtils.getMacAddress(appContext);
        String androidId = PhoneUtils.getAndroidId(appContext);
        String clientip = PhoneUtils.getIpAddress(appContext);
        AssistantLog.debug("RequestManager", "requestExpressUnBind:" + wifiMac + "," + androidId + "," + clientip);

        // The unbind sign covers only the imei and suffix, unlike the bind sign, which also
        // includes the phone number.
        new JsonRequest.JsonRequestBuilder<MzResponseBean>()
                .setUrl("https://svc-main.example/android/grzl/parcel/cancelSubscibe")
                .addParam("phoneNumber", phoneNumber)
                .addParam("imei", imei)
                .addParam("wifimac", wifiMac)
                .addParam("androidid", androidId)
                .addParam("clientip", clientip)
                .addParam("sign", ByteEncoder.encode((imei + "<SIGN_SALT>").getBytes()))
                .setMzResponseType(null)
                .setListener(callback)
                .setTag(tag)
                .submit(requestQueue);
    }

    /***
     * 查询快递信息
     */
    public void queryExpressDetail(String mailNo, String cpCode, ResponseCallback<ServerExpressBean> callback) {
        // Caching is turned off and the tag is a fixed url string, so cancelAll with that exact
        // string cancels pending detail queries.
        new JsonRequest.JsonRequestBuilder<ServerExpressBean>()
                .setUrl("https://svc-main.example/android/grzl/parcel/queryLastDetail")
                .addParam("mailNo", mailNo)
                .addParam("cpCode", cpCode)
                .addParam("sign", ByteEncoder.encode((mailNo + cpCode + "<SIGN_SALT>").getBytes()))
                .setMzResponseType(new TypeReference<ServerExpressBean>() {
                })
                .setListener(callback)
                .setShouldCache(false)
                .setTag("http://svc-main.example/android/grzl/parcel/queryLastDetail")
                .submit(requestQueue);
    }

    public void queryExpressByImei(String imei, String flymeId, long lastTime
            , ResponseCallback<ServerExpressResult> callback) {
        // lastTime is sent as its decimal string; caching is off and a fixed url string is the
        // tag.
        JsonRequest.JsonRequestBuilder<ServerExpressResult> builder = new JsonRequest.JsonRequestBuilder<ServerExpressResult>()
                .setUrl("https://svc-main.example/android/grzl/parcel/queryByImeiV2")
                .addParam("imei", imei)
                .addParam("lastTime", String.valueOf(lastTime))
                .setMzResponseType(new TypeReference<ServerExpressResult>() {
                })
                .setListener(callback)
                .setShouldCache(false)
                .setTag("http://svc-main.example/android/grzl/parcel/queryByImeiV2");
        // Without a flymeId only the imei is signed; with one, flymeId is sent too and the sign
        // covers imei then flymeId, so 123 and abc sign 123abc followed by the suffix.
        if (TextUtils.isEmpty(flymeId)) {
            builder.addParam("sign", ByteEncoder.encode((imei + "<SIGN_SALT>").getBytes()));
        } else {
            builder.addParam("flymeId", flymeId)
                    .addParam("sign", ByteEncoder.encode((imei + flymeId + "<SIGN_SALT>").getBytes()));
        }
        builder.submit(requestQueue);

    }

    public void queryExpressByMailNoOnline(Scheduler scheduler, String imei
            , String mailNo, String callCode, ResponseCallback<ServerExpressBean> callback) {
        // The sign covers only the imei, not the mail number.
        JsonRequest.JsonRequestBuilder<ServerExpressBean> builder =
                new JsonRequest.JsonRequestBuilder<ServerExpressBean>()
                        .setUrl("https://svc-main.example/android/grzl/parcel/queryByMailNoOnline")
                        .addParam("imei", imei)
                        .addParam("mailNo", mailNo)
                        .addParam("sign", ByteEncoder.encode((imei + "<SIGN_SALT>").getBytes()))
                        .setMzResponseType(new TypeReference<ServerExpressBean>() {
                        })
                        .setListener(callback)
                        .setShouldCache(false)
                        .setDelay(scheduler)
                        .setTag("http://svc-main.example/android/grzl/parcel/queryByMailNoOnline");
        // callCode is sent as mailCp only when it is non-empty.
        if (!TextUtils.isEmpty(callCode)) {
            builder.addParam("mailCp", callCode);
        }
        builder.submit(requestQueue);
    }

    public <T> void requestCdnZip(Object tag, String key, TypeReference<T> typeReference
            , ResponseCallback<T> callback) {
        // Built as a CdnZipRequest instead of through the JSON builder, with the key and type
        // handed to it; the tag lets cancelAll remove it.
        CdnZipRequest<T> request = new CdnZipRequest<T>(key, typeReference, callback);
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void getCardConfigList(boolean appCrash, Scheduler scheduler, ResponseCallback<List<CardConfigItem>> callback) {
        // The version code, device model and imei are read again on every call.
        int vn = AppUtil.getAssistantVersionCode(appContext);
        String model = MzFeatures.model;
        String imei = DeviceInfo.getImei(appContext);
        // The sign joins the int version code and the model as text, so 8000 and M10 sign 8000M10
        // followed by the suffix; appCrash is sent as true or false.
        new JsonRequest.JsonRequestBuilder<List<CardConfigItem>>()
                .setUrl("http://svc-main.example/android/unauth/cardConfig/getListV2")
                .addParam("vn", String.valueOf(vn))
                .addParam("model", model)
                .addParam("sign", ByteEncoder.encode((vn + model + "<SIGN_SALT>").getBytes()))
                .addParam("imei", imei)
                .addParam("is_app_crash", String.valueOf(appCrash))
                .setMzResponseType(new TypeReference<List<CardConfigItem>>() {
                })
                .setListener(callback)
                .setShouldCache(false)
                .setDelay(scheduler)
                .setTag("http://svc-main.example/android/unauth/cardConfig/getListV2")
                .submit(requestQueue);
    }

    public void getCardConfigList(Scheduler scheduler, ResponseCallback<List<CardConfigItem>> callback) {
        // The same request with is_app_crash sent as false.
        getCardConfigList(false, scheduler, callback);
    }

    /**
     * 获取未来多日天气
     */
    public void getFutureDaysWeather(Scheduler scheduler, double latitude, double longitude
            , long timestamp, ResponseCallback<String> callback) {
        JsonRequest.JsonRequestBuilder<String> builder = new JsonRequest.JsonRequestBuilder<String>();
        // The sign string is latitude, longitude, the fixed bizId assistant and the timestamp,
        // then the weather key: 22.5, 113.9 and 1000 give 22.5113.9assistant1000 before the key.
        // Each double uses Java's default double formatting, the same text as the lat and lon
        // parameters.
        builder.setUrl("http://svc-weather.example/v2/weather/lbs/futuredays")
                .setMzResponseType(new TypeReference<String>() {
                })
                .addParam("lat", String.valueOf(latitude))
                .addParam("lon", String.valueOf(longitude))
                .addParam("bizId", "assistant")
                .addParam("timestamp", String.valueOf(timestamp))
                .addParam("sign", ByteEncoder.encode((latitude + String.valueOf(longitude)
                        + "assistant" + timestamp + "<WEATHER_SIGN_KEY>").getBytes()))
                .setListener(callback)
                .setShouldCache(false)
                .setDelay(scheduler)
                .submit(requestQueue);
    }

    /**
     * 按经纬度获取城市天气
     */
    public void getCityWeatherByLbs(Scheduler scheduler, double latitude, double longitude
            , long timestamp, ResponseCallback<String> callback) {
        JsonRequest.JsonRequestBuilder<String> builder = new JsonRequest.JsonRequestBuilder<String>();
        // Same sign layout as the future-days call; province, city and region are sent empty.
        builder.setUrl("http://svc-weather.example/v3/weather/thirdparty/citylbs")
                .setMzResponseType(new TypeReference<String>() {
                })
                .addParam("lat", String.valueOf(latitude))
                .addParam("lon", String.valueOf(longitude))
                .addParam("bizId", "assistant")
                .addParam("timestamp", String.valueOf(timestamp))
                .addParam("sign", ByteEncoder.encode((String.valueOf(latitude) + longitude + "assistant"
                        + timestamp + "<WEATHER_SIGN_KEY>").getBytes()))
                .addParam("province", "")
                .addParam("city", "")
                .addParam("region", "")
                .setListener(callback)
                .setShouldCache(false)
                .setDelay(scheduler)
                .submit(requestQueue);
    }

    public void getQuickActions(Scheduler scheduler, Object tag, ResponseCallback<List<QuickAction>> callback) {
        final TypeReference<List<QuickAction>> QUICK_ACTION_TYPE = new TypeReference<List<QuickAction>>() {
        };
        // Unlike the weather calls, response caching is requested here, and the caller's tag
        // allows cancelAll.
        new JsonRequest.JsonRequestBuilder<List<QuickAction>>()
                .setUrl("http://svc-main.example/android/unauth/quickEntry/getAllV2")
                .setMzResponseType(QUICK_ACTION_TYPE)
                .setListener(callback)
                .setDelay(scheduler)
                .setTag(tag)
                .setShouldCache(true)
                .submit(requestQueue);
    }


    /**
     * Created on first use by encryptedPost and reused for every later call.
     */
    private OkHttpClient okHttpClient;

    /**
     * 获取当前城市的基本信息
     */
    public void getLocalCity(String results, ResponseCallback<YGKJCityState> callback) {
        // results must be a longitude,latitude string; empty or comma-free input returns without
        // calling the callback.
        if (TextUtils.isEmpty(results) || !results.contains(",")) return;
        // Only the first two parts are used: 113.9,22.5 gives lng 113.9 and lat 22.5.
        String[] latlng = results.split(",");
        String model = MzFeatures.model;
        String ucoc = PhoneUtils.getDeviceId(appContext);
        // Parsed with setYgkjResponseType instead of the Mz type used by most calls; the sign
        // covers only the device id.
        new JsonRequest.JsonRequestBuilder<YGKJCityState>()
                .setUrl("http://svc-main.example/android/unauth/bus/localCity")
                .setYgkjResponseType(new TypeReference<YGKJCityState>() {
                })
                .addParam("lng", latlng[0])
                .addParam("lat", latlng[1])
                .addParam("deviceType", model)
                .addParam("udid", ucoc)
                .addParam("sign", ByteEncoder.encode((ucoc + "<SIGN_SALT>").getBytes()))
                .setListener(callback)
                .submit(requestQueue);
    }

    /**
     * 获取当前位置的公交线路数据
     */
    public void getNearBusLines(String cityId, String results, ResponseCallback<YGKJRouteLines> callback) {
        // Same input rule as getLocalCity, with cityId sent alongside the coordinates.
        if (TextUtils.isEmpty(results) || !results.contains(",")) return;
        String[] latlng = results.split(",");
        String model = MzFeatures.model;
        String ucoc = PhoneUtils.getDeviceId(appContext);
        new JsonRequest.JsonRequestBuilder<YGKJRouteLines>()
                .setUrl("http://svc-main.example/android/unauth/bus/nearBus")
                .setYgkjResponseType(new TypeReference<YGKJRouteLines>() {
                })
                .addParam("lng", latlng[0])
                .addParam("lat", latlng[1])
                .addParam("cityId", cityId)
                .addParam("deviceType", model)
                .addParam("udid", ucoc)
                .addParam("sign", ByteEncoder.encode((ucoc + "<SIGN_SALT>").getBytes()))
                .setListener(callback)
                .submit(requestQueue);
    }

    public void getAppBookmarks(Scheduler scheduler, ResponseCallback<List<BookmarkAppInfo>> callback) {
        int vn = AppUtil.getAssistantVersionCode(appContext);
        String model = MzFeatures.model;
        // Same vn and model sign as the card config request, with response caching requested.
        new JsonRequest.JsonRequestBuilder<List<BookmarkAppInfo>>()
                .setUrl("http://svc-main.example/android/unauth/appBookmark/getList")
                .addParam("vn", String.valueOf(vn))
                .addParam("model", model)
                .addParam("sign", ByteEncoder.encode((vn + model + "<SIGN_SALT>").getBytes()))
                .addParam("imei", DeviceInfo.getImei(appContext))
                .setMzResponseType(new TypeReference<List<BookmarkAppInfo>>() {
                })
                .setListener(callback)
                .setShouldCache(true)
                .setDelay(scheduler)
                .submit(requestQueue);
    }

    public void getVideoCard(Scheduler scheduler, HashMap<String, String> headers
            , ResponseCallback<VideoCardBean> callback) {
        // The query string is fixed in the url, and the caller's headers are added as given.
        String url = "http://svc-video.example/api/v3/imeiplaylist?reqJson={}";
        new JsonRequest.JsonRequestBuilder<VideoCardBean>()
                .setUrl(url)
                .addHeaders(headers)
                .setMzResponseType(new TypeReference<VideoCardBean>() {
                })
                .setListener(callback)
                .setDelay(scheduler)
                .submit(requestQueue);
    }


    public void getRecommendMiniApps(Scheduler scheduler, HashMap<String, String> params, ResponseCallback<RecommendMiniApp> callback) {
        String url = "https://svc-mini.example/api/public/config/data/getSelectApps";
        // The caller's params map is added as given, and no sign is added here.
        new JsonRequest.JsonRequestBuilder<RecommendMiniApp>()
                .setUrl(url)
                .addParams(params)
                .setMzResponseType(new TypeReference<RecommendMiniApp>() {
                })
                .setListener(callback)
                .setDelay(scheduler)
                .submit(requestQueue);
    }

    /**
     * 首页搜索栏所获取的热搜数据
     */
    public void getHotWords(Scheduler scheduler, ResponseCallback<List<HotWordBean>> callback) {
        int vn = AppUtil.getAssistantVersionCode(appContext);
        String model = MzFeatures.model;
        // Signed the same way as the card config list; no tag is set, so cancelAll cannot target
        // it.
        new JsonRequest.JsonRequestBuilder<List<HotWordBean>>()
                .setUrl("http://svc-main.example/android/unauth/hotword/get.do")
                .addParam("vn", String.valueOf(vn))
                .addParam("model", model)
                .addParam("sign", ByteEncoder.encode((vn + model + "<SIGN_SALT>").getBytes()))
                .addParam("imei", DeviceInfo.getImei(appContext))
                .setMzResponseType(new TypeReference<List<HotWordBean>>() {
                })
                .setListener(callback)
                .setDelay(scheduler)
                .submit(requestQueue);
    }

    public void getMiGuVideoCard(Scheduler scheduler, ResponseCallback<MiGuVideoCardBean> callback) {
        int vn = AppUtil.getAssistantVersionCode(appContext);
        String model = MzFeatures.model;
        // Same parameters and sign as the hot words request, sent over https.
        new JsonRequest.JsonRequestBuilder<MiGuVideoCardBean>()
                .setUrl("https://svc-main.example/android/unauth/migu/videoCard/random")
                .addParam("vn", String.valueOf(vn))
                .addParam("model", model)
                .addParam("sign", ByteEncoder.encode((vn + model + "<SIGN_SALT>").getBytes()))
                .addParam("imei", DeviceInfo.getImei(appContext))
                .setMzResponseType(new TypeReference<MiGuVideoCardBean>() {
                })
                .setListener(callback)
                .setDelay(scheduler)
                .submit(requestQueue);
    }


    public void encryptedPost(String multiEncoded, final ResponseCallback<String> callback) {
        // CipherUtils encrypts the body; an empty result returns without a request or a callback.
        String encryptBody = CipherUtils.encrypt(multiEncoded);
        if (TextUtils.isEmpty(encryptBody)) return;
        AssistantLog.debug("RequestManager", "encryptedBody:" + encryptBody);
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        // The body is the encrypted string sent as text/plain, with the charset named in this
        // media type.
        final String JSON = "text/plain; charset=ISO_8859_1";
        RequestBody requestBody = RequestBody.create(MediaType.parse(JSON), encryptBody);
        Request request =
                new Request.Builder().url("http://api.clickwifi.net/api/scene/poi/mzquickapp")
                        .post(requestBody).build();
        // enqueue runs the call asynchronously, and OkHttp delivers both callbacks on its own
        // background threads, not on the caller's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("RequestManager", "onErrorResponse: JsonObjectRequest失败了");
                if (callback != null) {
                    // Network failures reach the callback as onError with request code 0 when a
                    // callback was given.
                    callback.onError(0, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) return;
                String content = null;
                if (response.code() == 200) {
                    // Only status 200 is decrypted; string() reads the whole body and closes it.
                    content = CipherUtils.decrypt(response.body().string());
                    if (callback != null) {
                        callback.onSuccess(0, content);
                    }
                } else {
                    // Other statuses close the response unread and report an IOException naming
                    // the code, such as HTTP 500.
                    response.close();
                    if (callback != null) {
                        callback.onError(0, new IOException("HTTP " + response.code()));
                    }
                }
            }
        });
    }

    public void getCmccAccessUrl(String appKey, String key, String timestamp, int type
            , ResponseCallback<CmccAccessBean> callback) {
        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("secret", key);
        params.put("appKey", appKey);
        params.put("timestamp", timestamp);
        params.put("deviceid", PhoneUtils.getDeviceId(appContext));
        params.put("number", "");
        params.put("brand", "examplebrand");
        params.put("model", MzFeatures.model);
        // type is sent as its decimal string under businessType.
        params.put("businessType", String.valueOf(type));

        // Uses setRawResponseType like the stock calls below, and method 0 for GET.
        new JsonRequest.JsonRequestBuilder<CmccAccessBean>()
                .setUrl("https://www.cmccservicehall.com:8000/portal/get/url")
                .addParams(params)
                .setRawResponseType(new TypeReference<CmccAccessBean>() {
                })
                .setMethod(0) // GET
                .setListener(callback)
                .submit(requestQueue);
    }

    public void searchStock(String name, String cookie
            , ResponseCallback<SearchStockResult> callback) {
        // name is concatenated onto the url's pattern value as given, and the caller's cookie goes
        // in a Cookie header.
        new JsonRequest.JsonRequestBuilder<SearchStockResult>()
                .setUrl("https://eq.10jqka.com.cn/eq/fastApplication/index.php?op=searchStock&pattern=" + name)
                .setRawResponseType(new TypeReference<SearchStockResult>() {
                })
                .addHeader("Cookie", cookie)
                .setListener(callback)
                .setMethod(0) // GET
                .submit(requestQueue);
    }

    public void getStockPrice(String stockList, String cookie, ResponseCallback<StockPrice> callback) {
        // stockList is concatenated onto the url in the same way.
        new JsonRequest.JsonRequestBuilder<StockPrice>()
                .setUrl("https://eq.10jqka.com.cn/eq/fastApplication/index.php?op=getDataByStock&stockList=" + stockList)
                .setRawResponseType(new TypeReference<StockPrice>() {
                })
                .addHeader("Cookie", cookie)
                .setListener(callback)
                .setMethod(0) // GET
                .submit(requestQueue);
    }

    public void getStockMapping(ResponseCallback<StockMapping> callback) {
        // The only stock call without a cookie; WorkerScheduler.single is handed to setDelay.
        new JsonRequest.JsonRequestBuilder<StockMapping>()
                .setUrl("https://eq.10jqka.com.cn/eq/fastApplication/index.php?op=getMapping")
                .setRawResponseType(new TypeReference<StockMapping>() {
                })
                .setListener(callback)
                .setMethod(0) // GET
                .setDelay(WorkerScheduler.single)
                .submit(requestQueue);
    }

    public void getSelfStocks(String cookie, ResponseCallback<StockSelfBean> callback) {
        // The report records only whether the cookie is empty or present, never its value.
        Reporter.report("RequestManager", "cookies:" + (TextUtils.isEmpty(cookie) ? "empty" : "present"));
        new JsonRequest.JsonRequestBuilder<StockSelfBean>()
                .setUrl("https://eq.10jqka.com.cn/eq/fastApplication/index.php?op=getAllQuoteData&type=fastCard")
                .addHeader("Cookie", cookie)
                .setRawResponseType(new TypeReference<StockSelfBean>() {
                })
                .setListener(callback)
                .setMethod(0) // GET
                .setDelay(WorkerScheduler.single)
                .submit(requestQueue);
    }

    public void modifySelfStock(String cookie, String type, String code, String market
            , ResponseCallback<StockResponse> callback) {
        // type, stockCode and marketId go through addParams while the method stays GET.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("stockCode", code);
        params.put("marketId", market);
        new JsonRequest.JsonRequestBuilder<StockResponse>()
                .setUrl("https://eq.10jqka.com.cn/eq/fastApplication/index.php?op=modifySelfStock")
                .addHeader("Cookie", cookie)
                .addParams(params)
                .setRawResponseType(new TypeReference<StockResponse>() {
                })
                .setListener(callback)
                .setMethod(0) // GET
                .submit(requestQueue);
    }

    public void getLeagueList(Scheduler scheduler
            , ResponseCallback<SportsEventsLeagueResult> callback) {
        // Sends only the common parameters.
        HashMap<String, String> params = commonParams();

        new JsonRequest.JsonRequestBuilder<SportsEventsLeagueResult>()
                .setUrl("http://svc-main.example/android/unauth/match/league/list.do")
                .addParams(params)
                .setMzResponseType(new TypeReference<SportsEventsLeagueResult>() {
                })
                .setListener(callback)
                .setDelay(scheduler)
                .setMethod(0) // GET
                .submit(requestQueue);
    }

    public void getLeagueDailyMatches(long leagueId, Scheduler scheduler, ResponseCallback<SportsRecentlyMatchResult> callback) {
        HashMap<String, String> params = commonParams();
        // commonParams returns a fresh map on each call, so adding leagueId here never leaks into
        // another request.
        params.put("leagueId", String.valueOf(leagueId));

        new JsonRequest.JsonRequestBuilder<SportsRecentlyMatchResult>()
                .setUrl("http://svc-main.example/android/unauth/match/league/daily.do")
                .addParams(params)
                .setMzResponseType(new TypeReference<SportsRecentlyMatchResult>() {
                })
                .setListener(callback)
                .setDelay(scheduler)
                .setMethod(0) // GET
                .submit(requestQueue);
    }

    public void getLeagueTeams(long leagueId, ResponseCallback<List<SportsEventsTeamsBean>> callback) {
        HashMap<String, String> params = commonParams();
        params.put("leagueId", String.valueOf(leagueId));

        // The team list requests response caching, unlike the league list and daily matches.
        new JsonRequest.JsonRequestBuilder<List<SportsEventsTeamsBean>>()
                .setUrl("http://svc-main.example/android/unauth/match/league/team/list.do")
                .addParams(params)
                .setMzResponseType(new TypeReference<List<SportsEventsTeamsBean>>() {
                })
                .setListener(callback)
                .setMethod(0) // GET
                .setShouldCache(true)
                .submit(requestQueue);
    }

    private HashMap<String, String> commonParams() {
        // The device id fills both imei and the sign, which covers only that id and the suffix.
        String imei = PhoneUtils.getDeviceId(appContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("model", MzFeatures.model);
        // sn, fv, vn and vc come from the serial number, system version, version name and version
        // code; vn here is the version name, while the other calls send the version code under vn.
        params.put("sn", DeviceInfo.getSerialNumber());
        String osVersion = MzFeatures.flymeVersion;
        params.put("fv", osVersion);

        String assistantVersionName = AppUtil.getVersionName(appContext);
        params.put("vn", assistantVersionName);
        String assistantVersionCode = String.valueOf(AppUtil.getAssistantVersionCode(appContext));
        params.put("vc", assistantVersionCode);

        params.put("imei", imei);

        String sign = ByteEncoder.encode((imei + "<SIGN_SALT>").getBytes());
        params.put("sign", sign);
        // cp is always sent as 0.
        params.put("cp", String.valueOf(0));

        return params;
    }

}
