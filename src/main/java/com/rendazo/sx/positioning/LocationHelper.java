/*
 * Requests location updates from the network provider and, when it is enabled, the GPS provider,
 * and keeps a GPS fix that getRecentLocation returns only while it is fresh. startLocating must
 * run first: it saves the context and obtains the LocationManager that the request and stop
 * methods use. Updates go to a LocationListenerImpl built with this instance, and close and
 * stopLocationUpdates detach it again.
 */
package com.rendazo.sx.positioning;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

public class LocationHelper {
    public static double latitude;
    public static double longitude;

    LocationManager locationManager;
    Location lastLocation;
    LocationListener listener = new LocationListenerImpl(this);
    private Context context;

    private void requestLocationUpdates(Context context, String provider) {
        // Either fine or coarse permission is enough; with neither, it returns silently and no
        // updates are registered.
        if (ActivityCompat.checkSelfPermission(context
                , Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(context
                        , Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Asks for updates at most every 1000 ms with a 0 m minimum distance, so movement is not
        // required for a callback.
        locationManager.requestLocationUpdates(provider,
                1000,
                0,
                listener);
    }

    public void stopLocationUpdates() {
        // locationManager stays null until startLocating runs, so stopping before starting is a
        // no-op.
        if (listener == null || locationManager == null) {
            return;
        } else {
            locationManager.removeUpdates(listener);
        }
    }

    public void startLocating(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        requestLocationUpdates(context,
                LocationManager.NETWORK_PROVIDER);

        // The GPS request and the seeding of lastLocation only happen when the GPS provider is
        // enabled.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(context
                    , Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(context
                            , Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            requestLocationUpdates(context, LocationManager.GPS_PROVIDER);
            // Seeds lastLocation from the last known GPS fix so getRecentLocation can succeed
            // before any callback; a null fix leaves the previous value in place.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                lastLocation = location;
            }
        }
    }

    /**
     * Returns the stored GPS location only when it is no more than 10 seconds old, otherwise null.
     */
    public Location getRecentLocation() {
        // Compares the fix time with the wall clock: a fix taken 12 s ago gives 12000 > 10000, so
        // null is returned.
        if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() <= 10000) {
            return lastLocation;
        } else {
            return null;
        }
    }

    public void close() {
        stopLocationUpdates();
    }
}
