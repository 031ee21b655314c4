/*
 * Wraps the data0 array of a message's action data and splits its entries by start time against
 * the current clock. A missing or non-array data0 gives an empty list.
 */
package cn.com.xy.sms.sdk.datamanagement.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The services a parsed message matched (the "data0" entries of its action data, each shown
 * between its sTime and eTime, 0 meaning no bound), kept under the message's key.
 */
public class ServiceInfo2 {

    private final String key;
    private final JSONArray services;

    public ServiceInfo2(String key, Map<String, Object> actionData) {
        this.key = key;
        Object data = actionData == null ? null : actionData.get("data0");
        // The array is kept by reference, so later changes to it in actionData show here.
        this.services = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
    }

    public String getKey() {
        return key;
    }

    public boolean isEmpty() {
        return services.length() == 0;
    }

    public boolean isMatched() {
        return !isEmpty();
    }

    /** The services already shown (started, or with no start). */
    public JSONArray getEffectTimes() {
        return select(false);
    }

    /** The services whose start is still ahead. */
    public JSONArray getPendingEffectTimes() {
        return select(true);
    }

    /**
     * An entry is pending when its sTime is later than now, and an absent sTime reads as 0 through
     * optLong, so it counts as shown. Example: sTime now+60000 goes to getPendingEffectTimes,
     * sTime 0 to getEffectTimes. eTime is not read here.
     */
    private JSONArray select(boolean pending) {
        long now = System.currentTimeMillis();
        JSONArray selected = new JSONArray();
        for (int i = 0; i < services.length(); i++) {
            // Entries that aren't JSON objects are skipped in both lists.
            JSONObject service = services.optJSONObject(i);
            if (service != null && (service.optLong("sTime") > now) == pending) {
                selected.put(service);
            }
        }
        return selected;
    }
}
