/*
 * Shows one weather card combining current weather with a multi-day forecast. Current weather is
 * read from a bound external weather service when possible, otherwise fetched over the network by
 * coordinates from a stored location array; the forecast is fetched over the network. Both are
 * kept in fields and saved as raw strings in weatherSetting, and each new result rebuilds the view
 * and adds or updates the card tracked by cardId. onCreate queues receiver registration, a card
 * built from storage and a first update; service connection, onStart, a true switch value,
 * location values and package changes trigger later updates, and a fold broadcast toggles the
 * collapsed state. Both parts count as fresh for 30 minutes.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.StringUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.WeatherBean;
import com.meizu.flyme.weather.common.IWeatherInformationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class WeatherCardProvider extends CardProvider implements LocalDataManager.ValueCallback2 {
    /**
     * Replaced by service data only when empty or still fresh, and by any non-null network result.
     */
    private WeatherBean currentWeather;
    private WeekWeatherCache weekCache = new WeekWeatherCache();
    /**
     * Set when an update finishes while the cache is stale; needsRefresh compares against it.
     */
    private long lastUpdateTime;
    /**
     * First three location entries joined, from the last updateLocation; empty when no usable
     * array was found.
     */
    private String locationKey;
    /**
     * Keep their previous values when a new array lacks coordinates; 0,0 is treated as no
     * location.
     */
    private double latitude;
    private double longitude;
    private long lastFoldTime;
    /**
     * Non-null from onServiceConnected until disconnection or onRefresh; null makes the next
     * update try to bind.
     */
    private IWeatherInformationService weatherService = null;
    private String cityName;
    /**
     * True from onStart until onRefresh; onValues ignores location values while false.
     */
    private boolean inPage;
    private int cardId;
    /**
     * Set only in onCreate, so onStart skips its refresh within 5 s of creation, when initCard has
     * already requested one.
     */
    private long lastResumeTime;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("WeatherCardProvider", "onServiceDisconnected " + name);
            weatherService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("WeatherCardProvider", "onServiceConnected " + name + ", " + service);
            weatherService = IWeatherInformationService.Stub.asInterface(service);
            if (weatherService != null) {
                // When binding succeeds, updateWeatherAsync returns no view and leaves the actual
                // read to this callback.
                requestWeatherUpdate();
            }
        }
    };
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            switch (action) {
                case "android.intent.action.PACKAGE_ADDED":
                case  "android.intent.action.PACKAGE_REMOVED":
                    // Both actions fall through to the same non-forced update, which binds again
                    // if the service is gone.
                    onPackageChanged();
                    break;
                case "WeatherCard.ACTION_FOLD":
                    onFoldToggled();
                    break;
            }
        }
    };
    private SwitchManager.BoolCallback connectionListener = new SwitchManager.BoolCallback() {
        @Override
        public void onBoolChanged(boolean value) {
            // Only a true value triggers an update; false is ignored.
            if (value) {
                requestWeatherUpdate();
            }
        }
    };

    @Override
    public void onCreate(Context ctx) {
        lastResumeTime = System.currentTimeMillis();
        initCard();
    }

    @Override
    protected void onStart() {
        inPage = true;
        // The switch listener is added on each start and removed in onRefresh and unregisterAll.
        if ((Math.abs(System.currentTimeMillis() - lastResumeTime) > 5000L) && needsRefresh()) {
            requestWeatherUpdate();
        }
        ServiceLocator.getBookingManager().addSwitchListener(connectionListener);
    }

    @Override
    public void onDestroy() {
        Observable.just(Integer.valueOf(0))
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        unregisterAll();
                    }
                });
    }

    private void initCard() {
        Observable.just(Integer.valueOf(0)).observeOn(WorkerScheduler.single).subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {

                        // Order matters: registration first, then a card from stored data so
                        // something shows, then the live update.
                        registerReceivers();
                        buildCard();
                        requestWeatherUpdate();
                    }
                });
    }

    private boolean bindWeatherService(Context context) {
        // The implicit action is turned into an explicit intent by resolveServiceIntent; binding
        // is tried only if the weather app is installed, and any exception is logged and reported
        // as false.
        Intent intent = new Intent("com.meizu.flyme.weather.common.IWeatherInformationService");
        boolean success = false;
        try {
            if (AppUtil.isAppExist(context, "com.meizu.flyme.weather")) {
                success = context.bindService(resolveServiceIntent(context, intent), this.serviceConnection, 161);
            }
        } catch (Exception e) {
            Log.w("WeatherCardProvider", "bindService error", e);
        }
        Log.i("WeatherCardProvider", "WeatherCardProvider bindService success = " + success);
        return success;
    }

    private void buildCard() {
        // Storage is read only when nothing is held in memory; the view may be built with null
        // weather or a null list.
        if (currentWeather == null) {
            currentWeather = loadRecentWeatherCache();
        }
        if (weekCache.weekWeathers == null) {
            weekCache.weekWeathers = loadWeekWeatherCache();
        }
        final RemoteViews views = WeatherCard.buildWeatherView(getContext(),
                                                                currentWeather,
                                                                weekCache.weekWeathers,
                isFolded());
        // The view is built on the calling thread; only the add or update runs on the cards
        // scheduler.
        Observable.just(Integer.valueOf(0))
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        addOrUpdateCard(views);
                    }
                });
    }

    private void registerReceivers() {
        // Registers this provider for onValues calls; unregisterAll releases it with
        // requestAllValues.
        ServiceLocator.getReminderManager().requestValues(this);
        IntentFilter intentFilter = new IntentFilter("WeatherCard.ACTION_FOLD");
        getContext().registerReceiver(this.receiver, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        // Matches add and remove events for the weather app package only, with 0 meaning a literal
        // match.
        intentFilter.addDataSchemeSpecificPart("com.meizu.flyme.weather", 0);
        getContext().registerReceiver(this.receiver, intentFilter);
    }

    private void unregisterAll() {
        ServiceLocator.getBookingManager().removeSwitchListener(connectionListener);
        ServiceLocator.getReminderManager().requestAllValues(this);
        getContext().unregisterReceiver(this.receiver);
    }

    private boolean needsRefresh() {
        // True when the last update was over 60 s ago, on another day, or when either part is
        // stale and a network is available; with lastUpdateTime still 0 the first clause already
        // holds.
        return (Math.abs(System.currentTimeMillis() - this.lastUpdateTime) > 60000L) ||
                (!DateUtil.isToday(this.lastUpdateTime)) ||
                ((!isCacheValid()) && (NetworkUtils.isNetworkAvailable(getContext())));
    }

    @Override
    protected void onRefresh() {
        // Leaving the page unbinds the service and stops the switch listener; weatherService is
        // nulled even if unbind throws, so the next update binds again.
        inPage = false;
        if (this.weatherService != null) {
            try {
                getContext().unbindService(this.serviceConnection);
            } catch (Exception exception) {
                Log.w("WeatherCardProvider", "unbindService error", exception);
            } finally {
                this.weatherService = null;
            }
        }
        ServiceLocator.getBookingManager().removeSwitchListener(connectionListener);
    }

    private void requestWeatherUpdate() {
        updateWeatherAsync(true);
    }

    /**
     * Reads on the io scheduler and finishes on the cards scheduler. refresh is passed to
     * updateLocation, where true forces the network fetch even when the address is unchanged.
     */
    private void updateWeatherAsync(final boolean refresh) {
        Observable.just(this)
                .map(new Func1<WeatherCardProvider, RemoteViews>() {
                    @Override
                    public RemoteViews call(WeatherCardProvider weatherCardProvider) {
                        if (weatherService == null) {
                            boolean success = bindWeatherService(WeatherCardProvider.this.getContext());
                            Log.i("WeatherCardProvider", "mIbinder is null, init weather sdk success = " +
                                    success);
                            // the weather is read once the service connection is established
                            if (success) return null;
                        }
                        Log.d("WeatherCardProvider", "updateWeatherAsync call, mIbinder = " + weatherService);
                        if (weatherService != null) {
                            try {
                                final String weather = weatherService.getPositioningCityWeatherInfo();
                                if (!TextUtils.isEmpty(weather)) {
                                    Log.d("WeatherCardProvider",
                                            "updateWeatherAsync call getPositioningCityWeatherInfo success");
                                    WeatherBean bean = WeatherBean.fromRecent(weather);

                                    // Data from the service replaces held weather when nothing is
                                    // held or when it is itself within 30 minutes.
                                    if (currentWeather == null ||
                                            isWeatherAvailable(bean)) {
                                        Log.d("WeatherCardProvider", "updateWeatherAsync call available");
                                        currentWeather = bean;
                                    }
                                    // The raw string is stored even when it was not accepted into
                                    // currentWeather.
                                    saveRecentWeather(weather);
                                }
                            } catch (Exception exception) {
                                Log.w("WeatherCardProvider", "error: ", exception);
                            }
                        }
                        // A view is built from current state even if the service read failed.
                        return WeatherCard.buildWeatherView(getContext(),
                                currentWeather,
                                weekCache.weekWeathers,
                                isFolded());
                    }
                })
                .filter(new Func1<RemoteViews, Boolean>() {
                    @Override
                    public Boolean call(RemoteViews rw) {
                        return rw != null;
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.cards)
                .subscribe(
                        new Action1<RemoteViews>() {
                            @Override
                            public void call(RemoteViews views) {
                                // The network path runs only when current weather or forecast is
                                // stale, which also stamps lastUpdateTime.
                                if (!isCacheValid()) {
                                    WeatherCardProvider.this.lastUpdateTime = System.currentTimeMillis();
                                    updateLocation(refresh);
                                }
                                if (views != null) {
                                    WeatherCardProvider.this.addOrUpdateCard(views);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.w("WeatherCardProvider", "error:" + throwable.getMessage());
                            }
                        }
                );
    }

    private void updateLocation(boolean refresh) {
        // Asks for a location array with an argument of 21 600 000 ms, which is 6 hours.
        String[] addresses = ServiceLocator.getReminderManager().getStringArrayByTime(21600000L);

        AssistantLog.debug("WeatherCardProvider", "lastLocationInfo:" + Arrays.toString(addresses));
        String latestWeatherKey = "";
        boolean isAddressChanged = true;
        try {
            // Needs at least seven entries; entry 4 is "latitude,longitude", e.g. "30.5,114.3"
            // gives 30.5 and 114.3. A parse failure is logged, keeps the old coordinates and keeps
            // the key already built.
            if ((addresses != null) && (addresses.length >= 7)) {
                latestWeatherKey = addresses[0] + addresses[1] + addresses[2];
                String[] coord = StringUtil.splitComma(addresses[4]);
                if (coord != null) {
                    latitude = Double.valueOf(coord[0]);
                    longitude = Double.valueOf(coord[1]);
                }
            }
        } catch (Exception e) {
            Log.w("WeatherCardProvider", "locateCurrentCity exception " + e.getMessage());
        }
        // The first call always counts as changed because locationKey starts empty.
        isAddressChanged = !(TextUtils.equals(locationKey, latestWeatherKey)) || (TextUtils.isEmpty(locationKey));
        locationKey = latestWeatherKey;
        Log.d("WeatherCardProvider", "isAddressChanged:" + isAddressChanged + ",forceUpdate:" + refresh);

        // No array, or both coordinates zero, resets the reminder manager and sends no request; a
        // single zero coordinate skips both branches.
        if ((addresses == null) || ((latitude == 0.0D) && (longitude == 0.0D))) {
            ServiceLocator.getReminderManager().reset();
        } else if (((isAddressChanged) || (refresh)) &&
                (latitude != 0.0D) &&
                (longitude != 0.0D)) {
            // Current weather is fetched over the network only when the weather app is missing,
            // the service is unbound, or held weather is stale; the forecast is fetched whenever
            // this branch runs.
            if ((!AppUtil.isAppExist(getContext(), "com.meizu.flyme.weather")) || (weatherService == null) || (!isWeatherAvailable(currentWeather))) {
                updateRecentWeather();
            }
            updateWeekWeather();
        }
    }

    private boolean isCacheValid() {
        return (isWeatherAvailable(currentWeather)) && (weekCache.isAvailable());
    }

    private void updateRecentWeather() {
        RequestManager2.getInstance(getContext()).getCityWeatherByLbs(WorkerScheduler.cards, longitude, latitude, System.currentTimeMillis(), new ResponseCallback<String>() {
            @Override
            public void onSuccess(int method, String json) {
                Log.d("WeatherCardProvider", "updateRecentWeatherAsync onSuccess");
                WeatherBean bean = WeatherBean.fromRecent(json);
                if (bean != null) {
                    currentWeather = bean;
                    // Stamping the server time makes isWeatherAvailable treat this result as fresh
                    // for the next 30 minutes.
                    currentWeather.server_update_time = System.currentTimeMillis();

                    saveRecentWeather(json);
                    addOrUpdateCard(WeatherCard.buildWeatherView(getContext(),
                            currentWeather,
                            weekCache.weekWeathers,
                            WeatherCardProvider.this.isFolded()));
                }
            }

            @Override
            public void onError(int method, Exception error) {
                Log.w("WeatherCardProvider", "updateWeekWeatherAsync onFailed", error);
            }
        });
    }

    private void updateWeekWeather() {
        RequestManager2.getInstance(getContext()).getFutureDaysWeather(WorkerScheduler.cards, longitude, latitude, System.currentTimeMillis(), new ResponseCallback<String>() {
            @Override
            public void onSuccess(int method, String json) {
                Log.d("WeatherCardProvider", "updateWeekWeatherAsync onSuccess");
                List<WeatherBean> weekWeather = WeatherCardProvider.this.parseWeekWeather(json);

                // A malformed response gives null and keeps the old forecast; an empty array gives
                // an empty list, which is accepted.
                if (weekWeather != null) {
                    weekCache.weekWeathers = weekWeather;
                    weekCache.updateTime = System.currentTimeMillis();

                    saveWeekWeather(json);
                    addOrUpdateCard(WeatherCard.buildWeatherView(getContext(), currentWeather, weekCache.weekWeathers, WeatherCardProvider.this.isFolded()));
                }
            }

            @Override
            public void onError(int method, Exception error) {
                Log.w("WeatherCardProvider", "updateWeekWeatherAsync onFailed", error);
            }
        });
    }

    private List<WeatherBean> parseWeekWeather(String data) {
        // Any element that fails to parse discards the whole list.
        List<WeatherBean> weathers = new ArrayList();
        try {
            JSONArray dayArray = new JSONArray(data);
            int dayCount = dayArray.length();
            for (int i = 0; i < dayCount; i++) {
                weathers.add(WeatherBean.fromWeek(dayArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            weathers = null;
            Log.w("WeatherCardProvider", "", e);
        }
        return weathers;
    }

    private void addOrUpdateCard(RemoteViews views) {
        Log.d("WeatherCardProvider", "updateCard " + this.cardId + ", " + views);
        if (cardId <= 0) {
            cardId = addCard(views, 0, 0);
        } else {
            updateCard(cardId, views);
        }
    }

    /**
     * Returns a copy of the intent with an explicit component only when exactly one service
     * matches; no match or several matches give null.
     */
    public static Intent resolveServiceIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent, 0);
        if ((resolveInfos != null) && (resolveInfos.size() == 1)) {
            ResolveInfo serviceInfo = resolveInfos.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;

            ComponentName component = new ComponentName(packageName, className);

            Intent explicitIntent = new Intent(implicitIntent);

            explicitIntent.setComponent(component);

            return explicitIntent;
        }

        return null;
    }

    private static final class WeekWeatherCache {
        List<WeatherBean> weekWeathers;
        long updateTime;

        boolean isAvailable() {
            Log.d("WeatherCardProvider", "WeekWeather isAvailable " + StringUtil.formatDateTime(this.updateTime));
            // Fresh for 1 800 000 ms (30 minutes) after updateTime; since updateTime starts at 0,
            // a forecast loaded from storage counts as stale until a network result arrives.
            return Math.abs(System.currentTimeMillis() - this.updateTime) < 1800000L;
        }
    }

    @Override
    public void onValues(String[] values) {
        AssistantLog.debug("WeatherCardProvider", "onLocationChanged: " + Arrays.toString(values));
        // Requires at least four values; values[2] split on commas must give at least seven parts,
        // and part 5 is the city name. Any successful split triggers an update, forced only when
        // the city changed; the first city seen counts as changed because cityName starts null.
        if (!inPage) {
            Log.i("WeatherCardProvider", "not in page");
            return;
        }
        boolean isCityChanged = false;
        String[] cityWeatherCities = null;
        try {
            if ((values != null) && (values.length >= 4)) {
                cityWeatherCities = values[2].split(",");
                if ((cityWeatherCities != null) && (cityWeatherCities.length >= 7)) {
                    String newCityName = cityWeatherCities[5];
                    isCityChanged = !TextUtils.equals(newCityName, cityName);
                    cityName = newCityName;
                }
            }
        } catch (Exception e) {
            Log.w("WeatherCardProvider", "onLocationChanged:" + e.getMessage());
        }
        if (cityWeatherCities != null) {
            updateWeatherAsync(isCityChanged);
        }
    }

    private WeatherBean loadRecentWeatherCache() {
        String value = ServiceLocator.getDataService().weatherSetting.getLatestWeather();
        // A null or empty stored value yields null.
        return (!TextUtils.isEmpty(value)) ? WeatherBean.fromRecent(value) : null;
    }

    private void saveRecentWeather(String weather) {
        ServiceLocator.getDataService().weatherSetting.saveLatestWeather(weather);
    }

    private List<WeatherBean> loadWeekWeatherCache() {
        String value = ServiceLocator.getDataService().weatherSetting.getWeatherDays();
        // Only null is skipped here; an empty string reaches parseWeekWeather, where parsing fails
        // and null is returned.
        return (value != null) ? parseWeekWeather(value) : null;
    }

    private void saveWeekWeather(String weather) {
        ServiceLocator.getDataService().weatherSetting.saveWeatherDays(weather);
    }

    private boolean isFolded() {
        return ServiceLocator.getDataService().cardFoldSetting.isWeatherFolded();
    }

    private void saveFoldState(boolean folded) {
        ServiceLocator.getDataService().cardFoldSetting.setFolded("key_weather_fold", folded);
    }

    private boolean isWeatherAvailable(WeatherBean bean) {
        // Fresh when either timestamp is within 30 minutes. Example: server update 40 minutes ago
        // but local update 10 minutes ago still counts as available.
        boolean available = (bean != null) && ((Math.abs(System.currentTimeMillis() - bean.local_update_time) <= 1800000L) || (Math.abs(System.currentTimeMillis() - bean.server_update_time) <= 1800000L));
        Log.d("WeatherCardProvider", "isWeatherInfoAvailable " + available);
        return available;
    }

    private void onPackageChanged() {
        // A non-forced update, so a network fetch still needs a changed address or stale data.
        updateWeatherAsync(false);
    }

    private void onFoldToggled() {
        long time = System.currentTimeMillis();
        // ignore toggles that arrive within 300 ms of the previous one
        if (Math.abs(time - lastFoldTime) >= 300) {
            lastFoldTime = time;
            Observable.just(Integer.valueOf(0))
                    .map(new Func1<Integer, RemoteViews>() {
                        @Override
                        public RemoteViews call(Integer integer) {
                            // The stored flag is read, its negation is saved, and the collapsed
                            // view is built for that new state; the animated update then runs on
                            // the cards scheduler.
                            boolean expand = ServiceLocator.getDataService().cardFoldSetting.isWeatherFolded();
                            saveFoldState(!expand);
                            return WeatherCard.buildCollapsedView(getContext(), !expand);
                        }
                    })
                    .subscribeOn(WorkerScheduler.single)
                    .observeOn(WorkerScheduler.cards)
                    .subscribe(new Action1<RemoteViews>() {
                        @Override
                        public void call(RemoteViews rw) {
                            updateCardAnimated(cardId, rw);
                        }
                    });
        }
    }

}
