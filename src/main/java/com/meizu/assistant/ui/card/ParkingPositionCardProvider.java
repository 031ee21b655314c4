/*
 * Keeps a parking-position card in step with car Bluetooth events. A connect event starts a
 * one-minute drive timer. A later disconnect records the parking time and asks for a location fix
 * and an optional scene lookup, and each change rebuilds the card's RemoteViews. All card state
 * lives in the shared parkingBean, whose numeric parkingState is recomputed from connect and
 * disconnect times, location and photo before each render. Background work runs through RxJava on
 * WorkerScheduler.single, while three Subscription fields hold timers that are cancelled before
 * rescheduling and on destroy. onCreate must run first because it wires the managers that every
 * other method uses.
 */
package com.meizu.assistant.ui.card;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.service.base.SwManager;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.GeoUtils;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.SystemPropertiesUtils;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.ParkingCardBean;
import com.meizu.assistant.ui.util.ParkingUtil;
import com.rendazo.sx.SceneCallback;
import com.rendazo.sx.suixing.SceneService;
import com.rendazo.sx.suixing.ServiceInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Receives three kinds of callbacks. Bluetooth state lists arrive through onStringList, location
 * values through onValues, and scene lookup results through onScenesLoaded and onSceneStatus.
 */
public class ParkingPositionCardProvider extends CardProvider implements LocalDataManager.StringListCallback, LocalDataManager.ValueCallback2, SceneCallback  {
    private static final String TAG = "ParkingCardProvider";
    /**
     * Five minutes. It is the window a disconnect gets to obtain a location before failure is
     * declared, and also how long the take-photo notification stays up.
     */
    private static final long LOCATION_FAILED_TIME = 5 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * System property read only when AssistantLog.debugLoggable is set; its value replaces the
     * coordinates passed to the scene lookup.
     */
    private static final String KEY_PARKING_LOCATION = "assistant.parking.location";

    /**
     * The current record. It is null before loading finishes, after a device mismatch, after the
     * user ignores the card, and after destroy, so every reader checks it first.
     */
    private ParkingCardBean parkingBean;
    /**
     * Captured together with connectTime when the car connects; a later disconnect from any other
     * address discards the record.
     */
    private String connectedDeviceName;
    private String connectedDeviceMac;
    /**
     * Whether the take-photo notification was already shown for this drive. It is persisted
     * through ParkingUtil so a restart does not repeat it, and reset when a new drive begins.
     */
    private boolean notificationSent;
    /**
     * Set when the user dismisses the card or the loaded record matches the saved ignore marker;
     * while set, map loading and distance updates do nothing.
     */
    private boolean recordIgnored;

    /**
     * 记录汽车蓝牙连接的时间
     */
    private long connectTime;

    /**
     * Time of the last non-forced location request; getLocationInfo uses it to allow at most one
     * such request per minute.
     */
    private long lastLocationTime;
    /**
     * Zero means no card has been added yet. The first render adds one and stores its id, later
     * renders update it, and removal resets the id to zero.
     */
    private int cardNotificationId = 0;


    /**
     * Serves both location value callbacks and Bluetooth string-list callbacks for this provider.
     */
    private LocalDataManager locationManager;
    private Context context3;
    private FunSwitchSetting carBluetoothManager;
    /**
     * Used only when autoBl is false: then a device counts as the car only if its address equals
     * this value.
     */
    private String selectedBlAddress;
    private boolean autoBl = true;//默认自动模式
    /**
     * Pending drive-start callback; at most one exists because scheduleLocation cancels the
     * previous one first.
     */
    private Subscription driveEndSubscription;
    private Subscription positionFailedSubscription;
    private Subscription notifyTimeoutSubscription;
    /**
     * Singleton used for the scene lookup after parking; it is initialised, registered, queried
     * and destroyed per disconnect.
     */
    private SwManager locationService;

    /**
     * Managers are assigned before loadParkingInfo because its background task reads them.
     * Listeners are registered right after, possibly before that task finishes.
     */
    @Override protected void onCreate(Context context) {
        this.context3 = context;
        locationManager = ServiceLocator.getReminderManager();
        locationService = SwManager.getInstance();
        carBluetoothManager = ServiceLocator.getDataService().funSwitchSetting;
        loadParkingInfo();
        registerListeners();
    }

    /**
     * Runs on the worker inside loadParkingInfo. It refreshes autoBl before
     * queryLastParkingInfoFromOneMind uses !autoBl to pick which stored record to read.
     */
    private void loadCarBluetoothState() {
        ParkingUtil.initMapSize(getContext());
        autoBl = carBluetoothManager.isAutoBlEnabled();
        selectedBlAddress = ParkingUtil.getSelectedBlInfo().get("mac");
        notificationSent = ParkingUtil.hasSentTakePhotoNotification(getContext());
        AssistantLog.debug(TAG, "mIsAutoBl= " + autoBl + ",mSelectedBlAddress = " + selectedBlAddress);
    }

    @SuppressLint("CommitPrefEdits") private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are dropped before the switch, which would otherwise
            // throw on a null string.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case "com.meizu.assistant.action.TAKE_PHOTO_SUCCESS":
                    // The uri extra may be absent; onTakePhotoSuccess ignores a null uri.
                    Uri photoUri = intent.getParcelableExtra("uri");
                    onTakePhotoSuccess(photoUri);
                    break;
                case "com.meizu.assistant.action.CAR_BL_SELECTED":
                    // Only the selected address changes here; the auto mode flag is re-read only
                    // on AUTO_BL_CHANGED.
                    selectedBlAddress = ParkingUtil.getSelectedBlInfo().get("mac");
                    Log.d(TAG, "mSelectedBlAddress = " + selectedBlAddress);
                    break;
                case "com.meizu.assistant.action.AUTO_BL_CHANGED":
                    autoBl = carBluetoothManager.isAutoBlEnabled();
                    selectedBlAddress = ParkingUtil.getSelectedBlInfo().get("mac");
                    Log.d(TAG, "mIsAutoBl = " + autoBl + ",mSelectedBlAddress = " + selectedBlAddress);
                    break;
                case "com.meizu.assistant.action.STATIC_MAP_LOADED":
                    Log.d(TAG, "map loaded success");
                    // Sent when a download started by ParkingUtil.refreshStaticMap finishes; this
                    // is how loadStaticMap learns of success.
                    onStaticMapLoadedSuccess();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears any leftover photo notification, then builds the record. The locationManager record
     * is tried first and the locally saved string is the fallback. If both yield null, no card is
     * shown until a Bluetooth event creates one.
     */
    private void loadParkingInfo() {
        Observable.just("").subscribeOn(WorkerScheduler.single).subscribe(new Action1<String>() {
            @Override public void call(String param) {
                AssistantLog.debug(TAG, "loadParkingInfo");
                loadCarBluetoothState();

                ParkingUtil.cancelParkingPhotoNotification(context3);
                ParkingCardBean bean = queryLastParkingInfoFromOneMind();
                if (bean == null) {
                    bean = queryLastParkingInfoFromLocal();
                }
                if (bean == null) {
                    return;
                }

                handleParkingInfo(bean);
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                Log.w(TAG, "loadParkingInfo throwable:" + throwable);
            }
        });
    }

    /**
     * Applies a loaded record. Ignored records stop here. Otherwise the state is recomputed and
     * each state resumes the step it was waiting on: rendering, the drive timer, the location
     * wait, or the map download.
     */
    private void handleParkingInfo(ParkingCardBean bean) {
        AssistantLog.debug(TAG, "handleParkingInfo");
        parkingBean = bean;
        // Compares the record's connect time and MAC with the marker doNotRecord saved, so a
        // dismissed record stays hidden after a restart.
        recordIgnored = ParkingUtil.isIgnoredConnect(getContext(), parkingBean.lastConnectTime, parkingBean.deviceMac);
        Log.d(TAG, "mIsRecordIgnored:" + recordIgnored);
        if (recordIgnored) {
            return;
        }

        // Recomputed because the stored sources do not carry a reliable state; the local fallback
        // only presets 6 for the failure case.
        updateParkingState(bean);
        AssistantLog.debug(TAG, "handleParkingInfo bean:" + bean);
        switch (parkingBean.parkingState) {
            case 0:
            case 6:
                refreshCard();
                break;
            // Still connected. The drive-start callback is rescheduled with fromBt false, so the
            // loaded bean is kept and only put back into the driving state.
            case 1:
                long driveDuration = Math.abs(System.currentTimeMillis() - parkingBean.lastConnectTime);
                long delayTime = 0;
                long diff = driveDuration - getMinDriveDurationMillis();
                if (Math.abs(diff) <= 0) {
                    delayTime = Math.abs(DateUtils.MINUTE_IN_MILLIS - driveDuration);
                }
                scheduleLocation(delayTime, false);
                break;
            case 2:
            case 3:
                // Disconnected without a location. This re-subscribes to location values and arms
                // the failure timer for what is left of the five-minute window. Example: a
                // disconnect 2 minutes ago gives 5−2 = 3 minutes; one 7 minutes ago gives −2,
                // clamped to 0, so the timer fires immediately.
                locationManager.requestValues(this);
                refreshCard();

                long elapseTime = System.currentTimeMillis() - parkingBean.lastDisconnectTime;
                long remainTime = LOCATION_FAILED_TIME - elapseTime;
                if (remainTime <= 0) {
                    remainTime = 0;
                }
                AssistantLog.debug(TAG, "delayTime:" + remainTime);
                postPositionFailedEvent(remainTime);
                break;
            case 4:
            case 5:
                // Location already known. A null argument makes updateParkingInfo read a recent
                // fix for the distance, and the map is downloaded if it is missing.
                updateParkingInfo(null);
                loadStaticMap();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        AssistantLog.debug(TAG, "onEnterPage");
        // An empty string, like null, makes updateParkingInfo look up a fix at most two minutes
        // old instead of using a given one.
        updateParkingInfo("");

        //当前停车信息，如果地图没加载，尝试重新加载
        loadStaticMap();
    }

    @Override
    public void onStop() {
        AssistantLog.debug(TAG, "onTimeTickInPage");
        // Same refresh as onStart, so the distance shown stays current whenever the page stops.
        updateParkingInfo("");
    }

    /**
     * Starts a map download only when nothing blocks it: the record is not ignored, a bean exists,
     * no bitmap is attached, a URI exists, the network is up, and the attempt limit is not
     * reached. Completion arrives later as the STATIC_MAP_LOADED broadcast.
     */
    private void loadStaticMap() {
        if (recordIgnored) {
            return;
        }

        if (parkingBean == null) {
            return;
        }

        if (parkingBean.staticMap != null) {
            AssistantLog.debug(TAG, "staticMap exist");
            return;
        }

        if (parkingBean.staticMapUri == null) {
            AssistantLog.debug(TAG, "staticMapUri is null");
            return;
        }

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getContext());
        if (!isNetworkAvailable) {
            Log.w(TAG, "netWork unavailable");
            return;
        }

        int loadMapTimes = parkingBean.loadMapTimes;
        // Attempts are capped. At a count of 10 one more download starts and the count becomes 11,
        // so every later call stops here until onStaticMapLoadedSuccess resets it to 0.
        if (loadMapTimes > 10) {
            Log.w(TAG, "load map time more than 10");
            return;
        }
        AssistantLog.debug(TAG, "loadStaticMap,mLoadMapTimes=" + loadMapTimes);
        ParkingUtil.refreshStaticMap(getContext(), parkingBean.staticMapUri);
        parkingBean.loadMapTimes = loadMapTimes + 1;
    }

    /**
     * On the worker, recomputes the distance from the parking spot to the current position, but
     * only once a map is attached and a parking location exists. The card is refreshed whenever a
     * bean is present, even if no distance could be computed.
     */
    private void updateParkingInfo(final String lastLogLat) {
        Observable.just("").subscribeOn(WorkerScheduler.single).subscribe(new Action1<String>() {
            @Override public void call(String param) {
                if (recordIgnored) {
                    AssistantLog.debug(TAG, "isIgnored");
                    return;
                }

                if (parkingBean != null) {
                    if (parkingBean.staticMap != null && !TextUtils.isEmpty(parkingBean.parkingLocation)) {

                        String logLat;
                        if (TextUtils.isEmpty(lastLogLat)) {
                            // Uses a cached fix no older than two minutes. If none exists, a new
                            // request may start and logLat comes back empty, so the old distance
                            // stays and the later onValues call supplies the fix.
                            logLat = getLocationInfo(true, 2 * DateUtils.MINUTE_IN_MILLIS, false).logLat;
                        } else {
                            logLat = lastLogLat;
                        }

                        AssistantLog.debug(TAG, "current lngLat:" + logLat);
                        if (!TextUtils.isEmpty(logLat)) {
                            // GeoUtils' result is truncated to a whole number before it is stored
                            // for display.
                            double distance = GeoUtils.distanceBetweenStrings(parkingBean.parkingLocation, logLat);
                            parkingBean.distance = (long) distance;
                        }
                    }
                    refreshCard();
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                Log.w(TAG, "updateParkingInfo throwable:" + throwable);
            }
        });
    }

    /**
     * Rebuilds a record from the local cache. A stored failure flag short-circuits to a bare bean
     * in state 6. Otherwise the saved string is parsed, and the photo and map bitmaps are
     * attached. No device name or MAC is restored here.
     */
    private ParkingCardBean queryLastParkingInfoFromLocal() {
        boolean failed = ParkingUtil.isParkingFail(context3);
        if (failed) {
            AssistantLog.debug(TAG, "queryLastParkingInfoFromLocal is parkingFailed");
            ParkingCardBean bean = new ParkingCardBean();
            bean.parkingState = 6;
            return bean;
        }

        String info = ParkingUtil.getLastParkingInfo(context3);
        AssistantLog.debug(TAG, "queryLastParkingInfoFromLocal info =" + info);
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        ParkingCardBean bean;
        try {
            bean = new ParkingCardBean();
            //获取停车图片
            bean.photoUri = ParkingUtil.getPhotoUri(context3);
            bean.parkingPhoto = ParkingUtil.loadParkingPhoto(context3, bean.photoUri);

            // Expected layout is connect;disconnect;lng,lat;address with an optional fifth JSON
            // scene field. Example: "100;200;113.5,22.5;Gate A" gives connect 100, disconnect 200
            // and location "113.5,22.5". With fewer than four fields the index throws, the outer
            // catch returns null, and no record is shown.
            String[] split = info.split(";");
            bean.lastConnectTime = Long.parseLong(split[0]);
            bean.lastDisconnectTime = Long.parseLong(split[1]);

            String[] logLatPair = split[2].split(",");
            double lng = Double.parseDouble(logLatPair[0]);
            double lat = Double.parseDouble(logLatPair[1]);
            bean.staticMapUri = ParkingUtil.getStaticMapUri(lng, lat, 1);
            // Rebuilt from the parsed doubles, so the text can differ from the saved one; for
            // example "113.50" becomes "113.5".
            bean.parkingLocation = lng + "," + lat;
            bean.parkingAddress = split[3];

            // Has its own catch so malformed scene JSON only drops the scene, not the whole
            // record.
            try {
                if (split.length > 4) {
                    bean.sceneInfo = JSON.parseObject(split[4], ParkingCardBean.SwSceneInfo.class);
                }
            } catch (Exception e) {
                Log.w(TAG, "parseObject:" + e.getMessage());
            }
            //加载地图
            attachStaticMap(context3, bean);
        } catch (Exception e) {
            bean = null;
            Log.w(TAG, "queryLastParkingInfo failed", e);
        }
        return bean;
    }

    /**
     * Reads the stored record chosen by the manual/auto flag. Index 0 is the name, 1 the MAC, 2
     * the connect time, 5 the disconnect time, 6 "lng,lat", and 7 "accuracy,address" or "FAILED".
     * A null return makes loadParkingInfo fall back to the local cache.
     */
    private ParkingCardBean queryLastParkingInfoFromOneMind() {
        AssistantLog.debug(TAG, "queryLastParkingInfoFromOneMind");
        ParkingCardBean bean = null;
        try {
            String[] lastParkingInfo = locationManager.getStringArrayByFlag(!autoBl);
            if (lastParkingInfo == null || lastParkingInfo.length == 0) {
                Log.w(TAG, "getCarBluetoothInfo is null");
                return null;
            }

            ParkingUtil.logParkingArgs("queryLastParkingInfoFromOneMind", lastParkingInfo);

            bean = new ParkingCardBean();
            bean.deviceName = lastParkingInfo[0];
            bean.deviceMac = lastParkingInfo[1];
            bean.lastConnectTime = Long.parseLong(lastParkingInfo[2]);
            bean.lastDisconnectTime = Long.parseLong(lastParkingInfo[5]);
            String parkingLocation = lastParkingInfo[6];
            if (!TextUtils.isEmpty(parkingLocation)) {
                bean.parkingLocation = parkingLocation;
                if (parkingLocation.contains(",")) {
                    String[] logLatPair = parkingLocation.split(",");
                    bean.staticMapUri = ParkingUtil.getStaticMapUri(Double.parseDouble(logLatPair[0]), Double.parseDouble(logLatPair[1]), 1);
                }
            }

            //行驶一分钟内不记录
            long minDriveDurationMillis = getMinDriveDurationMillis();
            // Example: connect at 10:00:00 and disconnect at 10:00:40 is a 40 s drive, under 60 s,
            // so the record is rejected and the previous local record is shown instead.
            if (bean.lastDisconnectTime > 0 && Math.abs(bean.lastDisconnectTime - bean.lastConnectTime) < minDriveDurationMillis) {
                Log.d(TAG, "drive duration less than one minute,show last record");
                return null;
            }

            // Saved map and photo files are reused only when ParkingUtil ties them to this same
            // connect time and MAC.
            if (ParkingUtil.isMapRecent(getContext(), bean.lastConnectTime, bean.deviceMac)) {
                Log.i(TAG, "map valid");
                attachStaticMap(getContext(), bean);
            }

            if (ParkingUtil.isPhotoRecent(getContext(), bean.lastConnectTime, bean.deviceMac)) {
                Log.i(TAG, "photo valid");
                //获取停车图片
                bean.photoUri = ParkingUtil.getPhotoUri(getContext());
                bean.parkingPhoto = ParkingUtil.loadParkingPhoto(getContext(), bean.photoUri);
            }

            String parkingAddress = lastParkingInfo[7];
            //reboot
            if (bean.lastConnectTime > 0 && bean.lastDisconnectTime == 0) {
                if ("FAILED".equals(parkingAddress)) {
                    Log.w(TAG, " reboot,parking locate failed ");
                    return null;
                } else {
                    return bean;
                }
            }

            // A finished drive with a failed fix is still returned, with no address, so it renders
            // as one of the no-location states or as failure.
            if (bean.lastDisconnectTime > 0 && "FAILED".equals(parkingAddress)) {
                Log.w(TAG, " parking locate failed ");
                return bean;
            }

            // Example: "35.0,Main St" gives accuracy 35.0 and address "Main St". Only the text
            // between the first and second comma is kept, so "35.0,A,B" yields "A".
            if (!TextUtils.isEmpty(parkingAddress) && parkingAddress.contains(",")) {
                bean.parkingAccuracy = Float.parseFloat(parkingAddress.split(",")[0]);
                bean.parkingAddress = parkingAddress.split(",")[1];
            }
        } catch (Exception e) {
            Log.w("ParkingCardProvider", "getCarBluetoothInfo failed:" + e.getMessage());
            return null;

        }
        return bean;
    }


    /**
     * Recomputes the state and builds the views on WorkerScheduler.single, then posts them to the
     * card on WorkerScheduler.cards. A null bean yields null views, and the subscriber skips them.
     */
    private void refreshCard() {
        Observable.just(0).map(new Func1<Integer, RemoteViews>() {
            @Override public RemoteViews call(Integer i) {
                if (parkingBean == null) {
                    return null;
                }
                updateParkingState(parkingBean);
                return ParkingCardViews.buildRemoteViews(getContext(), parkingBean);
            }
        }).subscribeOn(WorkerScheduler.single).observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override public void call(RemoteViews contentViews) {
                if (contentViews != null) {
                    updateCardViews(contentViews);
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                Log.w(TAG, "throwable:" + throwable.getMessage());
            }
        });

    }

    private void updateCardViews(RemoteViews contentViews) {
        if (cardNotificationId <= 0) {
            PopupMenuParams popupMenu = ParkingCardViews.buildPopupMenu(getContext());
            cardNotificationId = addCard(contentViews, popupMenu, 0, 0);
        } else {
            updateCard(cardNotificationId, contentViews);
        }
    }

    /**
     * Failure (6) wins only when the stored failure flag is set and there is neither a location
     * nor a photo. Connect time 0 gives 0, and connected without a disconnect gives 1. After a
     * disconnect: no location gives 2 without a photo or 3 with one, and a location gives 4
     * without a photo or 5 with one. A negative time leaves the state unchanged.
     */
    private void updateParkingState(ParkingCardBean parkingBean) {
        if (ParkingUtil.isParkingFail(getContext()) && (TextUtils.isEmpty(parkingBean.parkingLocation) && parkingBean.parkingPhoto == null)) {
            parkingBean.parkingState = 6;
        } else if (parkingBean.lastConnectTime == 0) {
            parkingBean.parkingState = 0;
        } else if (parkingBean.lastConnectTime > 0) {
            if (parkingBean.lastDisconnectTime == 0) {
                parkingBean.parkingState = 1;
            } else if (parkingBean.lastDisconnectTime > 0) {
                if (TextUtils.isEmpty(parkingBean.parkingLocation)) {
                    if (parkingBean.parkingPhoto == null) {
                        parkingBean.parkingState = 2;
                    } else {
                        parkingBean.parkingState = 3;
                    }
                } else {
                    if (parkingBean.parkingPhoto == null) {
                        parkingBean.parkingState = 4;
                    } else {
                        parkingBean.parkingState = 5;
                    }
                }
            }
        }
    }

    /**
     * Stores the photo URI even if decoding fails; only a decoded bitmap updates the card.
     * saveLastPhoto ties the photo to this connect time and MAC so isPhotoRecent can match it
     * after a restart.
     */
    private void onTakePhotoSuccess(final Uri uri) {
        Observable.just(uri).subscribeOn(WorkerScheduler.single).subscribe(new Action1<Uri>() {
            @Override public void call(Uri uri) {
                if (uri == null || parkingBean == null) {
                    return;
                }

                parkingBean.photoUri = uri;
                Bitmap bitmap = ParkingUtil.saveAndLoadPhoto(getContext(), uri);
                if (bitmap == null) {
                    return;
                }
                if (parkingBean != null) {
                    parkingBean.parkingPhoto = bitmap;
                    refreshCard();
                    ParkingUtil.saveLastPhoto(getContext(), parkingBean.lastConnectTime, parkingBean.deviceMac);
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                Log.w(TAG, "onTakePhotoSuccess:" + throwable);
            }
        });
    }

    @Override
    public void onValues(String[] values) {
        try {
            Log.d(TAG, "onLocationChanged");

            String latLngStr = values[1];
            // With AssistantLog.debugLoggable set, a system property can replace the reported
            // coordinates.
            String fakeLocation = getOneMindParkingLocation();
            if (!TextUtils.isEmpty(fakeLocation)) {
                Log.d(TAG, "use fake oneMind location");
                latLngStr = fakeLocation;
            }

            // The literal text "null" is treated like an empty result, and the fix is discarded.
            if (TextUtils.isEmpty(latLngStr) || "null".equals(latLngStr)) {
                Log.w(TAG, "location failed:" + latLngStr);
                return;
            }

            float accuracy = Float.parseFloat(values[2].split(",")[0]);
            // Fixes whose accuracy value exceeds 100 are rejected, which leaves the failure timer
            // running.
            if (accuracy > 100) {
                Log.w(TAG, "location accuracy more than 100 :" + accuracy);
                return;
            }
            String address = values[2].split(",")[1];

            if (parkingBean != null) {
                // The first accepted fix becomes the parking location; later fixes never overwrite
                // it but still cancel the failure timer and re-derive the map URI.
                if (TextUtils.isEmpty(parkingBean.parkingLocation)) {
                    parkingBean.parkingLocation = latLngStr;
                    parkingBean.parkingAddress = address;
                    UsageStatics.getInstance().onEvent("event_parking_location_success", "page_personal_assistant");
                }
                cancelPositionFailedTimer();
                loadStaticMapByLogLat(latLngStr);
            }

            // Drops the value callback, the same call unregisterListeners makes, so one accepted
            // fix ends this location wait.
            locationManager.requestAllValues(this);

            // The take-photo prompt appears at most once per drive. It needs the spot to be far
            // from known places, the disconnect not to be long ago, and no photo yet. The flag is
            // persisted before showing, and the prompt is withdrawn after five minutes.
            if (!notificationSent) {
                Log.d(TAG, "send notifycation");
                if (ParkingUtil.isFarFromKnownPlaces(Integer.valueOf(values[3]), latLngStr)) {
                    if (!ParkingUtil.isLongDisconnected(parkingBean) && parkingBean != null && parkingBean.parkingPhoto == null) {
                        notificationSent = true;
                        Log.i(TAG, "send notifycation really");
                        ParkingUtil.setTakePhotoNotificationSent(getContext(), notificationSent);

                        ParkingUtil.showParkingPhotoNotification(getContext());

                        scheduleNotifyTimeout();
                    }
                }
            }

            Log.d(TAG, "get parking location success");
            // Passes the fix along so updateParkingInfo computes the distance without another
            // lookup.
            updateParkingInfo(latLngStr);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Builds a map URI at zoom argument 1 from "lng,lat" and tries a download. Nothing is fetched
     * if a bitmap is already attached or the text has no comma.
     */
    private void loadStaticMapByLogLat(String logLat) {
        Log.d(TAG, "loadStaticMapByLogLat:" + logLat);

        try {
            if (!TextUtils.isEmpty(logLat) && logLat.contains(",")) {
                String[] logLatSplit = logLat.split(",");
                double lontitude = Double.parseDouble(logLatSplit[0]);
                double latitude = Double.parseDouble(logLatSplit[1]);
                parkingBean.staticMapUri = ParkingUtil.getStaticMapUri(lontitude, latitude, 1);
                loadStaticMap();
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }

    }

    private void cancelDriveEndTimer() {
        if (driveEndSubscription != null && !driveEndSubscription.isUnsubscribed()) {
            driveEndSubscription.unsubscribe();
            driveEndSubscription = null;
        }
    }

    /**
     * Only one drive-start callback can be pending because the previous one is cancelled first.
     * fromBt true starts a fresh record; false resumes the loaded one.
     */
    private void scheduleLocation(long delay, final boolean fromBt) {
        cancelDriveEndTimer();

        driveEndSubscription = Observable.timer(delay, TimeUnit.MILLISECONDS).observeOn(WorkerScheduler.single).subscribe(new Action1<Long>() {
            @Override public void call(Long aLong) {
                onBtConnectedAfterOneMinute(fromBt);
            }
        });
    }

    private void cancelPositionFailedTimer() {
        if (positionFailedSubscription != null && !positionFailedSubscription.isUnsubscribed()) {
            positionFailedSubscription.unsubscribe();
            positionFailedSubscription = null;
        }
    }

    /**
     * Restarts the failure timer for the given remaining time; cancelPositionFailedTimer stops it
     * once a usable fix arrives.
     */
    private void postPositionFailedEvent(long timeRemain) {
        Log.i(TAG, "postPositionFailedEvent");

        cancelPositionFailedTimer();
        positionFailedSubscription = Observable.timer(timeRemain, TimeUnit.MILLISECONDS).observeOn(WorkerScheduler.single).subscribe(new Action1<Long>() {
            @Override public void call(Long aLong) {
                onLocationFailedInTenMinutes();
            }
        });
    }

    private void cancelNotifyTimer() {
        if (notifyTimeoutSubscription != null && !notifyTimeoutSubscription.isUnsubscribed()) {
            notifyTimeoutSubscription.unsubscribe();
            notifyTimeoutSubscription = null;
        }
    }

    /**
     * The five-minute timeout only withdraws the notification; isDestroyed keeps it from touching
     * a provider that has already shut down.
     */
    private void scheduleNotifyTimeout() {
        cancelNotifyTimer();
        notifyTimeoutSubscription = Observable.timer(LOCATION_FAILED_TIME, TimeUnit.MILLISECONDS).observeOn(WorkerScheduler.single).subscribe(new Action1<Long>() {
            @Override public void call(Long aLong) {
                if (isDestroyed()) {
                    return;
                }
                ParkingUtil.cancelParkingPhotoNotification(getContext());
            }
        });
    }

    @Override
    public void onStringList(String[] strings) {
        try {
            if (strings == null || strings.length <= 0) {
                Log.w(TAG, "bluetoothInfo nil");
                return;
            }
            Log.d(TAG, "onBtStateChanged...");
            String state = strings[0];
            String device = strings[1];
            String address = strings[2];
            String isCarBluetooth = strings[3];

            autoBl = carBluetoothManager.isAutoBlEnabled();
            selectedBlAddress = ParkingUtil.getSelectedBlInfo().get("mac");
            boolean isCar;
            // In auto mode the manager's flag "1" marks a car. In manual mode only the
            // user-selected address counts.
            if (autoBl) {
                isCar = "1".equals(isCarBluetooth);
            } else {
                isCar = selectedBlAddress.equals(address);
            }

            AssistantLog.debug(TAG, "mIsAutoBl=" + autoBl + ",isCar=" + isCar + ",isCarBluetooth=" + isCarBluetooth + ",address=" + selectedBlAddress +
                    ",state:" + state);

            if (!isCar) {
                Log.w(TAG, "not selected car, return!");
                return;
            }

            // On connect, remembers the device and time and arms the drive-start callback one
            // minute later. A disconnect before then cancels it.
            if ("1".equals(state)) {
                connectedDeviceMac = address;
                connectedDeviceName = device;
                connectTime = System.currentTimeMillis();

                scheduleLocation(getMinDriveDurationMillis(), true);
            } else if ("0".equals(state)) {
                if (parkingBean == null) {
                    Log.e(TAG, "mBean is null, error");
                    return;
                }

                // A disconnect from a different device than the one that connected drops the value
                // callback and discards the record.
                if (!TextUtils.equals(address, connectedDeviceMac)) {
                    Log.e(TAG, "device changed, error");
                    //清除所有的状态
                    locationManager.requestAllValues(this);
                    parkingBean = null;
                    return;
                }

                // Example: connect at 10:00:00 and disconnect at 10:00:45 is 45 s, under 60 s.
                // Both timers are cancelled, so the pending drive-start never builds a new record
                // and the previous card stays.
                long driveDuration = System.currentTimeMillis() - connectTime;
                if (driveDuration < getMinDriveDurationMillis()) {
                    Log.w(TAG, "drive duration less than one minute,ignore");
                    cancelDriveEndTimer();
                    cancelPositionFailedTimer();
                    return;
                }

                Log.i(TAG, "update parking card");
                // Setting the disconnect time before refreshing moves the card out of the driving
                // state.
                parkingBean.lastDisconnectTime = System.currentTimeMillis();

                refreshCard();

                LocationInfo locationInfo;
                String parkingLocation = getOneMindParkingLocation();
                if (!TextUtils.isEmpty(parkingLocation)) {
                    Log.i(TAG, "use fake onemind location");
                    locationInfo = new LocationInfo(parkingLocation, "模拟停车地点", false);
                } else {
                    // needRead false skips the cache, and forceStart true always starts a request,
                    // so this path returns startLocation true and arms the full five-minute
                    // failure window. Only the debug override fills the location immediately.
                    locationInfo = getLocationInfo(false, 0, true);
                }

                AssistantLog.debug(TAG, "locationInfo:" + locationInfo);
                double lng = 0;
                double lat = 0;
                if (locationInfo.startLocation) {
                    postPositionFailedEvent(LOCATION_FAILED_TIME);
                } else {
                    parkingBean.parkingAddress = locationInfo.address;
                    parkingBean.parkingLocation = locationInfo.logLat;
                    if (!TextUtils.isEmpty(locationInfo.logLat)) {
                        if (locationInfo.logLat.contains(",")) {
                            String[] split = locationInfo.logLat.split(",");
                            lng = Double.parseDouble(split[0]);
                            lat = Double.parseDouble(split[1]);
                            loadStaticMapByLogLat(locationInfo.logLat);
                        }
                    }
                }
                // Runs even when no coordinates are known, in which case it receives 0,0 unless
                // the debug scene property overrides them.
                scanParkingInfo(lng, lat);
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Called when the drive timer fires. A Bluetooth-started drive gets a new bean, loses the
     * previous record's files, and has its ignore marker cleared. A resumed drive keeps its bean
     * and restores connectedDeviceMac so the coming disconnect matches. Either way the failure
     * flags and the notification are reset and the card shows state 1.
     */
    private void onBtConnectedAfterOneMinute(boolean notForResume) {
        Log.d(TAG, "onBtConnected AfterOneMinitues");
        if (notForResume) {
            parkingBean = new ParkingCardBean();
            parkingBean.lastConnectTime = connectTime;
            parkingBean.deviceName = connectedDeviceName;
            parkingBean.deviceMac = connectedDeviceMac;

            clearParkingRecord();

            ParkingUtil.saveLastIgnoredConnect(getContext(), 0, "");
        } else {
            if (parkingBean != null) {
                connectedDeviceMac = parkingBean.deviceMac;
            }
        }

        if (parkingBean != null) {
            recordIgnored = false;
            cancelPositionFailedTimer();
            notificationSent = false;
            ParkingUtil.setTakePhotoNotificationSent(getContext(), notificationSent);

            ParkingUtil.cancelParkingPhotoNotification(getContext());

            //重新开始
            parkingBean.parkingState = 1;
            refreshCard();
        }
    }

    /**
     * Runs when the location window ends. Failure means there is still no location or map
     * downloads are exhausted. The failure flag is stored only when there is also no photo, so a
     * card with a photo keeps showing it.
     */
    private void onLocationFailedInTenMinutes() {
        if (parkingBean == null) {
            return;
        }

        if (TextUtils.isEmpty(parkingBean.parkingLocation) ||  parkingBean.loadMapTimes > 10) {
            Log.w(TAG, "onLocationFailedInTenMinutes");
            locationManager.requestAllValues(this);
            UsageStatics.getInstance().onEvent("event_parking_location_fail", "page_personal_assistant");

            if (parkingBean != null && parkingBean.parkingPhoto == null) {
                ParkingUtil.setParkingFail(getContext(), true);
                refreshCard();
            }
        }
    }

    /**
     * Persists the record and ties the saved map to this connect time and MAC. It then attaches
     * the downloaded bitmap and resets the download counter so later reloads are allowed again.
     */
    private void onStaticMapLoadedSuccess() {
        Observable.just("").subscribeOn(WorkerScheduler.single).subscribe(new Action1<String>() {
            @Override public void call(String param) {
                if (parkingBean != null) {
                    Log.d(TAG, "save parking info");
                    ParkingUtil.saveLastParkingInfo(getContext(), parkingBean);
                    ParkingUtil.saveLastMap(getContext(), parkingBean.lastConnectTime, parkingBean.deviceMac);

                    if (parkingBean == null) {
                        loadParkingInfo();
                    } else {
                        attachStaticMap(getContext(), parkingBean);
                        parkingBean.loadMapTimes = 0;
                        refreshCard();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                Log.w(TAG, "onStaticMapLoadedSuccess e:" + throwable.getMessage());
            }
        });
    }

    /**
     * Reads a cached location entry no older than maxDuration, using index 3 for the address and 4
     * for "lng,lat"; the entry needs at least 7 fields. Otherwise a new request starts if forced
     * or a minute has passed. Example: a last request at 10:00:00 and an unforced call at 10:00:30
     * starts nothing and returns empty text with startLocation false.
     */
    private LocationInfo getLocationInfo(boolean needRead, long maxDuration, boolean forceStart) {
        String logLat = "";
        String address = "";
        String[] lastLocInfo = null;

        if (needRead) {
            lastLocInfo = locationManager.getStringArrayByTime(maxDuration);
        }

        boolean startLocation = false;
        if (lastLocInfo != null && lastLocInfo.length >= 7) {
            address = lastLocInfo[3];
            logLat = lastLocInfo[4];
        } else {
            //没找到
            long currentTime = System.currentTimeMillis();
            if (forceStart || Math.abs(currentTime - lastLocationTime) >= DateUtils.MINUTE_IN_MILLIS) {
                Log.i(TAG, "startLocation really");
                lastLocationTime = currentTime;

                // Registers this provider for onValues before the manager is reset, so the new
                // result reaches it.
                locationManager.requestValues(this);
                locationManager.reset();

                startLocation = true;
            }
        }

        LocationInfo locationInfo = new LocationInfo(logLat, address, startLocation);
        return locationInfo;
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        stopLocationService();

        removeCardViews();

        parkingBean = null;

        ParkingUtil.cancelParkingPhotoNotification(getContext());
        unregisterListeners();
        cancelPositionFailedTimer();
        cancelNotifyTimer();
        cancelDriveEndTimer();
    }

    private void removeCardViews() {
        if (cardNotificationId > 0) {
            removeCard(cardNotificationId);
            cardNotificationId = 0;
        }
    }

    /**
     * requestStringList subscribes to Bluetooth events; the receiver gets the four local broadcast
     * actions handled above.
     */
    private void registerListeners() {
        this.locationManager.requestStringList(this);
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.meizu.assistant.action.TAKE_PHOTO_SUCCESS");
        filters.addAction("com.meizu.assistant.action.CAR_BL_SELECTED");
        filters.addAction("com.meizu.assistant.action.AUTO_BL_CHANGED");
        filters.addAction("com.meizu.assistant.action.STATIC_MAP_LOADED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, filters);
    }

    private void unregisterListeners() {
        locationManager.requestAllValues(this);
        locationManager.requestAllStringLists(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
    }

    /**
     * Every card action is treated as ignoring the record, and true is returned for all of them.
     */
    @Override protected boolean onCardAction(String action, String data, long id, Intent intent) {
        doNotRecord();
        return true;
    }

    /**
     * Saves the ignore marker for this connect time and MAC so a restart hides the same record.
     * Stored files are cleared too. The click tag is computed before the bean is nulled.
     */
    private void doNotRecord() {
        Observable.just("").subscribeOn(WorkerScheduler.single).subscribe(new Action1<String>() {
            @Override public void call(String param) {
                Log.d(TAG, "doNotRecord");

                locationManager.requestAllValues(ParkingPositionCardProvider.this);

                removeCardViews();

                if (parkingBean != null) {
                    recordIgnored = true;
                    ParkingUtil.saveLastIgnoredConnect(getContext(), parkingBean.lastConnectTime, parkingBean.deviceMac);
                    clearParkingRecord();
                }

                UsageStatics.getInstance().onEventWithProperty(ParkingCardViews.getClickTag(parkingBean),
                        "page_personal_assistant", "button_name", "btn_ignore_location");

                parkingBean = null;
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                Log.w(TAG, "doNotRecord throwable:" + throwable);
            }
        });
    }


    /**
     * Keeps an already attached bitmap when loading returns null.
     */
    private static void attachStaticMap(Context context, ParkingCardBean cardBean) {
        if (cardBean != null) {
            Bitmap bitmap = ParkingUtil.loadStaticMap(context);
            if (bitmap != null) {
                cardBean.staticMap = bitmap;
            }
        }
    }

    //do not call on ui thread
    @WorkerThread
    private void clearParkingRecord() {
        // Resets the stored map marker, cache and failure flag, and deletes the saved map and
        // photo files, so a new drive starts from nothing.
        ParkingUtil.saveLastMap(getContext(), 0, "");
        ParkingUtil.clearParkingCache(getContext());
        ParkingUtil.setParkingFail(getContext(), false);
        ParkingUtil.deleteStaticMap(getContext());
        ParkingUtil.deletePhotoFile();
    }

    /*
     * ==========================================================================
     * * SWSDK 相关代码
     * =========================================================================
     */
    @Override
    public void onScenesLoaded(final List<SceneService> sceneServices) {
        // Scene results may arrive on another thread; the work is moved to WorkerScheduler.single,
        // where the service is stopped first.
        AssistantLog.debug(TAG, "sw onLocationSuccess");

        Observable.just(sceneServices).observeOn(WorkerScheduler.single).subscribe(new Action1<List<SceneService>>() {
            @Override public void call(List<SceneService> sceneServices) {
                stopLocationService();

                // Only the first returned scene is examined, and only a parking scene is used.
                if (sceneServices != null && sceneServices.size() > 0) {
                    SceneService sceneService = sceneServices.get(0);

                    AssistantLog.debug(TAG, "onLocationSuccess SceneService:" + sceneService);
                    if ("PARKING".equalsIgnoreCase(sceneService.getSceneType())) {
                        List<ServiceInfo> serviceInfosList = sceneService.getServiceInfoList();
                        if (serviceInfosList != null && serviceInfosList.size() > 0) {
                            for (ServiceInfo info : serviceInfosList) {
                                // Only the service whose name equals the fixed label is recorded;
                                // its links are kept in sceneInfo for the card.
                                if (info != null && "停车缴费".equals(info.getName())) {
                                    AssistantLog.debug(TAG, "onLocationSuccess ServiceInfo:" + info);
                                    String serviceName = info.getName();
                                    String type = info.getType();
                                    String url = info.getUrl();
                                    String dplUrl = info.getDplUrl();

                                    //记录下sw的deeplink
                                    if (parkingBean != null) {
                                        ParkingCardBean.SwSceneInfo swSceneInfo = new ParkingCardBean.SwSceneInfo();
                                        swSceneInfo.sceneName = sceneService.getSceneName();
                                        swSceneInfo.sceneLocation = sceneService.getLongitude() + "," + sceneService.getLatitude();

                                        swSceneInfo.serviceName = serviceName;
                                        swSceneInfo.type = type;
                                        swSceneInfo.url = url;
                                        swSceneInfo.dplUrl = dplUrl;
                                        parkingBean.sceneInfo = swSceneInfo;

                                        // Saved and shown only once location, both times and the
                                        // device name are present; otherwise the scene stays in
                                        // memory until the next save.
                                        if (isParkingInfoComplete()) {
                                            ParkingUtil.saveLastParkingInfo(getContext(), parkingBean);
                                            refreshCard();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                Log.d(TAG, "onLocationSuccess e:" + throwable.getMessage());
            }
        });
    }

    @Override
    public void onSceneStatus(int code, String s) {
        // Any status or error ends this lookup by stopping the service.
        Log.d(TAG, "onError s:" + s + ",code:" + code);
        stopLocationService();
    }

    private boolean isParkingInfoComplete() {
        return parkingBean != null && !TextUtils.isEmpty(parkingBean.parkingLocation) && parkingBean.lastConnectTime != 0 && parkingBean.lastDisconnectTime != 0 &&
                !TextUtils.isEmpty(parkingBean.deviceName);
    }

    /**
     * Off by server config, the false value is filtered out and nothing else happens. When on, the
     * SDK is initialised, and after a 2 s delay the listener is registered and coordinates are
     * reported on the main thread. A malformed debug override keeps the passed coordinates.
     */
    private void scanParkingInfo(final double lng, final double lat) {
        Observable.just(0).map(new Func1<Integer, Boolean>() {
            @Override public Boolean call(Integer integer) {
                if (!CardServerConfigKey.isParkingCardSdkOn()) {
                    Log.d(TAG, "sw sdk off");
                    return false;
                }
                initSwSdk();
                return true;
            }
        }).filter(new Func1<Boolean, Boolean>() {
            @Override public Boolean call(Boolean aBoolean) {
                return aBoolean;
            }
        }).delay(2000L, TimeUnit.MILLISECONDS).subscribeOn(WorkerScheduler.single).observeOn(WorkerScheduler.mainThread).subscribe(new Action1<Boolean>() {
            @Override public void call(Boolean aBoolean) {
                if (aBoolean) {
                    double realLng = lng;
                    double realLat = lat;
                    String swLocation = getSwParkingLocation();
                    if (!TextUtils.isEmpty(swLocation)) {
                        String[] logLat = swLocation.split(",");
                        if (logLat.length == 2) {
                            try {
                                realLng = Double.parseDouble(logLat[0]);
                                realLat = Double.parseDouble(logLat[1]);
                            } catch (Exception  e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.d(TAG, "scanParkingInfoBySw");
                    registerLocationListener();
                    reportLocation(realLng, realLat);
                }
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                Log.w(TAG, "throwable:" + throwable.getMessage());
            }
        });
    }

    private void initSwSdk() {
        locationService.init(context3.getApplicationContext());
    }

    private void registerLocationListener() {
        if (locationService != null) {
            locationService.register(this);
        }
    }

    private void unregisterLocationListener() {
        if (locationService != null) {
            locationService.unRegister();
        }
    }

    private void stopLocationService() {
        // The listener is removed before destroy; this runs after results, after errors, and on
        // provider destroy.
        if (locationService != null) {
            unregisterLocationListener();
            locationService.destroy();
        }

    }

    private void reportLocation(double lng, double lat) {
        if (locationService != null) {
            AssistantLog.debug(TAG, "location:" + lng + "," + lat);
            locationService.requestLocationData(lng, lat);
        }
    }

    private String getSwParkingLocation() {
        // Outside debug logging this returns an empty string, so callers keep their own
        // coordinates.
        if (AssistantLog.debugLoggable) {
            return SystemPropertiesUtils.getSystemProperty(KEY_PARKING_LOCATION);
        } else {
            return "";
        }
    }

    private String getOneMindParkingLocation() {
        if (AssistantLog.debugLoggable) {
            return SystemPropertiesUtils.getSystemProperty("assistant.onemind_parking.location");
        } else {
            return "";
        }
    }

    /**
     * One minute, shared by the connect timer, the short-drive check and the stored-record filter.
     */
    private long getMinDriveDurationMillis() {
        return DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * When startLocation is true, no cached fix was found and a new request was started, so logLat
     * and address are empty.
     */
    private static class LocationInfo {
        final String logLat;
        final String address;
        final boolean startLocation;

        LocationInfo(String logLat, String address, boolean startLocation) {
            this.logLat = logLat;
            this.address = address;
            this.startLocation = startLocation;
        }

        @Override public String toString() {
            return "LocationInfo{" +
                    "logLat='" + logLat + '\'' +
                    ", address='" + address + '\'' +
                    ", startLocation=" + startLocation +
                    '}';
        }
    }
}
