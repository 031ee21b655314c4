/*
 * Builds the JSON request body. Every instance starts with device signature fields, a timestamp
 * and the engine version, and callers chain the put methods to add request fields. getJson exposes
 * the same live object the puts write into.
 */
package com.xy.bizport.net.builder;

import com.xy.bizport.util.SdkCompatUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormBuilder {
    private JSONObject params = new JSONObject();
    /**
     * -1 means not yet computed; once set, the value is reused for every later builder in the
     * process.
     */
    private static int cachedEngineVer = -1;
    private static synchronized int getEngineVer(){
        if(cachedEngineVer != -1){
            return cachedEngineVer;
        }else {
            // 2 when multidex is loadable, otherwise 1.
            cachedEngineVer = SdkCompatUtils.isMultiDexLoadable()?2:1;
            return cachedEngineVer;
        }
    }

    public FormBuilder() {
        // Catches Throwable, so if one getter fails, the common fields after it are skipped and
        // the body keeps only those added before it.
        try {
            params.put("x", SdkCompatUtils.getIccidSign());
            params.put("p", SdkCompatUtils.getPidOrDeviceId());
            // The timestamp records when the builder was constructed.
            params.put("timestamp",System.currentTimeMillis());
            params.put("engineVer",getEngineVer());
            params.put("ai",SdkCompatUtils.getAndroidIdSign());
        } catch (Throwable e) {
        }
    }

    /**
     * Unlike the other put methods, this one has no null case and always writes the key.
     */
    public FormBuilder putLong(String k,long v){
        try {
            params.put(k,v);
        } catch (JSONException e) {
        }
        return this;
    }

    public FormBuilder putString(String k,String v){
        // Null values are skipped, leaving any earlier value for the key in place.
        if(v != null) {
            try {
                params.put(k, v);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public FormBuilder putArray(String k,JSONArray v){
        if(v != null) {
            try {
                params.put(k, v);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public FormBuilder putObject(String k,JSONObject v){
        if(v != null) {
            try {
                params.put(k, v);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public FormBuilder putAll(Map<String,String> v){
        if(v != null) {
            try {
                // The try wraps the whole loop, so one failing entry ends it and the later entries
                // are not added.
                for (Map.Entry<String,String> entry : v.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
            }
        }
        return this;
    }


    public JSONObject getJson() {
        return params;
    }

    @Override
    public String toString() {
        return params.toString();
    }

}
