/*
 * Extends org.json's JSONObject with conversion to and from plain Java collections. getFromMap
 * builds an object from a map. getMap walks the keys in iteration order and recursively unwraps
 * nested objects into LinkedHashMaps and arrays into ArrayLists. getMapString keeps each value's
 * string form instead.
 */
package cn.com.xy.sms.sdk.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XyJSONObject extends JSONObject {
    private static final String TAG = "";

    @SuppressWarnings("unchecked")
    private XyJSONObject(Map<String, ?> map) {
        super((Map<String, ?>) map);
    }

    public XyJSONObject(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Serialises and reparses the source, so the new object holds its own copy of the data.
     */
    public XyJSONObject(JSONObject json) throws JSONException {
        super(json.toString());
    }

    /**
     * A null or empty map yields null, not an empty object.
     */
    public static XyJSONObject getFromMap(Map<String, ?> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        return new XyJSONObject(map);
    }

    /**
     * A null argument gives JSONObject.NULL, while JSONObject.NULL gives null. Strings and boxed
     * primitives pass through unchanged, and any other unrecognised type is returned as is. For
     * example, {"a":[1,{"b":null}]} becomes a map with a -> [1, {b -> null}].
     */
    public static Object unwrap(Object o) {
        if (o == null) {
            return NULL;
        }
        if (o instanceof String||
            o instanceof Integer||
            o instanceof Long||
            o instanceof Boolean||
            o instanceof Byte||
            o instanceof Character||
            o instanceof Double||
            o instanceof Float
        ) {
            return o;
        } else {
            try {
                if (o instanceof JSONObject) {
                    return new XyJSONObject((JSONObject) o).getMap();
                } else if (o instanceof JSONArray) {
                    JsonArrayWrapper arr = new JsonArrayWrapper((JSONArray) o);
                    List<Object> list = new ArrayList<Object>();
                    // Each element is unwrapped recursively, so arrays nested at any depth are
                    // converted too.
                    for (int i = 0; i < arr.length(); i++) {
                        list.add(unwrap(arr.opt(i)));
                    }
                    return list;
                } else if (o.equals(JSONObject.NULL)) {
                    return null;
                }
                new StringBuilder().append("unwrap unknown:").append(o);
                return o;
            } catch (Throwable ex) {
                return o;
            }
        }
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = this.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object obj = this.opt(key);
            map.put(key, unwrap(obj));
        }

        return map;
    }

    public Map<String, String> getMapString() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        Iterator<String> keys = this.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects and arrays come out as their JSON text, not as collections.
            String value = this.optString(key);
            map.put(key, value);
        }

        return map;
    }
}
