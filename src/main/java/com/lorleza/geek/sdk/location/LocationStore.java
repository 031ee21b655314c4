/*
 * Resets the location provider's shared latitude, longitude and fix time to zero, leaving its
 * other state untouched.
 */
package com.lorleza.geek.sdk.location;

/**
 * 定位结果的保存位置：释放时清空
 */
public final class LocationStore {
    private LocationStore() {
    }

    public static void release() {
        LocationProvider provider = LocationProvider.getInstance();
        provider.latitude = 0;
        provider.longitude = 0;
        provider.locationTime = 0L;
    }
}
