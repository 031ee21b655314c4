/*
 * Supplies the device location through a lazily created singleton that uses the Android
 * LocationManager and a main-looper Handler. requestLocation answers at once with a last-known fix
 * under thirty minutes old. Otherwise it stores the callback under a key and starts a
 * ProviderSession on the network and, when it is enabled, the GPS provider. A waiting callback is
 * answered when every provider in the session has reported once or when a one-second timer fires,
 * whichever comes first, and the session removes its listeners after five seconds. fetchLocation
 * starts a network-only session with no callback, which only refreshes lastLocation.
 */
package com.meizu.flyme.quickcardsdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.internal.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile LocationHelper instance;

    private Handler handler;
    private LocationManager locationManager;
    /**
     * The most recently started session. Every LocationUpdateListener reports to this field, even
     * a listener registered by an older session.
     */
    private ProviderSession providerSession;
    /**
     * The best fix seen so far. The timer and the session read it when they answer callbacks.
     */
    private Location lastLocation;
    /**
     * Callbacks waiting for a fix, keyed by the caller's key. A second request with the same key
     * replaces the earlier callback.
     */
    private HashMap<String, LocationCallback> pendingCallbacks;

    private LocationHelper() {
        locationManager = (LocationManager)
                QuickCardManager.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
        // Session work and both timers run on the main thread through this handler.
        handler = new Handler(QuickCardManager.getInstance().getContext().getMainLooper());
        pendingCallbacks = new HashMap<>();
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    public void fetchLocation() {
        // With gps false the session can hold only the network provider, and only while the
        // network is available.
        startUpdates(false, null, false);
    }

    private void startUpdates(boolean gps, String key, boolean callback) {
        List<String> providers = getAvailableProviders(gps);
        if (providers.isEmpty()) {
            // With no provider, the waiting callback gets an error at once instead of waiting for
            // the timers.
            if (callback && pendingCallbacks.get(key) != null) {
                pendingCallbacks.get(key).onLocationError("location providers are unavailable");
                pendingCallbacks.remove(key);
            }
            Logger.error("LocationHelper", "location providers are unavailable");
            return;
        }
        // Replaces the previous session. The five-second stop below stops this session, even if a
        // newer one has replaced it by then.
        final ProviderSession session = new ProviderSession(providers, key);
        providerSession = session;
        session.start();

        if(callback){
            // answer the pending callback after one second with whatever location is known
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The entry is null here if the session already answered after all providers
                    // reported, so each callback is called at most once.
                    if (pendingCallbacks.get(key) != null) {
                        if (lastLocation != null) {
                            pendingCallbacks.get(key).onLocationReceived(lastLocation);
                        } else {
                            pendingCallbacks.get(key).onLocationError("mLocation is null");
                        }
                        pendingCallbacks.remove(key);
                    }

                }
            }, 1000);
        }

        // stop listening for updates after five seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // stop also removes any callback still pending under this session's key.
                session.stop();
            }
        }, 5000);
    }

    public void requestLocation(String key, LocationCallback callback) {
        Location location = getRecentLocation();
        // The callback is stored before the check so that startUpdates and its timers can find it
        // by key.
        pendingCallbacks.put(key, callback);

        // A recent fix answers synchronously on the caller's thread and starts no providers.
        if (location != null && pendingCallbacks.get(key) != null) {
            pendingCallbacks.get(key).onLocationReceived(location);
            pendingCallbacks.remove(key);
        } else {
            // GPS is included here, unlike in fetchLocation.
            startUpdates(true, key, true);
        }
    }

    /**
     * 获得30分钟内最近的定位
     */
    private Location getRecentLocation() {
        Location gpsLocation = null;
        Location networkLocation = null;

        if (hasLocationPermission()) {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            long time = System.currentTimeMillis();
            long gpsLocationTime = gpsLocation == null ? 0 : gpsLocation.getTime();
            long networkLocationTime = networkLocation == null ? 0 : networkLocation.getTime();

            // The newer fix wins. On a tie, including when both fixes are missing, the GPS value
            // is chosen.
            Location bestLocation = gpsLocationTime < networkLocationTime ? networkLocation : gpsLocation;
            // A fix timestamped at or after the current time is rejected. A fix 10 minutes old
            // gives a diff of 600000 ms, which is under 1800000 ms, so it is returned.
            if (bestLocation != null && time > bestLocation.getTime()) {
                // in millis
                long diff = time - bestLocation.getTime();
                // 30 mins
                if (diff < 1000 * 60 * 30) {
                    return bestLocation;
                }
            }
        }
        return null;
    }

    private List<String> getAvailableProviders(boolean gps) {
        List<String> providers = new ArrayList<>(2);
        // The network provider needs both the provider to be enabled and network connectivity.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && NetworkUtil.isNetworkAvailable()) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (gps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    /**
     * 定位权限检查
     */
    private boolean hasLocationPermission() {
        // Below API 23 runtime permission checks do not apply, so true is returned. From API 23,
        // fine or coarse permission is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.support.v4.content.ContextCompat.checkSelfPermission(QuickCardManager.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    android.support.v4.content.ContextCompat.checkSelfPermission(QuickCardManager.getInstance().getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    private class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Starts from the best recent last-known fix, then decides whether the incoming fix
            // replaces it.
            lastLocation = getRecentLocation();
            if (location != null) {
                if (lastLocation == null) {
                    lastLocation = location;
                } else {
                    long timeDelta = location.getTime() - lastLocation.getTime();
                    boolean significantlyNewer = timeDelta > 5 /*mins*/ * 60 * 1000;
                    // The new fix wins if it comes from GPS, if the current fix came from the
                    // network, or if it is more than five minutes newer. A network fix arriving
                    // while a one-minute-old GPS fix is current is ignored.
                    if (TextUtils.equals(location.getProvider(), LocationManager.GPS_PROVIDER)
                            || TextUtils.equals(lastLocation.getProvider(), LocationManager.NETWORK_PROVIDER)
                            || significantlyNewer) {
                        lastLocation = location;
                    }
                }
                providerSession.onProviderUpdated(location.getProvider());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * One round of updates. Each provider gets its own listener so it can be removed after that
     * provider's first fix.
     */
    private class ProviderSession {
        private List<String> providers;
        private final HashMap<String, LocationListener> listeners = new HashMap<>();
        private String key;

        ProviderSession(List<String> providers, String key) {
            this.providers = providers;
            this.key = key;
        }

        public void start() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (String provider : providers) {
                        LocationListener listener = new LocationUpdateListener();
                        // The listener is recorded even without permission. In that case no update
                        // arrives for that provider, so the session ends only through the timers.
                        listeners.put(provider, listener);
                        if (hasLocationPermission()) {
                            // Requests updates every 500 ms with no minimum distance, until the
                            // first fix or stop removes the listener.
                            locationManager.requestLocationUpdates(provider, 500, 0f, listener);
                        }
                    }
                }
            });
        }

        public void stop() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (LocationListener listener : listeners.values()) {
                        locationManager.removeUpdates(listener);
                    }
                    listeners.clear();
                    pendingCallbacks.remove(key);
                }
            });
        }

        public void onProviderUpdated(String provider) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removing the listener after its first fix means each provider reports once.
                    // When the last one has reported, the waiting callback gets lastLocation or an
                    // error.
                    LocationListener listener = listeners.get(provider);
                    if (listener != null) {
                        locationManager.removeUpdates(listener);
                        listeners.remove(provider);
                    }
                    if (listeners.isEmpty() && pendingCallbacks.get(key) != null) {
                        if (lastLocation != null) {
                            pendingCallbacks.get(key).onLocationReceived(lastLocation);
                        } else {
                            pendingCallbacks.get(key).onLocationError("mLocation is null");
                        }
                        pendingCallbacks.remove(key);
                    }
                }
            });
        }
    }

    /**
     * Receives either a location or an error reason. LocationHelper removes the callback after a
     * call, so each registration gets at most one call.
     */
    public interface LocationCallback {
        void onLocationReceived(Location location);

        void onLocationError(String reason);
    }
}
