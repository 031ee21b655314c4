/*
 * Keeps per-model download and upload file entries, each group stored as one JSON object string in
 * preferences read and written through PrefsStore. Every method reads the whole stored string and
 * parses it, treating an absent or empty value as an empty object. It then reads or edits only the
 * entry under the given model name, and for changes writes the full object back. Download entries
 * are a key-to-value JSON object per model, while upload entries are a JSON array of strings per
 * model. Parse failures are logged through SyncLog and rethrown as SyncException with the
 * JSON_PARSE_ERROR code.
 */
package com.meizu.syncsdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.syncsdk.SyncException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按模型名保存下载/上传文件地址（JSON 格式存于偏好中）
 */
public class FileUrlStore {
    /**
     * Tag passed to SyncLog.error whenever JSON handling fails in this class.
     */
    private static String logTag = FileUrlStore.class.getSimpleName();

    // =============================================================================
    // download file urls
    // =============================================================================

    public static void clearDownloadFileUrls2(Context context, String modelName) throws SyncException {
        // Removes the model's download entry and leaves other models untouched; with nothing
        // stored, the write-back stores an empty JSON object.
        String jsonString = PrefsStore.getDownloadFileUrl(context);
        try {
            JSONObject json;
            if (!TextUtils.isEmpty(jsonString)) {
                json = new JSONObject(jsonString);
            } else {
                json = new JSONObject();
            }
            if (json.has(modelName)) {
                json.remove(modelName);
            }
            // Writes back even when the model was absent, so the stored value always ends up as
            // valid JSON text after this call.
            PrefsStore.setDownloadFileUrl(context, json.toString());
        } catch (JSONException e) {
            SyncLog.error(logTag, "putDownloadFileUrls()", e);
            throw new SyncException(SyncException.SyncErrorCode.JSON_PARSE_ERROR, "clearDownloadFileUrls() -- put download file url json parse error");
        }
    }

    /**
     * Merges the given pairs into the model's download object, so existing keys are overwritten
     * and others kept; e.g. stored {"notes":{"a":"u1"}} plus {a:u2, b:u3} becomes
     * {"notes":{"a":"u2","b":"u3"}}. Null or empty input returns without reading or writing
     * preferences.
     */
    public static void putDownloadFileUrls2(Context context, String modelName, Map<String, String> modelFileUrls) throws SyncException {
        if (modelFileUrls == null || modelFileUrls.size() <= 0) {
            return;
        }
        String jsonString = PrefsStore.getDownloadFileUrl(context);
        try {
            JSONObject json;
            if (!TextUtils.isEmpty(jsonString)) {
                json = new JSONObject(jsonString);
            } else {
                json = new JSONObject();
            }
            JSONObject jsonArray;
            if (json.has(modelName)) {
                // getJSONObject throws JSONException if the stored value for this model is not an
                // object, which surfaces as SyncException.
                jsonArray = json.getJSONObject(modelName);
            } else {
                jsonArray = new JSONObject();
            }
            for (String key:modelFileUrls.keySet()) {
                jsonArray.put(key,modelFileUrls.get(key));
            }
            // Re-attaching the object is required when it was newly created above; an existing
            // object was already changed in place.
            json.putOpt(modelName, jsonArray);
            PrefsStore.setDownloadFileUrl(context, json.toString());
        } catch (JSONException e) {
            SyncLog.error(logTag, "putDownloadFileUrls()", e);
            throw new SyncException(SyncException.SyncErrorCode.JSON_PARSE_ERROR, "putModelFileUrls() -- put download file url json parse error");
        }
    }


    /**
     * Builds a new map from the model's stored download object, so changes to the result do not
     * reach preferences; an empty map comes back when nothing is stored or the model is absent.
     */
    public static Map<String, String> getDownloadFileUrls2(Context context, String modelName) throws SyncException {
        String jsonString = PrefsStore.getDownloadFileUrl(context);
        Map<String, String>  modelFileUrls = new HashMap<String,String>();
        if (TextUtils.isEmpty(jsonString)) {
            return modelFileUrls;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has(modelName)) {
                JSONObject jsonArray = json.getJSONObject(modelName);
                Iterator<String> modelNames = jsonArray.keys();
                while (modelNames.hasNext()){
                    String key = modelNames.next();
                    modelFileUrls.put(key,(String)jsonArray.getString(key));
                }
            }
            return modelFileUrls;
        } catch (JSONException e) {
            SyncLog.error(logTag, "getDownloadFileUrls()", e);
            throw new SyncException(SyncException.SyncErrorCode.JSON_PARSE_ERROR, "getFileUrls() -- get download file url json parse error");
        }
    }

    // =============================================================================
    // upload file urls
    // =============================================================================

    public static void clearUploadFileUrls2(Context context, String modelName) throws SyncException {
        // Removes the model's upload entry; an absent or empty stored value is parsed as an empty
        // object and written back as such.
        String jsonString = PrefsStore.getUploadFileUrl(context);
        try {
            JSONObject json;
            if (!TextUtils.isEmpty(jsonString)) {
                json = new JSONObject(jsonString);
            } else {
                json = new JSONObject();
            }
            if (json.has(modelName)) {
                json.remove(modelName);
            }
            PrefsStore.setUploadFileUrl(context, json.toString());
        } catch (JSONException e) {
            SyncLog.error(logTag, "clearUploadFileUrls()", e);
            throw new SyncException(SyncException.SyncErrorCode.JSON_PARSE_ERROR, "clearUploadFileUrls() -- put upload file url json parse error");
        }
    }

    /**
     * Appends the given strings to the model's upload array without removing duplicates, so
     * putting ["a"] twice yields ["a","a"]. Null or empty input returns before preferences are
     * read.
     */
    public static void putUploadFileUrls2(Context context, String modelName, String[] modelFileUrls) throws SyncException {
        if (modelFileUrls == null || modelFileUrls.length <= 0) {
            return;
        }
        String jsonString = PrefsStore.getUploadFileUrl(context);
        try {
            JSONObject json;
            if (!TextUtils.isEmpty(jsonString)) {
                json = new JSONObject(jsonString);
            } else {
                json = new JSONObject();
            }
            JSONArray jsonArray;
            if (json.has(modelName)) {
                // getJSONArray throws JSONException if the stored value is not an array, reported
                // as SyncException.
                jsonArray = json.getJSONArray(modelName);
            } else {
                jsonArray = new JSONArray();
            }
            for (String s : modelFileUrls) {
                jsonArray.put(s);
            }
            json.putOpt(modelName, jsonArray);
            PrefsStore.setUploadFileUrl(context, json.toString());
        } catch (JSONException e) {
            SyncLog.error(logTag, "putUploadFileUrls()", e);
            throw new SyncException(SyncException.SyncErrorCode.JSON_PARSE_ERROR, "putUploadFileUrls() -- put upload file url json parse error");
        }
    }

    /**
     * Returns the model's upload strings in stored order as a new list, or an empty list when
     * nothing is stored or the model is absent.
     */
    public static List<String> getUploadFileUrls2(Context context, String modelName) throws SyncException {
        String jsonString = PrefsStore.getUploadFileUrl(context);
        List<String> modelFileUrls = new ArrayList<>();
        if (TextUtils.isEmpty(jsonString)) {
            return modelFileUrls;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has(modelName)) {
                JSONArray jsonArray = json.getJSONArray(modelName);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    modelFileUrls.add(jsonArray.getString(i));
                }
            }
            return modelFileUrls;
        } catch (JSONException e) {
            SyncLog.error(logTag, "getUploadFileUrls()", e);
            throw new SyncException(SyncException.SyncErrorCode.JSON_PARSE_ERROR, "getUploadFileUrls() -- get upload file url json parse error");
        }
    }

}
