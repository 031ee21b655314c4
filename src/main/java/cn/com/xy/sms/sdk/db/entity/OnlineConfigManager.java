/*
 * Serves online configuration values by key and schedules OnlineConfigQueryTask on a Handler. The
 * getters read straight from DexUtil when the CHECK_ONLINE_CONFIG_VALID parameter is set and the
 * AIDL action is unsupported; otherwise they use an in-memory cache filled lazily from
 * LocalOnlineConfig. save writes a received JSON array to LocalOnlineConfig, replaces the cached
 * entries and notifies registered processors with each key. init posts the task after whatever
 * remains of the configured cycle since the run time stored by saveExecuteTime.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.os.Handler;
import android.text.TextUtils;

import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.functions.Action1;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.FileUtils;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineConfigManager {
	
	private static final int STATE_END=3;
	
	/**
	 * Marks keys with no local entry so a miss is cached too; the getters compare against this
	 * exact instance to fall back to their defaults.
	 */
	private static final JSONObject EMPTYOBJ=new JSONObject();
	
	public static final String ONLINE_CONFIG_CYCLE="ONLINE_CONFIG_CYCLE";
	
	public static final String ONLINE_CONFIG_UPDATE_TIME="ONLINE_CONFIG_UPDATE_TIME";
	
	public static final String ONLINE_CONFIG_POINT="ONLINE_CONFIG_POINT";
	
	public static final String ONLINE_CONFIG_PAGE="ONLINE_CONFIG_PAGE";
	
	
	//缓存内存数据
	private static  Map<String,JSONObject> cache=new ConcurrentHashMap<String,JSONObject>();
	
	/**
	 * Tasks posted here run on the looper returned by Schedulers.dispatcher().
	 */
	private static  Handler mHandler=new Handler(Schedulers.dispatcher());


	public static boolean checkPublicServiceExist() {
		
		// True unless FileUtils finds no DataManagement_ jar under the parse path, as judged by
		// StringUtils.isNull.
		String filePath = FileUtils.getFilePath(Constant.getPARSE_PATH(), "DataManagement_", ".jar");
	    if(StringUtils.isNull(filePath)) {
	    	return false;
	    }else {
	    	return true;
	    }
	}
	
	/**
	 * Called in registration order by dispatchProcessor; null registrations are ignored, and a
	 * processor added twice is called twice.
	 */
	private static List<Action1<String>> processors=new  ArrayList<Action1<String>>();
	static SilenceRunnable	updateRunnable=new OnlineConfigQueryTask();
	
	public static void init() {
		
		// With no stored run time the delay comes out as 0, so the task is posted at once.
		long executeDelay = getExecuteDelay();
		nextTime(updateRunnable, executeDelay);
	}
	public static void registerProcessor(Action1<String> processor) {
		if(processor!=null) {
			processors.add(processor);
		}
		
	}
	
	public static void removeProcessor(Action1<String> processor) {
		if(processor!=null) {
			processors.remove(processor);
		}
	}
	
	public static void dispatchProcessor(String keyName) {
		if(!TextUtils.isEmpty(keyName)) {
			for(int i=0;i<processors.size();i++) {
				processors.get(i).call(keyName);
			}
		}
	}
	
	static void nextTime(SilenceRunnable task,long delayTime) {
		if(task!=null) {
			// A positive delay starts a new cycle, so the task's count and run-data key are reset
			// first; a zero delay posts it unchanged.
			if(delayTime>0) {
				task.resetCount();
				task.saveRunDataKeyValid("");
			}
			mHandler.postDelayed(task, delayTime);
		}
		
	}
	
	static void saveExecuteTime(long time) {
	    SysParamEntityManager.setParam(ONLINE_CONFIG_UPDATE_TIME, String.valueOf(time));
	}
	
	/**
	 * 获取任务延时时间
	 * @return
	 */
	public static long getExecuteDelay() {
		// Example: last run at 1,000,000 ms with the default one-day cycle of 86,400,000 ms gives
		// 87,400,000; at a current time of 50,000,000 the delay is 37,400,000 ms, and once that
		// time has passed max clamps it to 0.
		long updateTime=SysParamEntityManager.getLongParam(ONLINE_CONFIG_UPDATE_TIME, 0L, Constant.getContext());
		long updateCycle=getLong(ONLINE_CONFIG_CYCLE, 24*60*60*1000L);
		long temp=updateTime+updateCycle;
		return Math.max(0L, temp-System.currentTimeMillis());
	}
	
	/**
	 * 保存在线配置并更新缓存
	 */
	static synchronized void save(JSONArray jsonArray) {
		try {
			if(jsonArray==null) {
				return;
			}
			// Each entry is cached before its processors run, so a processor reading that key
			// through a getter sees the new object; an exception stops the loop but leaves entries
			// already cached.
			LocalOnlineConfig.saveAll(jsonArray);
			for(int i=0;i<jsonArray.length();i++) {
				JSONObject object=jsonArray.optJSONObject(i);
				if(object!=null) {
					//更新缓存数据
					cache.put(object.optString("keyName"), object);
					dispatchProcessor(object.optString("keyName"));
				}
			
			}
		} catch (Exception e) {
			
		}
	}
	private static synchronized JSONObject get(String keyName) {
		if(TextUtils.isEmpty(keyName)) {
			return null;
		}
		if(cache==null) {
			cache=new ConcurrentHashMap<String,JSONObject>();
		}
		// The first read of a key queries LocalOnlineConfig, and a missing key is cached as
		// EMPTYOBJ, so later reads skip the query until save replaces the entry.
		if(!cache.containsKey(keyName)) {
			//缓存中没有则查询本地配置
			JSONObject queryByKeyName = LocalOnlineConfig.queryByKeyName(keyName);
			queryByKeyName=(queryByKeyName==null?EMPTYOBJ:queryByKeyName);
			cache.put(keyName, queryByKeyName);
			return queryByKeyName;
		}else {
			return cache.get(keyName);
		}
	}
	
	public static long getLong(String keyName,long defaultValue) {
		long temp=defaultValue;
		boolean aidlAction = DuoquUtils.getAidlAction().supportAidlAction();
		// When the AIDL action is supported, the DexUtil path is never used, whatever the stored
		// parameter says.
		boolean CHECK_ONLINE_CONFIG_VALID = (aidlAction ?false:SysParamEntityManager.getBooleanParam(Constant.getContext(), "CHECK_ONLINE_CONFIG_VALID"));
		if(CHECK_ONLINE_CONFIG_VALID) {
			String onLineConfigdata = DexUtil.getOnLineConfigdata(keyName);
			// A null from DexUtil or an unparsable number leaves defaultValue in place.
			if(onLineConfigdata!=null) {
				try {
					temp=Long.parseLong(onLineConfigdata);
				} catch (NumberFormatException e) {
					//解析失败则使用默认值
				}
			}
		}else {
			JSONObject queryByKeyName =get(keyName);
			if(!EMPTYOBJ.equals(queryByKeyName)) {
				// optLong also returns defaultValue when keyValue is missing or cannot be read as
				// a number.
				temp=queryByKeyName.optLong("keyValue",defaultValue);
			}
		}
		return temp;
		
	}
	public static int getInt(String keyName,int defaultValue) {
		int temp=defaultValue;
		boolean aidlAction = DuoquUtils.getAidlAction().supportAidlAction();
		boolean CHECK_ONLINE_CONFIG_VALID = (aidlAction ?false:SysParamEntityManager.getBooleanParam(Constant.getContext(), "CHECK_ONLINE_CONFIG_VALID"));
		if(CHECK_ONLINE_CONFIG_VALID) {
			String onLineConfigdata = DexUtil.getOnLineConfigdata(keyName);
			if(onLineConfigdata!=null) {
				try {
					temp=Integer.parseInt(onLineConfigdata);
				} catch (NumberFormatException e) {
					//解析失败则使用默认值
				}
			}
		}else {
			JSONObject queryByKeyName =get(keyName);
			if(!EMPTYOBJ.equals(queryByKeyName)) {
				temp=queryByKeyName.optInt("keyValue",defaultValue);
			}
		}
		return temp;
	}
	
	public static String getString(String keyName,String defaultValue) {
		String temp=defaultValue;
		boolean aidlAction = DuoquUtils.getAidlAction().supportAidlAction();
		boolean CHECK_ONLINE_CONFIG_VALID = (aidlAction ?false:SysParamEntityManager.getBooleanParam(Constant.getContext(), "CHECK_ONLINE_CONFIG_VALID"));
		if(CHECK_ONLINE_CONFIG_VALID) {
			String onLineConfigdata = DexUtil.getOnLineConfigdata(keyName);
			if(onLineConfigdata!=null) {
				temp=onLineConfigdata;
			}
		}else {
			JSONObject queryByKeyName =get(keyName);
			if(!EMPTYOBJ.equals(queryByKeyName)) {
				// Unlike the other getters, no fallback is passed, so a cached entry without
				// keyValue yields an empty string rather than defaultValue.
				temp=queryByKeyName.optString("keyValue");
			}
		}
		return temp;
		
	}
	
	public static boolean getBoolean(String keyName,boolean defaultValue) {
		boolean temp=defaultValue;
		boolean aidlAction = DuoquUtils.getAidlAction().supportAidlAction();
		boolean CHECK_ONLINE_CONFIG_VALID = (aidlAction ?false:SysParamEntityManager.getBooleanParam(Constant.getContext(), "CHECK_ONLINE_CONFIG_VALID"));
		if(CHECK_ONLINE_CONFIG_VALID) {
			String onLineConfigdata = DexUtil.getOnLineConfigdata(keyName);
			if(onLineConfigdata!=null) {
				try {
					// parseBoolean does not throw: any text other than "true" in any letter case
					// gives false, not defaultValue.
					temp=Boolean.parseBoolean(onLineConfigdata);
				} catch (Throwable e) {
					//解析失败则使用默认值
				}
			}
		}else {
			JSONObject queryByKeyName =get(keyName);
			if(!EMPTYOBJ.equals(queryByKeyName)) {
				temp=queryByKeyName.optBoolean("keyValue",defaultValue);
			}
		}
		return temp;
	}
	
	public static int getOnlineIntData(String keyName,int defaultValue) {
		int temp=defaultValue;
		temp=getInt(keyName, defaultValue);
		return temp;
	}
	
	public static void stopLocalOnlineConfig() {
		if(mHandler!=null) {
			// Removes only pending posts of the shared updateRunnable; a run already in progress
			// is not interrupted.
			mHandler.removeCallbacks(updateRunnable);
		}
	}

}
