/*
 * Caches a coordinate string for each city and geo pair in a private SharedPreferences file,
 * serving it for up to a day and otherwise fetching it through RequestManager2. loadGeo checks the
 * stored coordinate and its timestamp first, and on a miss queries asynchronously under a key
 * built from the pair. Both the cache hit and the fetch result end in notifyListeners, which calls
 * listeners registered under the request's tag and then those under the empty tag. getInstance
 * must be called with an Application before use, because setup binds the prefs and the context
 * used for requests.
 */
package com.meizu.assistant.ui.cache;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArrayMap;

import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.LocationGeoBean;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeoCache {
    @SuppressLint("StaticFieldLeak")
    private static GeoCache instance;

    private SharedPreferences prefs;

    private Application application;

    /**
     * Listener lists keyed by tag; the empty-string tag holds listeners that receive results for
     * every tag.
     */
    private final Map<String, List<GeoListener>> listeners = new ArrayMap<>();

    /**
     * Creates and sets up the singleton on the first call only; the application passed on later
     * calls is ignored.
     */
    public static synchronized GeoCache getInstance(Application application) {
        if (instance == null) {
            instance = new GeoCache();
            instance.setup(application);
        }

        return instance;
    }

    private GeoCache() {
    }

    private void setup(Application application) {
        this.application = application;
        this.prefs = this.application.getSharedPreferences("cached_geos", Context.MODE_PRIVATE);
    }

    public interface GeoListener {
        void onGeoLoaded(String tag, String city, String geo, String coordinate);
    }

    public void addListener(GeoListener listener) {
        // Public registration always uses the empty tag, so these listeners hear every loadGeo
        // result.
        addListener("", listener);
    }

    /**
     * The same listener is added at most once per tag; a repeat registration is ignored.
     */
    private void addListener(String tag, GeoListener listener) {
        List<GeoListener> list = this.listeners.get(tag);
        if (list == null) {
            list = new ArrayList<GeoListener>();
            this.listeners.put(tag, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void loadGeo(final String tag, final String city, final String geo) {
        // For city "Beijing" and geo "Chaoyang" the key is "Beijing____Chaoyang"; it names the
        // prefs entries, and the same string is the request key that clearGeo later cancels by.
        final String key = buildKey(city, geo);

        String coordinate = this.prefs.getString(key, null);
        // With no stored time the default 0 makes the difference the whole epoch millis, far above
        // 86,400,000, so a fetch follows; a null coordinate written after a failed lookup is read
        // back as null, so it is never served and the next call fetches again.
        long timestamp = this.prefs.getLong(key + "_time", 0);
        // 缓存的坐标在一天内有效
        if (coordinate != null && Math.abs(System.currentTimeMillis() - timestamp) < (24 * 60 * 60 * 1000)) {
            notifyListeners(tag, city, geo, coordinate);
            return;
        }

        RequestManager2.getInstance(application).queryLocationGeo(key, city, geo, new ResponseCallback<LocationGeoBean>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(int hashCode, LocationGeoBean result) {
                // 无论异步返回的成功还是失败的坐标，都清理旧数据
                String coordinate = null;
                // A null result still overwrites the entry and its time, and listeners receive a
                // null coordinate.
                if (result != null) {
                    coordinate = result.location;
                }
                SharedPreferencesUtil.applyOrCommit(GeoCache.this.prefs.edit()
                                .putString(key, coordinate)
                                .putLong(key + "_time", System.currentTimeMillis())
                );

                // Listeners are called only after the new value and time have been handed to the
                // editor.
                notifyListeners(tag, city, geo, coordinate);
            }

            @Override
            public void onError(int hashCode, Exception e) {
                // On error nothing is written, so any older cached entry stays as it was.
                notifyListeners(tag, city, geo, null);
            }
        });
    }

    private void notifyListeners(String tag, String city, String geo, String coordinate) {
        List<GeoListener> tagListeners = listeners.get(tag);
        List<GeoListener> allListeners = listeners.get("");
        // Callbacks run over a fresh list, tag-specific listeners first, so the stored lists are
        // not iterated while listeners run.
        List<GeoListener> concatListeners = new ArrayList<>();
        if (tagListeners != null) {
            concatListeners.addAll(tagListeners);
        }
        if (allListeners != null) {
            concatListeners.addAll(allListeners);
        }
        if (concatListeners.size() > 0) {
            for (GeoListener listener : concatListeners) {
                listener.onGeoLoaded(tag, city, geo, coordinate);
            }
        }
    }

    public void clearGeo(String city, String geo) {
        // Only cancels a pending request with this key; the stored coordinate and time stay in
        // prefs.
        RequestManager2.getInstance(this.application).cancelAll((Object) buildKey(city, geo));
    }

    private String buildKey(String city, String geo) {
        return city + "____" + geo;
    }
}
