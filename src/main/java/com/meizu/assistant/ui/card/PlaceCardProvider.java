/*
 * Shows a card for the place or point of interest reported by GeekManager and removes it when
 * shouldRemoveCard's checks on shop-left state, distance and entry age say so. GeekManager
 * callbacks build RemoteViews through PlaceCard and pass them to showCard. Location strings from
 * the reminder manager, either cached or delivered to onValues, go through checkPlaceMoved and
 * shouldRemoveCard to removeCardReally. Updates run from onCreate when
 * CardServerConfigKey.isGeekSdkPersistent is true; otherwise onStart starts them and onRefresh
 * stops them. cardId, sceneFlag and scanStartTime are shared across these paths, and
 * locationService is null before onCreate's task runs and after onDestroy.
 */
package com.meizu.assistant.ui.card;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.amap.api.services.core.LatLonPoint;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.service.base.GeekManager;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.module.GeekPlaceBean;
import com.meizu.assistant.service.module.GeekPoiData;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.GeoUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.StringUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.PlaceCardBean;
import com.meizu.assistant.ui.util.IgnoredPlacesUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class PlaceCardProvider extends CardProvider implements LocalDataManager.ValueCallback2, GeekManager.GeekListener {
    private static final String TAG = "PlaceCardProvider";
    /**
     * Passed to getStringArrayByTime as the age limit for cached values, 300000 ms or five
     * minutes.
     */
    private static final int MAX_LOCATION_CACHED_AGE = 5 * 60 * 1000;
    /**
     * Distance limit passed to GeoUtils.exceedsDistance by isNearPoint.
     */
    private static final int DIST_THRESHOLD = 100;
    /**
     * Five hours (18000000 ms) after GeekManager's enter time, the card is removed regardless of
     * position.
     */
    private static final int MAX_CACHE_TIME = 5 * 3600 * 1000;
    /**
     * Minimum gap of five minutes between location checks in refreshPlaceCard.
     */
    private static final long MAX_REFRESH_INTERVAL = 5*60*1000L;

    private int cardId;
    /**
     * Starts at 0, so the first eligible refresh always checks the location.
     */
    private long lastRefreshTime = 0;
    /**
     * Scene of the last shown, non-ignored place; the ignore menu acts on this value.
     */
    private String sceneFlag;
    /**
     * elapsedRealtime at the latest start of updates; 0 means the scan time was already reported.
     */
    private long scanStartTime;
    private String shopName;
    private GeekManager locationService;
    /**
     * called when card created
     */
    @Override
    public void onCreate(Context context) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // The GeekManager instance must be set before any start, stop or refresh uses it.
                locationService = GeekManager.getInstance((Application) getContext().getApplicationContext());
                // With the persistent setting, updates run for the card's whole life; otherwise
                // onStart starts them and onRefresh stops them.
                if (isLocationServiceOn()) {
                    startLocationUpdates();
                }
            }
        });
    }

    /**
     * called when page change to card
     */
    @Override
    protected void onStart() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (!isLocationServiceOn()) {
                    startLocationUpdates();
                }
                refreshPlaceCard();
            }
        });
    }

    @Override
    protected void onRefresh() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (!isLocationServiceOn()) {
                    stopLocationUpdates();
                }
            }
        });
    }

    /**
     * called when card destroy
     */
    @Override
    public void onDestroy() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                stopLocationUpdates();
                releaseLocationService();
                ServiceLocator.getReminderManager().requestAllValues(PlaceCardProvider.this);
            }
        });
    }

    @Override
    public void onPlaceChanged(final GeekPlaceBean place) {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                // Ignored scenes and null places give null views, which showCard skips, so the
                // current card stays as it is.
                if (place != null) {
                    if (IgnoredPlacesUtil.isPlaceIgnored(getContext(), place.sceneFlag)) {
                        Log.i(TAG, "isPlaceIgnored");
                    } else {
                        // sceneFlag and shopName are stored before the view is built, so the
                        // ignore menu refers to this place.
                        sceneFlag = place.sceneFlag;
                        PlaceCardBean cardBean = PlaceCardBean.fromPlaceBean(place);
                        shopName = cardBean.shopName;
                        Log.i(TAG, "show geek scene shopName:" + shopName);
                        //request location values
                        ServiceLocator.getReminderManager().requestValues(PlaceCardProvider.this);
                        reportPlaceEnter(cardBean);
                        return PlaceCard.buildRemoteViews(getContext(), cardBean);
                    }
                }
                return null;
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews contentView) {
                showCard(contentView);
            }
        });
    }

    @Override
    public void onShopLeft() {
        refreshPlaceCard();
    }

    @Override
    public void onPoiChanged(final GeekPoiData poi) {
        // A null poi posts nothing; a null card bean gives null views, which showCard skips.
        if (poi != null) {
            RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
                @Override
                public RemoteViews call(Integer integer) {
                    final PlaceCardBean cardBean = PlaceCardBean.fromPoiData(poi);
                    if (cardBean != null) {
                        return PlaceCard.buildRemoteViews(getContext(), cardBean);
                    }
                    return null;
                }
            }, new Action1<RemoteViews>() {
                @Override
                public void call(RemoteViews contentView) {
                    showCard(contentView);
                }
            });
        }
    }

    private boolean isLocationServiceOn() {
        return CardServerConfigKey.isGeekSdkPersistent();
    }

    private void startLocationUpdates() {
        if (locationService != null) {
            // Scan timing restarts with each start, so reportPlaceEnter measures from the latest
            // one.
            scanStartTime = SystemClock.elapsedRealtime();
            locationService.addListener(this);
            locationService.start();
        }
    }

    private void stopLocationUpdates() {
        if (locationService != null) {
            locationService.removeListener(this);
            locationService.stopScan();
        }
    }

    private void releaseLocationService() {
        if (locationService != null) {
            // Nulling the field makes the later null checks in this class skip their work.
            locationService.release();
            locationService = null;
        }
    }

    private void showCard(RemoteViews contentView) {
        if (contentView == null) {
            return;
        }

        if (cardId <= 0) {
            // The first view adds the card with the popup menu from PlaceCard, and later views
            // update the same card, so the menu is set only once per card.
            cardId = addCard(contentView, PlaceCard.buildPopupMenu(getContext()), 0L, 0L);
        } else {
            updateCard(cardId, contentView);
        }
    }

    private void refreshPlaceCard() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                final long currentTime = System.currentTimeMillis();
                // Checks only while a card is shown and GeekManager reports the shop as left, and
                // at most once per five minutes; Math.abs also counts a clock moved backwards.
                // With lastRefreshTime 0, the first check always passes, and a second call two
                // minutes later does nothing.
                if (cardId > 0 && locationService.isShopLeft()) {
                    if ((Math.abs(currentTime - lastRefreshTime) > MAX_REFRESH_INTERVAL)) {
                        requestLocation();
                        lastRefreshTime = currentTime;
                    }
                }
            }
        });
    }

    private void requestLocation() {
        // A cached array of at least six values supplies its entry at index 4 as the location.
        // Otherwise fresh values are requested and the reminder manager is reset, with the result
        // arriving in onValues.
        final String[] values = ServiceLocator.getReminderManager().getStringArrayByTime(MAX_LOCATION_CACHED_AGE);
        if (values != null && values.length >= 6) {
            checkPlaceMoved(values[4]);
        } else {
            ServiceLocator.getReminderManager().requestValues(PlaceCardProvider.this);
            ServiceLocator.getReminderManager().reset();
        }
    }

    @Override
    public void onValues(final String[] values) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                Log.d(TAG, "onLocationChanged");
                if (values != null) {
                    // Values delivered here carry the location at index 1, unlike the cached array
                    // read in requestLocation.
                    checkPlaceMoved(values[1]);
                }
            }
        });
    }

    private void checkPlaceMoved(String curLocation) {
        // The first comma-separated part is read as longitude and the second as latitude.
        String[] latlngs = StringUtil.splitComma(curLocation);
        if (latlngs != null) {
            final boolean isPlcaeLeft = shouldRemoveCard(Double.valueOf(latlngs[0]), Double.valueOf(latlngs[1]));
            if (isPlcaeLeft) {
                Log.i(TAG, "removeCardReally");
                removeCardReally();
            }
        }
    }

    private boolean shouldRemoveCard(double longitude, double latitude) {
        boolean needStopService = false;
        // Removal happens when the shop is left and the position lies within DIST_THRESHOLD of
        // GeekManager's stored location, or when the enter time is at least five hours old. For
        // example, an entry six hours ago removes the card wherever the device is.
        if (locationService.isShopLeft() && isNearPoint(latitude, longitude)) {
            needStopService = true;
        } else if (isCacheExpired()) {
            needStopService = true;
        }
        Log.i(TAG, "needRemove place card:" + needStopService);
        return needStopService;
    }

    private boolean isCacheExpired() {
        return Math.abs(System.currentTimeMillis() - locationService.getEnterTime()) >= MAX_CACHE_TIME;
    }

    private boolean isNearPoint(double latitude, double longitude) {
        if (locationService != null) {
            final LatLonPoint point = locationService.getLocation();
            // Both positions at 0,0 count as near, and without a location service any position
            // counts as near.
            if(latitude == 0 && longitude == 0 && point.getLatitude() == 0 && point.getLongitude() == 0) {
                return true;
            }
            return !GeoUtils.exceedsDistance(point.getLatitude(), point.getLongitude(),
                    latitude, longitude, DIST_THRESHOLD);
        }
        return true;
    }

    private void removeCardReally() {
        // Requests all values from the reminder manager even when no card is shown.
        ServiceLocator.getReminderManager().requestAllValues(this);
        if (cardId > 0) {
            removeCard(cardId);
            cardId = 0;
        }
    }

    @Override
    protected boolean onCardAction(final String extras, final String cardId, final long actionId, final Intent intent) {
        // Any card action removes the card first, then the menu choice is handled on the io
        // scheduler; the method always returns true.
        removeCardReally();
        handleIgnoreMenu(intent);
        return true;
    }

    private void handleIgnoreMenu(final Intent intent) {
        Observable.just(0).subscribeOn(WorkerScheduler.io).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (locationService == null) {
                    return;
                }
                // Index 1 ignores the scene permanently and index 2 only for today. Any other
                // index except the -1 default still reports the click, with an empty button name.
                final int menuIndex = intent.getIntExtra("EXTRA_MENU_INDEX", -1);
                // Uses the scene of the last shown place, read when this task runs.
                final String place = sceneFlag;
                String button = "";
                switch (menuIndex) {
                    case 1:
                        AssistantLog.debug(TAG, "ignore the place forever:" + place);
                        IgnoredPlacesUtil.addIgnoredPlace(getContext(), place);
                        button = "btn_ignore_scene";
                        break;
                    case 2:
                        AssistantLog.debug(TAG, "ignore the place today:" + place);
                        IgnoredPlacesUtil.addIgnoredPlaceToday(getContext(), place);
                        button = "btn_ignore_scene_today";
                        break;
                    default:
                        break;
                }
                if (menuIndex != -1) {
                    UsageStatics.getInstance().onEventWithProperty("click_card_place_geek",
                            "page_personal_assistant", "button_name", button);
                }
            }
        });
    }

    private void reportPlaceEnter(PlaceCardBean cardBean) {
        // Nothing is reported without a bean or a location service.
        if (cardBean == null || locationService == null) {
            return;
        }

        int geekScanSpendTime = 0;
        // Only the first place after a start reports a scan time, since scanStartTime is reset to
        // 0 here. A duration under one second gives 800 / 1000 = 0 in long division and is
        // reported as -1, the same as a missing start.
        if (scanStartTime > 0) {
            final long scanEndTime = SystemClock.elapsedRealtime();
            geekScanSpendTime = (int) Math.ceil((scanEndTime - scanStartTime) / 1000);
            scanStartTime = 0;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("geek_shop_name", cardBean.shopName);
        // The city parameter is filled from GeekManager's scene id.
        params.put("geek_shop_city", locationService.getSceneId());
        params.put("geek_shop_category_name", cardBean.categoryName);
        params.put("geek_scan_spend_time", String.valueOf(geekScanSpendTime > 0 ? geekScanSpendTime : -1));
        UsageStatics.getInstance().onEventWithParams("event_geek_enter_shop", "page_personal_assistant", params);
    }
}
