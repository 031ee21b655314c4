/*
 * Builds and caches summary JSON objects for SMS messages. A summary is the "xy_summary" object
 * inside a message's parsed bubble data, with a simplified list of action buttons added under
 * NEW_ADACTION. querySummaryFromApi reads bubble data from the database and falls back to the API,
 * then stores the summary in a shared LRU cache keyed by message id plus receive time.
 * querySummaryFromCache only reads that cache, loadSummaryToCache fills it from stored match rows,
 * and clearSummaryCache drops one entry. Failures are swallowed and show up as null results.
 */
package cn.com.xy.sms.util;

import android.content.Context;
import android.util.LruCache;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseSummaryManager {

    public static final String SUMMARY_KEY = "xy_summary";
    public static final String NEW_ADACTION = "NEW_ADACTION";

    public static final int DUOQU_SDK_SUMMARY_CACHE_SIZE = 50;

    /**
     * LruCache counts entries by default, so this holds at most 50 summaries and evicts the least
     * recently used one. It is static, so every caller shares it.
     */
    private static final LruCache<String, JSONObject> mSummaryCache = new LruCache<String, JSONObject>(DUOQU_SDK_SUMMARY_CACHE_SIZE);

    /**
     * Wraps the bubble data in a message object and asks the SDK action handler for its buttons. A
     * non-numeric id or null bubble data throws inside the try, so the method returns null.
     */
    private static JSONArray getActionArrayData(Context context,String id, String phoneNum, String msgBody, long receiveTime, Map<String, String> smsParamsMap,
            JSONObject bubbleObjData) {
        try {
            BusinessSmsMessage message = BusinessSmsMessage.createMsgObj();
            message.smsId = Long.parseLong(id);
            message.bubbleJsonObj = bubbleObjData;
            message.messageBody = msgBody;
            message.originatingAddress = phoneNum;
            message.titleNo = bubbleObjData.optString("title_num");
            message.viewType = 1;
            // convertMapType copies into a new map, so adding "isUseNewAction" never touches the
            // caller's map. A value the caller already set for that key is kept; otherwise it
            // defaults to "true".
            Map<String, Object> param = convertMapType(smsParamsMap);
            if (param == null) {
                param = new HashMap<String, Object>();
                param.put("isUseNewAction", "true");
            } else if(!param.containsKey("isUseNewAction")){
                param.put("isUseNewAction", "true");
            }
            JSONArray actions = DuoquUtils.getSdkDoAction().getActionArrayData(context,message,param);
            // If the first lookup gives nothing, the overload taking an empty string and 2 is
            // tried before simplifying.
            if(actions == null ) {
                actions = DuoquUtils.getSdkDoAction().getActionArrayData(context,message,"",2,param);
            }
            actions  = getSimpleActionArrayData(actions);
            return actions;
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Joins the two values as text, e.g. msgId "12" and receiveTime 345 give "12345". An empty id
     * gives null, and callers then skip the cache.
     */
    private static String getKey(String msgId, long receiveTime) {
        if(StringUtils.isNull(msgId)) {
            return null ;
        } 
        return msgId + String.valueOf(receiveTime);
    }
    
    /**
     * Copies each entry into a new map typed for the action API. A null input gives null, not an
     * empty map.
     */
    private static HashMap<String, Object> convertMapType(Map<String, String> filterData) {
        if(filterData == null) {
            return null;
        }
        HashMap<String, Object> smsParamsMap = new HashMap<String, Object>();
        for (Iterator<Entry<String, String>> iterator = filterData.entrySet().iterator(); iterator.hasNext();) {
            Entry<String, String> entry = iterator.next();
            smsParamsMap.put(entry.getKey(), entry.getValue());
        }
        return smsParamsMap;
    }
    /**
     * Keeps only "btn_name" and "action_data" from each action. For example,
     * [{"btn_name":"Pay","action_data":"x","icon":"y"}] becomes
     * [{"btn_name":"Pay","action_data":"x"}]. A null or empty input gives null. An element that is
     * not an object throws and ends the loop, and the array built so far is still returned.
     */
    private static JSONArray getSimpleActionArrayData(JSONArray resultArray)
    {
        if(resultArray != null && resultArray.length() > 0)
        {
            JSONArray newArray = new JSONArray();
            try{
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject actObj = resultArray.optJSONObject(i);
                String showNmae = actObj.optString("btn_name");
                String actionData = actObj.optString("action_data");
                JSONObject newObj = new JSONObject();
                newObj.put("btn_name", showNmae);
                newObj.put("action_data", actionData);
                newArray.put(newObj);
            }
            }catch(Throwable t)
            {
                
            }
            return newArray;
        }
        return null;
    }

    /**
     * Adds the actions to the summary inside the bubble data itself, so the returned object and
     * bubbleObjData share that change. Null bubble data, or bubble data without "xy_summary",
     * gives null.
     */
    private static JSONObject getSummeryFromOrgJSONObject(Context context,String id, String phoneNum, String msgBody, long receiveTime, Map<String, String> smsParamsMap, JSONObject bubbleObjData) {
        if(bubbleObjData == null) {
            return null;
        }
        JSONObject summaryJsonObject  =null;
        try {
          JSONArray actins = getActionArrayData(context,id,  phoneNum,   msgBody,   receiveTime,   smsParamsMap,   bubbleObjData);
           summaryJsonObject = bubbleObjData.optJSONObject(SUMMARY_KEY);
          if(summaryJsonObject !=null) {
              // With org.json, putting a null value removes the key, so a message with no actions
              // ends up with no NEW_ADACTION entry.
              summaryJsonObject.put(NEW_ADACTION, actins);
          }
        } catch (Throwable t) {
        }
        return summaryJsonObject;
    }

    /**
     * Reads each row into a JSON object and lets MatchCacheManager process it. Rows whose
     * "bubble_result" can then be read as a JSON object get their summary and actions put in the
     * cache. Actions here are built with an empty message body and no parameters. Any exception
     * stops the loop and returns null.
     */
    private static Map<String, JSONObject> handleMap(Context context, XyCursor cursor) {
        if(cursor != null && cursor.getCount() != 0) {
        }else {
            return null;
        }
        Map<String, JSONObject> map = null;
        try{
        map = new HashMap<String, JSONObject>();
        while(cursor.moveToNext()) {
            JSONObject obj = new JSONObject();
            String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            long receicveTime = cursor.getLong(cursor.getColumnIndex("sms_receivetime"));
            String content = cursor.getString(cursor.getColumnIndex("bubble_result"));
            String phoneNum = cursor.getString(cursor.getColumnIndex("phonenum"));
            obj.put("msg_id", msgId);
            obj.put("phonenum", phoneNum);
            obj.put("bubble_lasttime", cursor.getString(cursor.getColumnIndex("bubble_lasttime")));
            obj.put("bubble_result", content);
            obj.put("sms_receivetime", receicveTime);
            MatchCacheManager.handOnlyRichObjData(obj);
            JSONObject bubbleData = obj.optJSONObject("bubble_result");
            if(bubbleData != null) {
                JSONArray actionsData = ParseSummaryManager.getActionArrayData(context,msgId, phoneNum, "", receicveTime, null, bubbleData);
                JSONObject summary = bubbleData.optJSONObject(ParseSummaryManager.SUMMARY_KEY);
                if(summary != null) {
                    summary.put(ParseSummaryManager.NEW_ADACTION, actionsData);
                    ParseSummaryManager.putSummaryToCache(getKey(msgId, receicveTime), summary);
                }
            }
        }
        }catch(Exception e) {
           return null;
        }
        return map;
    }

    
    public static void loadSummaryToCache(Context context, Map<String, String> smsParamsMap, int limit) {
        XyCursor cursor = null;
        try {
            // group by phonenum keeps one row per phone number, and the newest receive times come
            // first. Rows with a zero receive time are left out.
            String sql = "select msg_id,phonenum, bubble_lasttime , bubble_result,sms_receivetime from tb_match_cache where sms_receivetime <> 0  group by phonenum order by sms_receivetime desc";
            // A limit of zero or less leaves the query unbounded.
            if (limit > 0) {
                sql += " limit " + limit;
            }
            cursor = DBManager.rawQuery(sql, null);
            handleMap(context, cursor);
        } catch (Throwable e) {

        } finally {
            // Runs on success and failure alike, so the cursor is always closed.
            XyCursor.closeCursor(cursor, true);
        }
    }

    /** Drops the cached summary of the message. */
    public static void clearSummaryCache(String msgId, long receiveTime) {
        // An empty id gives a null key, and nothing is removed.
        String key = getKey(msgId, receiveTime);
        if (key != null) {
            mSummaryCache.remove(key);
        }
    }

    private static void putSummaryToCache(String id, JSONObject summaryJsonObject) {
        if (mSummaryCache == null) {
            return;
        }
        // A null summary is not stored, so a failed lookup leaves any older cached entry in place.
        if(summaryJsonObject== null) {
            return;
        }
        new StringBuilder(" putSummaryToCache summary length = ").append(summaryJsonObject.length());
        mSummaryCache.put(id, summaryJsonObject);
    }

    /**
     * Needs a context and a non-empty id, phone number and body; otherwise it returns null before
     * any lookup.
     */
    public static JSONObject querySummaryFromApi(Context context,String id, String phoneNum, String msgBody, long receiveTime, Map<String, String> smsParamsMap) {
        if(context == null) {
            return null;
        }
        if(StringUtils.isNull(id)) {
            return null;
        }
        if(StringUtils.isNull(phoneNum)) {
            return null;
        }
        if(StringUtils.isNull(msgBody)) {
            return null;
        }
        JSONObject summaryJsonObject = null;
        try {
            JSONObject bubbleObjData = ParseRichBubbleManager.queryBubbleDataFromDb(id, phoneNum, msgBody, receiveTime);
            summaryJsonObject = getSummeryFromOrgJSONObject(context,id,  phoneNum,   msgBody,   receiveTime,   smsParamsMap,   bubbleObjData);
            // The API is called only when the database gives no usable summary, either because
            // there is no bubble data or because it has no "xy_summary".
            if(summaryJsonObject == null)
            {
                bubbleObjData =  ParseRichBubbleManager.queryBubbleDataFromApi(id, phoneNum, msgBody, "", receiveTime, smsParamsMap);
                summaryJsonObject = getSummeryFromOrgJSONObject(context,id,  phoneNum,   msgBody,   receiveTime,   smsParamsMap,   bubbleObjData);
            }
            // Database hits are cached too. A null result is skipped by putSummaryToCache.
            putSummaryToCache(getKey(id ,receiveTime), summaryJsonObject);
        } catch (Throwable t) {
        }
        return summaryJsonObject;
    }
    
    /**
     * Never parses or queries anything; it returns only what an earlier API call or preload
     * stored. The id is not checked here, but an empty id gives a null key and so a null result.
     */
    public static JSONObject querySummaryFromCache(Context context,String id, String phoneNum, String msgBody, long receiveTime, Map<String, String> smsParamsMap) {
        if(context == null) {
            return null;
        }
        if(StringUtils.isNull(phoneNum)) {
            return null;
        }
        if(StringUtils.isNull(msgBody)) {
            return null;
        }
        JSONObject jsonObject = null;
        String key = getKey(id , receiveTime);
        if (mSummaryCache != null && key != null) {
            jsonObject =  mSummaryCache.get(key);
        }
        return jsonObject;
    }
}
