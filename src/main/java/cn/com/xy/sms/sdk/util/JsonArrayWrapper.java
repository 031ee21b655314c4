/*
 * Makes an independent copy by writing the source array out as text and parsing it back, so later
 * changes to either array do not show in the other.
 */
package cn.com.xy.sms.sdk.util;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A copy of a JSONArray that XyJSONObject unwraps element by element.
 */
final class JsonArrayWrapper extends JSONArray {

    JsonArrayWrapper(JSONArray array) throws JSONException {
        super(array.toString());
    }
}
