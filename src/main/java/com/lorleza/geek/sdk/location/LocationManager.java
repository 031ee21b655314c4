/*
 * Gets one location fix within a deadline and reports it to FenceManager2's two listeners.
 * requestLocation sets locating, arms a timeout on the main looper and asks for a single update
 * from the network provider if enabled, otherwise GPS. Whichever comes first, fix or timeout,
 * calls finish, which stops everything and notifies. The locating flag makes finish notify at most
 * once per request.
 */
package com.lorleza.geek.sdk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lorleza.geek.sdk.scene.FenceManager2;
import com.lorleza.geek.sdk.scene.GeekCore;

/**
 * 围栏识别用的单次定位：在限定时间内取一次位置，结果交给围栏管理器的监听。
 */
public final class LocationManager {
    private static volatile LocationManager instance;
    /**
     * Set by requestLocation and cleared by stop. finish checks it, so a fix arriving after the
     * timeout, or a timeout after the fix, is ignored.
     */
    public volatile boolean locating;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private android.location.LocationManager system;

    private final android.location.LocationListener systemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            finish(location);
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
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    /** 定位结果的监听 */
    public abstract static class LocationListener {
        public abstract void onLocationFailed();

        public abstract void onLocationReceived(Location location);
    }

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(double timeoutMillis) {
        Context context = GeekCore.getInstance().context;
        if (context == null) {
            // finish notifies here only if an earlier request is still running; otherwise locating
            // is false and no listener hears of this failure.
            finish(null);
            return;
        }
        locating = true;
        // Removing first makes a repeated call restart the deadline instead of leaving two
        // timeouts pending. The cast truncates, so 1500.9 becomes 1500 ms.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, (long) timeoutMillis);
        try {
            system = (android.location.LocationManager) context.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            String provider = system.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
                    ? android.location.LocationManager.NETWORK_PROVIDER
                    : android.location.LocationManager.GPS_PROVIDER;
            system.requestSingleUpdate(provider, systemListener, Looper.getMainLooper());
        } catch (Exception e) {
            // Any failure, such as a SecurityException without location permission, reports
            // failure at once, since locating is already true.
            finish(null);
        }
    }

    public void stop() {
        locating = false;
        handler.removeCallbacks(timeout);
        if (system != null) {
            system.removeUpdates(systemListener);
        }
    }

    private void finish(Location location) {
        if (!locating) {
            return;
        }
        stop();
        FenceManager2 fenceManager = FenceManager2.getInstance();
        // Listeners are read at notification time and a null slot is skipped; each non-null one
        // gets either the location or a failure.
        LocationListener[] listeners = {fenceManager.locationListener, fenceManager.secondaryListener};
        for (LocationListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            if (location != null) {
                listener.onLocationReceived(location);
            } else {
                listener.onLocationFailed();
            }
        }
    }
}
