/*
 * Supplies the device position to registered TaskCallbacks. requestLocation builds a provider
 * list: network first, then GPS when checkGps is set. Unless force is set, it uses the first
 * last-known fix from an enabled provider; otherwise it asks the first enabled provider for one
 * update. onLocated stores latitude, longitude and the receipt time, then calls every callback
 * with null, so callbacks must read this singleton's fields.
 */
package com.lorleza.geek.sdk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lorleza.geek.sdk.event.TaskCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备位置：取最近一次已知位置，没有时请求一次定位，结果通知登记的回调。
 */
public final class LocationProvider {
    private static volatile LocationProvider instance;
    public List<TaskCallback> callbacks = new ArrayList<>();
    public double latitude;
    public double longitude;
    /**
     * Stays 0 until the first fix, and getLocationData treats 0 as no position. It records when
     * the fix was received here, not the fix's own time.
     */
    public long locationTime;
    public String city;
    public String cityCode;
    private LocationManager manager;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocated(location);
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

    private LocationProvider() {
    }

    public static LocationProvider getInstance() {
        if (instance == null) {
            synchronized (LocationProvider.class) {
                if (instance == null) {
                    instance = new LocationProvider();
                }
            }
        }
        return instance;
    }

    /** 请求位置；checkGps 时也用 GPS */
    @SuppressLint("MissingPermission")
    public void requestLocation(Context context, boolean checkGps, boolean force) {
        if (context == null) {
            return;
        }
        try {
            manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            List<String> providers = new ArrayList<>();
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (checkGps) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (!force) {
                for (String provider : providers) {
                    // A disabled provider is skipped rather than queried, so with network disabled
                    // and checkGps set, the GPS last-known fix is tried next.
                    Location last = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
                    if (last != null) {
                        onLocated(last);
                        return;
                    }
                }
            }
            for (String provider : providers) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                    // Only one provider is asked; if none is enabled, nothing is requested and no
                    // callback runs.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLocated(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        locationTime = System.currentTimeMillis();
        // Copying the list lets a callback call removeCallback while being notified without
        // breaking the loop.
        List<TaskCallback> list = callbacks == null ? null : new ArrayList<>(callbacks);
        if (list != null) {
            for (TaskCallback callback : list) {
                callback.onResult(null);
            }
        }
    }

    public void stopLocating() {
        if (manager != null) {
            manager.removeUpdates(listener);
        }
    }

    public void removeCallback(TaskCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    public void saveCity(String city, String cityCode) {
        this.city = city;
        this.cityCode = cityCode;
    }

    /** 最近位置的 JSON（type 为坐标类型），没有位置时为 null */
    public String getLocationData(long time, int type) {
        if (locationTime == 0L) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("lat", latitude);
            json.put("lng", longitude);
            json.put("time", locationTime);
            json.put("type", type);
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void release() {
        if (instance != null) {
            // Stops pending updates before dropping the singleton, so the next getInstance starts
            // with no position and an empty callback list.
            instance.stopLocating();
            instance = null;
        }
    }
}
