/*
 * Static entry point of the SDK. Each init call first saves the app key, channel and client ids to
 * the "commonConfigure" preferences. Then, unless already initialized, it runs initSdk only in the
 * process named after the package. initSdk wires lifecycle callbacks, DeviceInfoManager and
 * configuration, creates the session and submits TokenTask, whose message 3 starts cached-data
 * replay and 60-second reporting in MessageHandler. logCustomEvent filters events by blacklist and
 * routing key and hands them to sessionTime.
 */
package com.valrerex.analitics.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrerex.analitics.cache.FallbackSession;
import com.valrerex.analitics.config.AppConfig;
import com.valrerex.analitics.config.ContextHolder;
import com.valrerex.analitics.config.ForkManager;
import com.valrerex.analitics.config.SdkConfigManager;
import com.valrerex.analitics.config.SessionHelper;
import com.valrerex.analitics.model.ParamMap;
import com.valrerex.analitics.report.DeviceInfoManager;
import com.valrerex.analitics.report.Logger;
import com.valrerex.analitics.util.CommonUtils2;
import com.valrerex.analitics.util.DataCache;
import com.valrerex.analitics.util.LifecycleCallbacks;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnaliticsSdk {

	/**
	 * Two worker threads; initSdk submits TokenTask here so the token request runs off the calling
	 * thread.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * Filled lazily from preferences by getChannelId; init's parameter of the same name shadows
	 * this field, so init never sets it.
	 */
	private static String channelId;

	/**
	 * Like channelId, set only by getClientId from preferences.
	 */
	private static String clientId;

	private static Application application;

	static String networkType = "";
	static Context appContext;
	/**
	 * Wall-clock time refreshed every second by MessageHandler message 1; the time-change receiver
	 * measures clock jumps against it.
	 */
	static long tickTime;

	/**
	 * Null until initSdk runs; sendEvent refuses to send while it is null.
	 */
	static DeviceInfoManager sessionTime;

	private static FallbackSession fallbackSession;
	static Handler handler = new MessageHandler(Looper.getMainLooper());

	public static void init(Context baseContext, String appId, String channelId, String clientId) {
		try {
			ContextHolder.setContext(baseContext);

			SharedPreferences.Editor editor = baseContext.getSharedPreferences("commonConfigure",
					Context.MODE_PRIVATE).edit();

			// Preferences are written on every call, before the initialized check, so later calls
			// still update the stored ids.
			editor.putString("appKey", appId);

			editor.putString("channelId", channelId);
			editor.putString("clientId", clientId);
			editor.commit();
			
			try {
				if (isInited()) {
					return;
				}

				// Assigned before the process check, so isInited turns true even in a process that
				// doesn't match, and later init calls there return early without running initSdk.
				application = (Application) ContextHolder.getContext();
	
				String packageName = application.getPackageName();
				int myPid = android.os.Process.myPid();  
				ActivityManager manager = (ActivityManager)application.getSystemService(Context.ACTIVITY_SERVICE);

		        Iterator<ActivityManager.RunningAppProcessInfo> it = manager.getRunningAppProcesses().iterator();  
		    
		        while(it.hasNext()) {
		        	ActivityManager.RunningAppProcessInfo info = it.next();
		            
		            if (info.pid == myPid && info.processName.equals(packageName)) {  
		                initSdk();
		                break;  
		            } 
		            
		            //非本应用的进程不做任何处理
		        }  
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initWithImei(Context context, String appId, String channelId, String clientId, String imei) {
		try {
			ContextHolder.setContext(context);
			SharedPreferences sp = context.getSharedPreferences("deviceConfigure",
					Context.MODE_PRIVATE);
			// Written before delegating to init, so the IMEI is stored even if init returns early;
			// initWithPname chains the same way for pname.
			sp.edit().putString("imei", imei).commit();
			
			init(context, appId, channelId, clientId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * imei,pname
	 */
	public static void initWithPname(Context context, String appId, String channelId,
			String clientId, String imei, String pname) {
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"commonConfigure", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("SP_COMMON_CONFIG_PNAME", pname);
			editor.commit();

			initWithImei(context, appId, channelId, clientId, imei);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送事件，带url后缀
	 */
	private synchronized static void sendEvent(String eventName, ParamMap paramMap, int du, String forkKey) {
		try {
	        // Thrown and caught locally, so a call before initSdk only prints a stack trace and
	        // drops the event.
	        if (sessionTime == null) {
	        	throw new Exception("SDK's SessionTime maybe not inited!");
			}
	        
			sessionTime.sendEvent(eventName, paramMap, du, forkKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static void logCustomEvent(String eventName, Map<String, String> eventParams, int duration) {
		try {
			if (!isInited()) {
				return;
			}

	        if (null == eventParams) {
	        	Logger.logEvent("----logCustomEvent---->>; eventParams: null");
				return;
			} else {

				Logger.logEvent("----logCustomEvent---->>eventName: " + eventName
						+ "; eventParams: " + eventParams.toString()
						+ "; du: " + duration);

				if (SdkConfigManager.getInstance().isEventForbidden(eventName)) {
					Logger.logEvent("----logCustomEvent----读取SDK配置，在黑名单中，自定义事件不上报");
					return;
				}

				ParamMap paramMap = new ParamMap();
				for (Map.Entry<String, String> entry : eventParams.entrySet()) {
					paramMap.put(entry.getKey(), entry.getValue());
				}

				// A missing or empty routing key falls back to the legacy data event service key.
				// The key is then resolved to a URL, and the event is sent only if that URL is
				// non-empty; otherwise it is dropped without a log line.
				String forkKey = ForkManager.getInstance().judgeForkUpload(eventName, eventParams);
				if (null == forkKey || 0 == forkKey.length()) {
					forkKey = "legacy/shm_video_interface/dataEventService";
				}

				String forkUrl = ForkManager.getInstance().getForkKey(forkKey);
				if (null != forkUrl && forkUrl.length() > 0) {
					sendEvent(eventName, paramMap, duration, forkUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public static boolean isInited() {
		boolean isInited = application != null;
		return isInited;
	}

	public static String getChannelId() {
		try {
			// An empty stored value is not cached, so each call rereads preferences until a
			// non-empty id is saved; if the read throws, the old field value, possibly null, is
			// returned.
			if (null == channelId || 0 == channelId.length()) {
				channelId = ContextHolder.getContext().getSharedPreferences("commonConfigure",
						Context.MODE_PRIVATE).getString("channelId", "");
			}
		} catch (Exception e) {
			Logger.log("error when getChannelId : " + e.getMessage());
		}
		return channelId;
	}

	public static String getClientId() {
		try {
			if (null == clientId || 0 == clientId.length()) {
				clientId = ContextHolder.getContext().getSharedPreferences("commonConfigure",
						Context.MODE_PRIVATE).getString("clientId", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientId;
	}

	private static void initSdk() {
		try {
			// The guard flag is set before every step below; if a later step throws, the flag
			// stays true and further calls return here.
			if (CommonUtils2.initialized) {
				Logger.log("----本地初始化成功，进行初始化保护---->>");
				return;
			}
			
			Context baseContext = ContextHolder.getContext();
			
			CommonUtils2.initialized = true;
			
			// 页面生命周期函数监听
			if (Build.VERSION.SDK_INT >= 14) {
				application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
			}

			Log.d("filter_sdk", "---------Acme Statistic SDK Version=3.2.4.8------------------");

			// Lifecycle callbacks are already registered at this point, so they stay registered if
			// this check fails.
			if (baseContext.getApplicationContext() == null) {
				throw new Exception("inputed Context is null, please check!");
			}
				
			appContext = baseContext.getApplicationContext();
			sessionTime = DeviceInfoManager.getInstance(appContext);
			
			if (Build.VERSION.SDK_INT < 14) {
				fallbackSession = FallbackSession.getInstance();
			}
			
			Logger.log(" ------appSign------ " + AppConfig.getInstance().getAppSign());

			// 获取终端sdk配置
			SdkConfigManager.getInstance().loadConfig();

            // Cached data is sent here only when the loaded configuration is not valid.
            boolean bSuccess = SdkConfigManager.getInstance().isConfigValid();
            if (!bSuccess) {
                // 上报缓存中数据
				DataCache.getInstance().sendCachedData();
            }

			SessionHelper.getInstance().createSession();

			// Last step: TokenTask posts message 3 when it finishes, which replays cached data and
			// starts the 60-second reports.
			executor.submit(new TokenTask());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
