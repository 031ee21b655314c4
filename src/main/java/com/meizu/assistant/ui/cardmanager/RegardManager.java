/*
 * Manages the two regard (greeting) cards in the head card, a sleep card and a weather card. It
 * forwards their updates and removals to whichever head-card listener is set. start creates the
 * cards, registers for sleep, removal-alarm and 26-hour broadcasts, and pulls the server greeting
 * config. The broadcast handlers and the network callbacks run on WorkerScheduler.single. The
 * greeting config is re-requested at most once per 24 hours, and weather regard data is reused
 * from RegardCache for 30 minutes.
 */
package com.meizu.assistant.ui.cardmanager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.RegardCache;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.RegardBean;
import com.meizu.assistant.service.module.WeatherRegardBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.card.HeadCardProvider;
import com.meizu.assistant.ui.wallpaper.regard.BaseRegard;
import com.meizu.assistant.ui.wallpaper.regard.SleepRegard;
import com.meizu.assistant.ui.wallpaper.regard.WeatherRegard;

import rx.Observable;
import rx.functions.Action1;

public class RegardManager {
    private final static String TAG = "RegardManager";
    /**
     * The first caller's Context is kept for the life of the singleton; contexts passed to later
     * calls are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static RegardManager sInstance;
    private Context context;
    private BaseRegard locationCard;
    private WeatherRegard weatherCard;
    private HeadCardProvider.RegardListener headCardListener;
    private RegardCache regardCache;
    /**
     * Passes card events to the head card. onRemoved ignores the card type and asks for a full
     * refresh. Events are dropped while no head listener is set.
     */
    private final RegardListener cardListener = new RegardListener() {
        @Override
        public void onDataUpdated(RegardBean data) {
            if (headCardListener != null) {
                headCardListener.onRegardChanged(data);
            }
        }

        @Override
        public void onRemoved(int cardType) {
            if (headCardListener != null) {
                headCardListener.onRefresh();
            }
        }
    };

    public static RegardManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RegardManager();
            sInstance.init(context);
        }
        return sInstance;
    }

    private void init(Context context) {
        this.context = context;
        this.regardCache = ServiceLocator.getDataService().regardCache;
    }

    /**
     * start must run before updateLocation, hasData, getData, clearCard or refreshWeatherCard,
     * because the cards only exist after createCards. Calling start again builds new card objects
     * and registers the receiver again.
     */
    public void start() {
        createCards();
        registerReceivers(context);
        pullServerRegardConfig();
    }

    /**
     * Unregisters from both the system and the local broadcast manager, so it expects start to
     * have registered first.
     */
    public void stop() {
        unregisterReceivers(context);
    }

    private void createCards() {
        locationCard = new SleepRegard(context, cardListener);
        weatherCard = new WeatherRegard(context, cardListener);
    }

    public void setHeadCardListener(HeadCardProvider.RegardListener listener) {
        headCardListener = listener;
    }

    public void clearHeadCardListener() {
        headCardListener = null;
    }

    /**
     * One receiver object listens on two channels: system broadcasts for sleep and removal alarms,
     * and in-process local broadcasts for the 26-hour tick.
     */
    private void registerReceivers(Context context) {
        IntentFilter sleepFilter = new IntentFilter("com.meizu.alphame.engine.sleep");
        sleepFilter.addAction("com.meizu.assistant.action.ALARM_REMOVE_REGARD_CARD");
        context.registerReceiver(actionReceiver, sleepFilter);

        IntentFilter hour26Filter = new IntentFilter("com.meizu.assistant.action.HOUR26_ELAPSED");
        LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, hour26Filter);
    }

    private void unregisterReceivers(Context context) {
        context.unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
    }

    public void updateLocation() {
        float[] location = ServiceLocator.getReminderManager().getFloatArray();
        // Only a two-element array is accepted; null or any other length leaves both cards' time
        // ranges unchanged.
        if(location != null && location.length == 2) {
            weatherCard.setTimeRange(location);
            locationCard.setTimeRange(location);
        }
    }

    public void refreshWeatherCard() {
        weatherCard.requestShow();
    }

    /**
     * Type 1 maps to the sleep card and type 2 to the weather card; any other type returns false.
     */
    public boolean hasData(int cardType) {
        boolean shouldShoe = false;
        switch (cardType) {
            case 1:
                shouldShoe = locationCard.shouldShow();
                break;
            case 2:
                shouldShoe = weatherCard.shouldShow();
                break;
        }
        return shouldShoe;
    }

    public RegardBean getData(int cardType) {
        switch (cardType) {
            case 1:
                return locationCard.buildRegardData();
            case 2:
                return weatherCard.buildRegardData();
        }
        // An unknown card type gets an empty RegardBean rather than null.
        return new RegardBean();
    }

    /**
     * Counts a showing of the card; unknown types are ignored.
     */
    public void clearCard(int cardType) {
        switch (cardType) {
            case 1:
                locationCard.increaseShowTimes();
                break;
            case 2:
                weatherCard.increaseShowTimes();
        }
    }

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            AssistantLog.debug(TAG, "onReceive, action: " + intent.getAction());
            switch (intent.getAction()) {
                case "com.meizu.alphame.engine.sleep":
                    handleSleep();
                    break;
                case "com.meizu.assistant.action.ALARM_REMOVE_REGARD_CARD":
                    handleRemoveCardAlarm(intent);
                    break;
                // Reaching this case only starts a config pull, which still skips itself inside
                // the 24-hour window.
                case "com.meizu.assistant.action.HOUR26_ELAPSED":
                    pullServerRegardConfig();
                default:
                    break;
            }
        }
    };

    /**
     * Removal runs on the single worker thread, so it does not overlap with the other handlers
     * that use it. Errors are only printed.
     */
    private void handleSleep() {
        Observable.just(0)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public  void call(Integer rawData) {
                        if (locationCard != null && locationCard.isVisible()) {
                            locationCard.remove();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public  void call(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void handleRemoveCardAlarm(final Intent intent) {
        Observable.just(0)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer rawData) {
                        // A missing type extra reads as -1 and removes nothing.
                        switch (intent.getIntExtra("extra_regard_type", -1)) {
                            case 1:
                                if (locationCard != null && locationCard.isVisible()) {
                                    locationCard.remove();
                                }
                                break;
                            case 2:
                                if (weatherCard != null && weatherCard.isVisible()) {
                                    weatherCard.remove();
                                }
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void pullServerRegardConfig() {
        // 距上次请求不足24小时则不再请求
        long requestTime = regardCache.getGreetingConfigRequestTime();
        // The window is 86,400,000 ms. A last request 23 hours ago gives about 82,800,000, which
        // is less, so no request is made. Math.abs also blocks a stored time that lies in the
        // future by less than a day.
        if (Math.abs(System.currentTimeMillis() - requestTime) < 24*60*60*1000) {
            return;
        }
        boolean enable = ServiceLocator.getDataService().funSwitchSetting.isGreetingEnabled();
        if (!enable) {
            return;
        }
        Log.d(TAG, "pullServerRegardConfigAsync");
        RequestManager2.getInstance(context)
                .getHumanisticCareAll(WorkerScheduler.single, TAG, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(int id, String rawData) {
                        AssistantLog.debug(TAG, "regard data : " + rawData);
                        // The timestamp is saved only on success, so a failed pull is retried at
                        // the next start or 26-hour broadcast.
                        regardCache.setGreetingConfigRequestTime(System.currentTimeMillis());
                        regardCache.saveRegardConfig(rawData);
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        Log.e(TAG, "error : " + e.getMessage());
                    }
                });
    }

    public void loadWeatherRegard(final String districtId) {
        // The timestamp is taken before the request, so cache age is measured from when loading
        // began. The cache is used only if it is non-null and under 1,800,000 ms (30 minutes) old.
        final long requestTime = System.currentTimeMillis();
        WeatherRegardBean data = regardCache.getWeatherRegard();
        if (data != null && Math.abs(regardCache.getWeatherRequestTime() - requestTime) < 30*60*1000) {
            AssistantLog.debug(TAG, "use weather cache" + data);
            if (weatherCard != null) {
                weatherCard.onWeatherLoaded(data);
            }
            return;
        }
        RequestManager2.getInstance(context)
                .getWeatherRegard(WorkerScheduler.single, TAG, districtId,new ResponseCallback<WeatherRegardBean>() {
                    @Override
                    public void onSuccess(int id, WeatherRegardBean weatherData) {
                        AssistantLog.debug(TAG, "onSuccess, data = " + weatherData);
                        // A null result updates neither the cache nor the card.
                        if (weatherData != null) {
                            regardCache.saveWeatherRegard(weatherData);
                            regardCache.setWeatherRequestTime(requestTime);
                            if (weatherCard != null) {
                                weatherCard.onWeatherLoaded(weatherData);
                            }
                        }
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        Log.e(TAG, "error : " + e.getMessage());
                    }
                });
    }

    /**
     * Callback from the regard cards to this manager: onRemoved receives the removed card's type,
     * and onDataUpdated receives its new data.
     */
    public interface RegardListener {

        void onRemoved(int cardType);

        void onDataUpdated(RegardBean data);

    }
}
