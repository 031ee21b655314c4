/*
 * Turns one SMS into a JSON result for a box view, or into a card array built from that JSON.
 * Inputs are null-checked, parsed into a map by ParseManager, and passed through the DexUtil
 * bubble and box handlers. The result is then gated on scene resources and a popup check, merged
 * with those resources, and converted to JSON. Every path through parseMsgToBubbleResult ends by
 * calling SceneConfigSyncThread.startIfIdle.
 */
package cn.com.xy.sms.util;

import android.content.Context;

import cn.com.xy.sms.sdk.scene.SceneResourceLoader;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.util.PopupUtil;
import cn.com.xy.sms.sdk.util.SceneConfigSyncThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseBoxMsgManager {
	
    /**
     * A JSONException on any one entry (a null key, for example) makes the whole result null,
     * never a partial object; the surviving JSON is then trimmed by removeUselessKey.
     */
    private static JSONObject changeMapToJson(Map<String, Object> map){
        JSONObject json = new JSONObject();
        Iterator iter = map.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry entry = (Map.Entry) iter.next();
            try {
                json.put((String)entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                 return null;
            }
        }
        MatchCacheManager.removeUselessKey(json);
        return json;
    }
    

    /**
     * True when extend is null or has no "isNeedRes" key; otherwise only a case-insensitive "true"
     * counts, so "TRUE" gives true and "no" or a null value gives false.
     */
    private static boolean isNeedRes(Map<String,String> map){
        if(map == null){
            return true;
        }
        if(!map.containsKey("isNeedRes")){
            return true;
        }
        return "true".equalsIgnoreCase(map.get("isNeedRes"));
        
    }
    
    /**
     * Parsing SMS interface
     * @param context
     * @param phoneNumber
     * @param centerNumber
     * @param smsContent
     * @param extend 扩展参数，可含 isNeedRes（是否操作资源）
     * @return parseResult
     * @throws Exception
     */
    public static JSONObject parseMsgForBox(Context context,String phoneNumber,String centerNumber,String smsContent,Map<String,String> extend)throws Exception{
        // These checks run outside the try block, so only these three errors reach the caller;
        // every later failure returns null.
        if(context == null) {
            throw new Exception(" Context is null.");
        }
        if(phoneNumber == null) {
            throw new Exception(" phoneNumber is null.");
        }
        if(smsContent == null) {
            throw new Exception(" smsContent is null.");
        }
        try {
            Map<String, Object> firstResMap = ParseManager.parseMsgToMap(context, phoneNumber, centerNumber, smsContent,0L, extend);
            // A parse status of -1 is treated as a failed parse.
            if(firstResMap == null || ParseBubbleManager.getParseStatu(firstResMap) == -1){
                return null;
            }
            // The handler may return a new map, so the reference is replaced; a null or empty
            // result ends in null.
            firstResMap = DexUtil.handerBubbleValueMap(firstResMap);
            if(firstResMap == null){
                return null;
            }
            if(firstResMap.isEmpty()){
                return null;
            }
            JSONObject boxJson = DexUtil.handerBoxValueMap(firstResMap);
            // "boxJsObj" is set only for non-empty box JSON, and it is carried into the returned
            // JSON by changeMapToJson.
            if(boxJson != null && boxJson.length()>0){
            	firstResMap.put("boxJsObj", boxJson);
			}
            return parseMsgToBubbleResult(firstResMap, extend);
        } catch (Exception e) {
            return null;
        }        

    }
    
    /**
     * Parsing SMS interface
     * @param context
     * @param phoneNumber
     * @param centerNumber
     * @param smsContent
     * @param extend 扩展参数，可含 isNeedRes（是否操作资源）
     * @return parseResult
     * @throws Exception
     */
    public static JSONArray parseMsgForCardArray(Context context,String phoneNumber,String centerNumber,String smsContent,Map<String,String> extend)throws Exception{
    	// A null here covers both a failed parse and a swallowed exception.
    	JSONObject json = parseMsgForBox(context, phoneNumber, centerNumber, smsContent, extend);
    	if(json == null){
    		return null;
    	}
    	return DexUtil.parseMsgForCardArray(json, extend);
 
    }

    private static JSONObject parseMsgToBubbleResult(Map<String, Object> firstResMap, Map<String,String> extend) {
        if (firstResMap == null) {
            SceneConfigSyncThread.startIfIdle();
            return null;
        }
        try {
            // A non-String title_num throws ClassCastException, which the Throwable catch turns
            // into null.
            String titleNum = (String) firstResMap.get("title_num");
            HashMap<String, String> resMap = SceneResourceLoader.getResourceMap(titleNum);
            boolean canPopMessage = resMap != null && !resMap.isEmpty();
            // && binds before ||, so this reads !isNeedRes || (canPopMessage && isPopupAble). With
            // isNeedRes "false", it proceeds even with no resources and never calls isPopupAble.
            if (!isNeedRes(extend) || canPopMessage && PopupUtil.isPopupAble(firstResMap, titleNum)) {
                if (resMap != null) {
                    // Resource entries overwrite parse entries that share a key.
                    firstResMap.putAll(resMap);
                }
                JSONObject changeMapToJson = changeMapToJson(firstResMap);
                SceneConfigSyncThread.startIfIdle();
                return changeMapToJson;
            }
        } catch (Throwable e) {

        }
        SceneConfigSyncThread.startIfIdle();
        return null;
    }
}
