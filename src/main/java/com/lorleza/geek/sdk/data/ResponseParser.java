/*
 * Parses a generic server reply into ResponseResult, copying its code and message and the string
 * value held in the data object's extra object. It also builds a one-field request wrapper and an
 * empty JSON string.
 */
package com.lorleza.geek.sdk.data;

import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.util.ByteEncoder;

import org.json.JSONObject;

public final class ResponseParser {

   public static final String codeKey = Constants.CODE_KEY;

   public static final String messageKey = Constants.MESSAGE_KEY;

   public static final String dataKey = Constants.DATA_KEY;

   public static final String paramKey = Constants.URL_KEY;

   public static final String extraDataKey = ByteEncoder.unscrambleToString(new byte[]{});

   public static final String valueKey = ByteEncoder.unscrambleToString(new byte[]{});

   /**
    * Never throws. When the text fails to parse, code stays -1 and message stays null. When it
    * parses, a missing message becomes an empty string, and data or extra stay null if their
    * objects are absent.
    */
   public static ResponseResult parseResponse(String responseText) {
      ResponseResult result = new ResponseResult();
      try {
         JSONObject resObj = new JSONObject(responseText);
         int code = resObj.optInt(codeKey, -1);
         String message = resObj.optString(messageKey);
         result.code = code;
         result.message = message;
         JSONObject dataObj = resObj.optJSONObject(dataKey);
         if (dataObj != null) {
            ResponseData dataItem = new ResponseData();
            JSONObject extraObj = dataObj.optJSONObject(extraDataKey);
            if (extraObj != null) {
               ResponseValue value = new ResponseValue();
               value.value = extraObj.optString(valueKey);
               dataItem.extra = value;
            }
            result.data = dataItem;
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
      return result;
   }

   /**
    * Always returns "{}".
    */
   public static String buildEmptyJson() {
      return new JSONObject().toString();
   }

   public static final class ResponseResult {

      public int code = -1;

      public String message;

      public ResponseData data;
   }

   public static final class ResponseData {

      public ResponseValue extra;
   }

   public static final class ResponseValue {

      public String value;
   }

   /**
    * 创建请求的包装json
    */
   public static JSONObject buildRequest(String content) {
      JSONObject realJson = new JSONObject();
      try {
         realJson.put(paramKey, content);
      } catch (Throwable t) {
         t.printStackTrace();
      }
      return realJson;
   }
}
