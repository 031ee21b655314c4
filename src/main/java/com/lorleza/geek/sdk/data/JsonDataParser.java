/*
 * Converts server JSON into SceneStats lists, or into ContentValues rows that it applies to the
 * SqlRecords store. parseAndStore inserts the rows from a plain array. parseAndStoreAll reads an
 * object with three optional arrays and, in that order, deletes, inserts and updates cached
 * entries, turning each array into rows with toValues or toCacheValues. Failures go to
 * ErrorReporter and show up for the caller as success false, or as null for empty input.
 */
package com.lorleza.geek.sdk.data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.database.SqlRecords;
import com.lorleza.geek.sdk.model.ApCacheData;
import com.lorleza.geek.sdk.model.SceneStats;
import com.lorleza.geek.sdk.scene.ErrorReporter;
import com.lorleza.geek.sdk.util.ByteEncoder;
import com.lorleza.geek.sdk.util.Codec;
import com.lorleza.geek.sdk.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于解析返回的数值
 */
public final class JsonDataParser {

    /**
     * Names of the arrays read by parseAndStoreAll: firstArrayKey holds deletions, secondArrayKey
     * insertions and thirdArrayKey cache updates.
     */
    public static final String secondArrayKey = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String firstArrayKey = ByteEncoder.unscrambleToString(new byte[]{});
    public static final String thirdArrayKey = ByteEncoder.unscrambleToString(new byte[]{});

    /**
     * Field names read from each inner entry by toValues and toCacheValues.
     */
    public static final String valueKey = Constants.KEY_VALUE;
    public static final String textKey = Constants.KEY_TEXT;
    public static final String encodedTextKey = Constants.KEY_ENCODED_TEXT;

    public static List<SceneStats> parseItemList(String json) {

        // Null or empty input returns null, as do an empty array and any parse failure, so callers
        // get null rather than an empty list.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<SceneStats> list = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() <= 0) {
                return null;
            }

            list = new ArrayList<SceneStats>();
            SceneStats item;
            JSONArray jsonArray2;
            JSONObject itemJson;
            for (int i = 0, len = jsonArray.length(); i < len; ++i) {
                itemJson = jsonArray.optJSONObject(i);
                // Elements that are not objects are skipped, so an array holding one object and
                // the number 5 yields one item.
                if (null != itemJson) {

                    item = new SceneStats();

                    // optDouble yields NaN when the field is missing or not numeric.
                    item.time = itemJson.optDouble(new String(""));

                    jsonArray2 = itemJson.optJSONArray(new String(""));
                    // locations is set only when the array exists and has at least one entry; each
                    // entry is read as a string.
                    if (null != jsonArray2 && jsonArray2.length() > 0) {
                        List<String> values;
                        values = new ArrayList<String>();
                        for (int k = 0, size = jsonArray2.length(); k < size; ++k) {
                            values.add(jsonArray2.optString(k));
                        }
                        item.locations = values;
                    }
                    list.add(item);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * 解析Ap数值缓存
     */
    private static List<ContentValues> toCacheValues(JSONArray array) {
        // Builds one row per inner entry, so an outer object whose inner array has three entries
        // yields three rows that share its time.
        List<ContentValues> list = new ArrayList<ContentValues>();

        ContentValues values;
        JSONObject jsonObject, jsonObject2;
        JSONArray jsonArray;
        double time;
        for (int i = 0, size1 = array.length(); i < size1; ++i) {
            jsonObject = array.optJSONObject(i);
            if (null != jsonObject) {
                time = jsonObject.optDouble(new String(""));

                jsonArray = jsonObject.optJSONArray(new String(""));
                if (null != jsonArray) {
                    for (int j = 0, size2 = jsonArray.length(); j < size2; ++j) {
                        // Inner entries must be objects. A non-object entry leaves jsonObject2
                        // null, so optString throws and the caller's catch ends the whole parse.
                        jsonObject2 = jsonArray.optJSONObject(j);
                        values = new ContentValues();

                        values.put(new String(""), Codec.encodeValue(jsonObject2.optString(encodedTextKey)));
                        // The time is stored as the string form of the double, so 3 becomes "3.0".
                        values.put(new String(""), String.valueOf(time));
                        list.add(values);
                    }
                }
            }
        }
        return list;
    }

    public static ParseResult parseAndStore(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        ParseResult result = null;
        try {
            // result is created before parsing starts, so invalid JSON returns a result with
            // success false rather than null.
            result = new ParseResult();

            JSONArray array = new JSONArray(json);
            boolean insert;
            insert = saveValues(array);
            result.success = insert;
        } catch (Throwable e) {
            ErrorReporter.getInstance();
            ErrorReporter.report(e);
        }

        return result;
    }

    private static boolean saveValues(JSONArray array) {
        boolean insert;
        try {
            List<ContentValues> list = toValues(array);
            // An empty row list returns false without touching the database; otherwise the tables
            // are created before the batch insert.
            if (list.size() != 0) {
                SqlRecords.createTables();
                insert = SqlRecords.insertBatch(list);
                return insert;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance();
            ErrorReporter.report(e);
        }
        return false;
    }

    public static ParseResult parseAndStoreAll(
            String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // Created before the try, so any exception still returns a result with success false.
        // Steps that already ran are not undone here.
        ParseResult result = new ParseResult();
        try {
            JSONObject jsonObject = new JSONObject(json);


            // Each step's flag starts true, so a missing or empty array counts as success. For
            // example, an object with only a deletion array whose delete fails gives success
            // false.
            boolean delete = true;
            JSONArray array = jsonObject.optJSONArray(firstArrayKey);
            List<ContentValues> list;
            if (null != array && array.length() != 0) {
                // The record counts taken before and after each step only feed the log.
                long length1 = SqlRecords.countRecords();
                list = toValues(array);

                LogHelper.logIfEnabled("" + length1 + "" + list.size(), true);
                // 删除数据
                delete = SqlRecords.deleteBatchValues(list);

                long length2 = SqlRecords.countRecords();
                LogHelper.logIfEnabled("" + delete + "" + length2, true);
            }


            boolean insert = true;
            array = jsonObject.optJSONArray(secondArrayKey);
            if (null != array && array.length() != 0) {
                long length1 = SqlRecords.countRecords();
                list = toValues(array);

                LogHelper.logIfEnabled("" + length1 + "" + list.size(), true);
                // 插入数据
                insert = SqlRecords.insertBatch(list);

                long length2 = SqlRecords.countRecords();
                LogHelper.logIfEnabled("" + insert + "" + length2, true);
            }


            boolean update = true;
            array = jsonObject.optJSONArray(thirdArrayKey);
            if (null != array && array.length() != 0) {
                LogHelper.logIfEnabled("" + array, false);
                long length1 = SqlRecords.countRecords();
                // Cache updates use toCacheValues, whose rows carry only the encoded text and the
                // time.
                list = toCacheValues(array);

                LogHelper.logIfEnabled("" + length1 + "" + list.size(), true);
                // 更新Ap缓存数据
                update = SqlRecords.updateBatch(list);

                long length2 = SqlRecords.countRecords();
                LogHelper.logIfEnabled("" + update + "" + length2, true);
            }

            // The result is true only if every step that ran reported true.
            result.success = delete && insert && update;
            LogHelper.logIfEnabled("" + SqlRecords.countRecords() + "" + result.success, true);

        } catch (Throwable e) {
            ErrorReporter.getInstance();
            ErrorReporter.report(e);
        }
        return result;
    }

    /**
     * Uses the same nesting as toCacheValues, but each row also carries the value field unchanged
     * and the text field passed through Codec.encodeValue, like the encoded text.
     */
    private static List<ContentValues> toValues(JSONArray array) {
        List<ContentValues> list = new ArrayList<ContentValues>();

        ContentValues values;
        JSONObject jsonObject, jsonObject2;
        String pinyin;
        String value;
        String name;
        JSONArray jsonArray;
        double time;
        for (int i = 0, size1 = array.length(); i < size1; ++i) {
            jsonObject = array.optJSONObject(i);
            if (null != jsonObject) {
                time = jsonObject.optDouble(new String(""));

                jsonArray = jsonObject.optJSONArray(new String(""));
                if (null != jsonArray) {
                    for (int j = 0, size2 = jsonArray.length(); j < size2; ++j) {
                        jsonObject2 = jsonArray.optJSONObject(j);
                        pinyin = jsonObject2.optString(encodedTextKey);
                        value = jsonObject2.optString(valueKey);
                        name = jsonObject2.optString(textKey).replace(new String(""), new String(""));

                        values = new ContentValues();
                        values.put(new String(""), Codec.encodeValue(pinyin));
                        values.put(new String(""), value);
                        values.put(new String(""), Codec.encodeValue(name));
                        values.put(new String(""), String.valueOf(time));
                        list.add(values);
                    }
                }
            }
        }
        return list;
    }

    /**
     * success stays false until a store step reports true.
     */
    public static final class ParseResult {
        /** 保存和更新缓存AP集合 */
        public ApCacheData cache;

        public boolean success = false;
    }

}
