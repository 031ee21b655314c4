/*
 * Platform location callback that pushes each new fix into a LocationHelper. The helper's instance
 * field gets the full Location, and the static fields get its coordinates. Provider and status
 * changes are ignored.
 */
package com.rendazo.sx.positioning;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the helper's latest fix and its static coordinates up to date.
 */
class LocationListenerImpl implements LocationListener {

    final LocationHelper helper;

    LocationListenerImpl(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLocationChanged(Location location) {
        helper.lastLocation = location;
        // The coordinates are static and therefore shared by every LocationHelper, so with two
        // helpers they reflect whichever listener received a fix last.
        LocationHelper.latitude = location.getLatitude();
        LocationHelper.longitude = location.getLongitude();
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
