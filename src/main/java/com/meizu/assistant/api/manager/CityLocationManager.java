/*
 * A process-wide singleton that takes the city from element 1 of an address array. getCachedCity
 * reads a stored array no older than the given age. requestLocation hands this object to the
 * reminder manager's requestValues and then calls reset. onValues calls requestAllValues and then
 * passes the raw array to the single listener.
 */
package com.meizu.assistant.api.manager;

import com.meizu.assistant.api.ServiceLocator;

/**
 * The city of the device location, for the weather greeting: read from the last location when it
 * is recent enough, else a location request whose result is handed to the listener once.
 * A location is the address array of LocalDataManager (province, city, district, ..., lng-lat at 4).
 */
public class CityLocationManager implements LocalDataManager.ValueCallback2 {
    private static CityLocationManager instance;
    /**
     * Only one listener is kept. Setting another replaces it, and null drops results.
     */
    private CityListener listener;

    public interface CityListener {
        void onCityResult(String[] cities);
    }

    public static synchronized CityLocationManager getInstance() {
        if (instance == null) {
            instance = new CityLocationManager();
        }
        return instance;
    }

    public String getCachedCity(long maxAgeMillis) {
        return pickCity(ServiceLocator.getReminderManager().getStringArrayByTime(maxAgeMillis));
    }

    public void setListener(CityListener listener) {
        this.listener = listener;
    }

    public void requestLocation() {
        ServiceLocator.getReminderManager().requestValues(this);
        ServiceLocator.getReminderManager().reset();
    }

    public String pickCity(String[] addressInfo) {
        // Needs at least two elements. For example, {"Zhejiang", "Hangzhou"} gives "Hangzhou",
        // while null or a one-element array gives null.
        return addressInfo != null && addressInfo.length > 1 ? addressInfo[1] : null;
    }

    @Override
    public void onValues(String[] addressInfo) {
        ServiceLocator.getReminderManager().requestAllValues(this);
        if (listener != null) {
            listener.onCityResult(addressInfo);
        }
    }
}
