/*
 * Stores string settings in a local table through LocalConfigDao and keeps an in-memory map of
 * values in front of it. Reads check the map first and fall back to the database, caching what
 * they find. Writes go to the database first and update the maps only after the save returns. One
 * lazily created instance is shared through getInstance.
 */
package cn.com.xy.sms.sdk.publicservice.pull;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.db.dao.LocalConfigDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalConfigRepository {
    private static final String TAG = LocalConfigRepository.class.getSimpleName();

    private LocalConfigRepository() {
    }

    /**
     * Holds values per key. A key with no database row is never stored here, so each lookup of a
     * missing key queries the database again.
     */
    private Map<String, Object> valueCache = new HashMap<>();

    private Map<String, String> extendCache = new HashMap<>();

    public static LocalConfigRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final LocalConfigRepository INSTANCE = new LocalConfigRepository();
    }

    private JSONObject buildConfigJson(String key, String value, String extendValue) throws JSONException {
        JSONObject config = new JSONObject();
        config.put("l_key", key);
        config.put("l_value", value);
        config.put("lextend_value", extendValue);
        return config;
    }


    public Object getValue(String key) {
        return getValueWithMode(key, 1);
    }

    // loadMode 2 skips the cache and reads from the database
    public Object getValueWithMode(String key, int loadMode) {
        // With loadMode 2 the cached value is ignored, but a value found in the database still
        // replaces the cached entry, so mode 2 also refreshes the cache. Any exception during the
        // lookup is logged and null is returned.
        final Object cachedValue = loadMode != 2 ? this.valueCache.get(key) : null;
        Object value = null;
        try {
            if (cachedValue != null) {
                value = cachedValue;
                LogManager.d("PublicService", TAG + " ---- getValue from cache: " + value.toString() + ",key:" + key);
            } else {
                JSONObject config = LocalConfigDao.getInstance().queryByKey((Object) key);
                if (config != null) {
                    value = config.opt("l_value");
                    if (value != null) {
                        this.valueCache.put(key, value);
                        LogManager.d("PublicService", TAG + " ---- getValue from db: " + value.toString() + ",key:" + key);
                    }
                }
            }
        } catch (Exception e) {
            LogManager.e("PublicService", TAG + " ---- getValue: ", e);
        }
        return value;
    }

    public boolean setValue(String key, String value, String extendValue) {
        // An empty or null key throws before the try block, so the caller gets the exception
        // instead of false. A null value or extend value is stored as an empty string, so a later
        // getValue returns "" rather than null.
        if (TextUtils.isEmpty(key)) throw new IllegalArgumentException("key is not empry");
        if (value == null) value = "";
        if (extendValue == null) extendValue = "";

        boolean result = false;
        try {
            JSONObject newConfig = buildConfigJson(key, value, extendValue);
            // The maps change only after save returns without throwing. A failed save leaves the
            // previous cached value in place and returns false.
            LocalConfigDao.getInstance().save(newConfig);
            this.valueCache.put(key, value);
            this.extendCache.put(key, extendValue);
            LogManager.d("PublicService", TAG + " ---- setValue: " + value + ",setExtendValue: " + extendValue + ",key:" + key);
            result = true;
        } catch (Exception e) {
            LogManager.e("PublicService", TAG + " ---- setValue: ", e);
        }
        return result;
    }

}
