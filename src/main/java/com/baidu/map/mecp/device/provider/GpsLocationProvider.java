/*
 * Tracks GPS fixes and satellite use after a screen-on notification and reports them on demand.
 * update() turns listening on or off from DeviceMonitor.ScreenState notifications. The location
 * listener overwrites lastLocation and the status listener overwrites satelliteCount, and
 * collect() reads both to build LocationParams. If the LocationManager service is absent, every
 * operation does nothing and collect() returns null.
 */
package com.baidu.map.mecp.device.provider;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.map.mecp.convert.ParamConverter;
import com.baidu.map.mecp.device.DeviceMonitor;
import com.baidu.map.mecp.params.BaseParams;
import com.baidu.map.mecp.params.LocationParams;

import java.util.Observable;

public class GpsLocationProvider extends BaseInfoProvider {
    private LocationManager locationManager;
    private GpsStatusListener gpsStatusListener;
    private LocationListenerImpl locationListener;

    /**
     * Number of satellites used in the latest fix, written by the status listener; it is 0 until
     * the first satellite report and after GPS stops.
     */
    private int satelliteCount = 0;
    /**
     * Seeded from the last known GPS fix, then replaced by each passive update.
     */
    private Location lastLocation;

    public GpsLocationProvider(Context context) {
        super(context);
        gpsStatusListener = new GpsStatusListener();
        locationListener = new LocationListenerImpl();
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void refreshLastLocation() {
        if (locationManager == null) {
            return;
        }
        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private void registerListeners() {
        if (locationManager == null) {
            return;
        }
        // Listening starts only while the GPS provider is enabled; otherwise a screen-on event
        // registers nothing.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        locationManager.addGpsStatusListener(gpsStatusListener);
        // The passive provider delivers fixes that other requesters obtain, here at most one per
        // 1000 ms and with no distance threshold.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                1000, 0, locationListener);
    }

    private void unregisterListeners() {
        if (locationManager == null) {
            return;
        }
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public BaseParams collect() {
        if (locationManager == null) {
            return null;
        }
        // Seeding happens only while lastLocation is null, so later calls use the fix kept by the
        // listener.
        if (lastLocation == null) {
            refreshLastLocation();
        }
        LocationParams param = ParamConverter.toLocationParams(lastLocation);
        // When the converted params carry no satellite count, or carry "-1", the listener's tally
        // fills in: a converter "-1" with 7 satellites in the fix gives "7".
        if (param.satelliteCount == null || param.satelliteCount.equals("-1")) {
            param.satelliteCount = Integer.toString(satelliteCount);
        }
        return param;
    }

    /**
     * Implement abstract method of {@link Observer}.
     * @param o 被观察者
     * @param param 被观察者的调用传入的参数
     */
    @Override
    public void update(Observable o, Object param) {
        if (o instanceof DeviceMonitor.ScreenState) {
            // The parameter must be a Boolean; null would fail when it is unboxed.
            boolean isScreenOn = (boolean)param;
            if (isScreenOn) {
                registerListeners();
            } else {
                unregisterListeners();
            }
        }
    }

    private class LocationListenerImpl implements LocationListener {

        /**
         * 当位置移动时直接保存新的位置对象
         */
        @Override
        public void onLocationChanged(Location newLoc) {
            if (newLoc == null) {
                return;
            }
            lastLocation = newLoc;
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    private class GpsStatusListener implements GpsStatus.Listener {

        @Override
        public void onGpsStatusChanged(int event) {
            // Events other than satellite status and stop match no case, which leaves
            // satelliteCount unchanged.
            int count = 0;
            if (locationManager == null) {
                return;
            }
            switch (event) {
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    GpsStatus status = locationManager.getGpsStatus(null);
                    for (GpsSatellite gpsSatellite : status.getSatellites()) {
                        // Only satellites used in the current fix are counted, not every visible
                        // one.
                        if (gpsSatellite.usedInFix()) {
                            count++;
                        }
                    }
                    // fall through: a stopped GPS counts no satellites
                case GpsStatus.GPS_EVENT_STOPPED:
                    satelliteCount = count;
            }
        }
    }
}
