/*
 * Parses server responses into BaseData. The typed parser first rewrites the text, then tries the
 * requested payload type. On a JSON error it falls back to an untyped parse that keeps code,
 * message and redirect with a null value, and it throws only when both parses fail.
 */
package com.meizu.flyme.quickcardsdk.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.meizu.flyme.quickcardsdk.models.BaseData;

public class JsonUtil2 {
    public static BaseData<Object> parseBaseData(String responseStr) {
        TypeReference<BaseData<Object>> typeReference = new TypeReference<BaseData<Object>>() {
        };
        try {
            return JSON.parseObject(responseStr, typeReference);
        } catch (Exception e) {
            // Any failure, including null input, returns null instead of throwing.
            return null;
        }
    }

    public static <T> BaseData<T> parseBaseDataTyped(String responseStr, TypeReference<BaseData<T>> typeReference) throws Exception {
        BaseData<T> baseData;
        String jsonStr = cleanJson(responseStr);
        Logger.debug("parseJson", jsonStr);
        try {
            baseData = JSONObject.parseObject(jsonStr, typeReference);
        } catch (JSONException e) {
            Logger.error("jsonStr", e.toString());
            BaseData<Object> erros = parseBaseData(jsonStr);
            if (erros == null) {
                throw new Exception("json parse error");
            }
            baseData = new BaseData<>();
            baseData.setCode(erros.getCode());
            baseData.setMessage(erros.getMessage());
            baseData.setRedirect(erros.getRedirect());
            baseData.setValue(null);

            return baseData;
        }
        return baseData;
    }

    private static String cleanJson(String jsonStr) {
        // Unescapes \" first, then drops quotes around brackets, so {"list":"[1]"} becomes
        // {"list":[1]}. This applies to any quoted text starting with '[' or ending with ']'.
        jsonStr = jsonStr.replace("\\\"", "\"");
        jsonStr = jsonStr.replace("\"[", "[");
        jsonStr = jsonStr.replace("]\"", "]");

        return jsonStr;
    }
}
