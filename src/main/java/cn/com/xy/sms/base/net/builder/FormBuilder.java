/*
 * Builds the JSON body of a network request: the constructor seeds imsi, a creation-time timestamp
 * and a fixed engine version, and chained put calls add or overwrite fields before build returns
 * the object. The subscriber id is cached in a static field shared by all builders, and JSON
 * errors are swallowed, so a failed put just leaves that field out.
 */
package cn.com.xy.sms.base.net.builder;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.com.xy.sms.sdk.constant.Constant;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormBuilder {
    private JSONObject form;
    private static String imsi = null;
    private static int engineVersion = -1;

    public FormBuilder() {
        form = new JSONObject();
        // If getImsi throws, imsi is left out; timestamp and engineVer are still filled in.
        try {
            //填入必须字段
            form.put("imsi",    getImsi());
        } catch (Exception e) {

        }
        try {
            form.put("timestamp",   System.currentTimeMillis());
            form.put("engineVer", "2");
        } catch (Exception e) {

        }
    }

    /**
     * Synchronized so concurrent constructors share one lookup; a null id is not cached, so the
     * query repeats next time.
     */
    private static synchronized String getImsi() {
        if (imsi != null) {
            return imsi;
        }
        TelephonyManager telManager = (TelephonyManager)Constant.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        imsi = telManager.getSubscriberId();
        return imsi;
    }

    /**
     * Returns the live object, so later put calls still change it.
     */
    public JSONObject build() {
        return form;
    }

    public FormBuilder put(String key, long value) {
        try {
            form.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * Null strings are skipped, so an existing key keeps its old value.
     */
    public FormBuilder put(String key, String value) {
        try {
            if(value != null) {
                form.put(key, value);
            }
        } catch (JSONException e) {

        }
        return this;
    }

    public FormBuilder put(String key, JSONArray value) {
        try {
            if(value != null) {
                form.put(key, value);
            }
        } catch (JSONException e) {

        }
        return this;
    }

    public FormBuilder put(String key, JSONObject value) {
        try {
            if(value != null) {
                form.put(key, value);
            }
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * Under org.json a null value removes that key instead of storing it; a JSONException on one
     * entry ends the loop, so later entries are not added.
     */
    public FormBuilder put(Map<String, String> map) {
        try {
            if(map != null) {
                for(Map.Entry<String, String> entry : map.entrySet()) {
                    form.put(entry.getKey() , entry.getValue());
                }
            }
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * Copies only top-level keys; nested values are shared with the source rather than cloned, and
     * keys already present, such as timestamp, are overwritten.
     */
    public FormBuilder put(JSONObject json) {
        try {
            if(json != null) {
                Iterator<String> iterable = json.keys();
                while (iterable.hasNext()) {
                    String key = iterable.next();
                    form.put(key , json.opt(key));
                }
            }
        } catch (JSONException e) {

        }
        return this;
    }

    @Override
    public String toString()
    {
        return form.toString();
    }

}
