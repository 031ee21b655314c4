/*
 * Turns one SMS into a JSON card result for a watch. parseMsgForCardWatch throws on a null
 * context, number or body, then runs the general parser and converts its map into a bubble map
 * through DexUtil. It attaches any watch data and hands the map to parseMsgToBubbleCardResult,
 * which merges scene resources looked up by "title_num" and converts the map to JSON. A failed
 * parse or any exception yields null.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析短信接口
 */
public class ParseCardWatchManager {

	private static final String TAG = ParseCardWatchManager.class.getSimpleName();

	/**
	 * Puts each entry into a new JSONObject; if any put throws JSONException, the whole conversion
	 * returns null rather than a partial object, and removeUselessKey runs only on a complete one.
	 */
	private static JSONObject changeMapToJson(Map<String, Object> map) {
		JSONObject jsonObject = new JSONObject();
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			try {
				jsonObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				return null;
			}
		}
		MatchCacheManager.removeUselessKey(jsonObject);
		return jsonObject;

	}
	
	/**
	 * Resources are required by default: a null map or a missing "isNeedRes" key gives true,
	 * otherwise only "true" in any letter case does, so {"isNeedRes":"TRUE"} gives true, while
	 * "yes" or a null value gives false.
	 */
	private static boolean isNeedRes(Map<String, String> extendMap){
		if(extendMap == null){
			return true;
		}
		if(!extendMap.containsKey("isNeedRes")){
			return true;
		}
		
		return "true".equalsIgnoreCase(extendMap.get("isNeedRes"));
	}

	public static JSONObject parseMsgForCardWatch(Context context,String smsPhoneNumber,String smsCenterNumber, String smsContent,Map<String,String> extendParamsMap) throws Exception{
		if(context == null){
			throw new Exception(" Context is null.");
		}
		if(smsPhoneNumber == null){
			throw new Exception(" phoneNumber is null.");
		}
		if(smsContent == null){
			throw new Exception(" smsContent is null.");
		}

		try {
			Map<String, Object> result = ParseManager.parseMsgToMap(context, smsPhoneNumber, smsCenterNumber, smsContent, 0,extendParamsMap);		
			// A parse status of -1 is treated the same as a null result.
			if(result == null || ParseBubbleManager.getParseStatu(result) == -1){
				return null;
			}
			Map<String, Object> bubleMap = DexUtil.handerBubbleValueMap(result);
			if(bubleMap == null){
				return null;
			}
			if(bubleMap.isEmpty()){
				return null;
			}
			JSONObject watchJsObj= DexUtil.handerWatchValueMap(bubleMap);
			// The key is added only for a non-empty object, so an empty watch result leaves
			// "watchJsObj" absent.
			if(watchJsObj != null && watchJsObj.length() > 0){
				bubleMap.put("watchJsObj", watchJsObj);
			}
			return parseMsgToBubbleCardResult(bubleMap,extendParamsMap);
		} catch (Throwable t) {
			new StringBuilder().append(TAG).append(" parseMsgForCardWatch error: ");
		}
		return null;
	}

	/**
	 * Yields null for a null map, when resources are required but the popup check or resource
	 * lookup fails, or when anything throws.
	 */
	private static JSONObject parseMsgToBubbleCardResult(Map<String, Object> bubleMap ,Map<String,String> extendParamsMap) {        	        
		JSONObject bubbleJson = null;
		try{
			if(bubleMap != null){
				String titleNum = (String) bubleMap.get("title_num");  
				HashMap<String, String> resMap = SceneResourceLoader.getResourceMap(titleNum);
				boolean hasRes = false;
				if(resMap == null || resMap.isEmpty()){
					hasRes = false;
				}else{
					hasRes = true;
				}
				// Return the bubble result unless resources are required and missing or popup is not allowed
				if(!isNeedRes(extendParamsMap) || (hasRes && PopupUtil.isPopupAble(bubleMap, titleNum) )){   
					if(resMap != null){
						// Runs after the bubble values are set, so resource entries overwrite
						// bubble keys with the same name.
						bubleMap.putAll(resMap); 	
					}
					bubbleJson = changeMapToJson(bubleMap);
				}
			}
		}catch(Throwable throwable){
			;
		}
		// Called on every call, including those that return null.
		SceneConfigSyncThread.startIfIdle();
		return bubbleJson;
	}
}
