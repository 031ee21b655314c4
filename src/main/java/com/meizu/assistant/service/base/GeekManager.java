/*
 * Drives an external scene SDK that reports when the device enters or leaves a shop, and turns its
 * events into listener notifications. start() initializes the SDK on the single worker scheduler,
 * and every SDK callback is re-posted to that scheduler, where its code selects init, enter-shop,
 * leave-shop or nearby-POI handling. On entering a shop the place JSON is paired with the latest
 * location and scene id from the reminder manager, or parked until onValues delivers them, then
 * checked by a server lookup before listeners hear of it. The nested handler turns a local
 * broadcast with coordinates into a nearby-POI query whose server reply is forwarded to listeners.
 * The int state field gates which SDK calls are allowed.
 */
package com.meizu.assistant.service.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.CinemaBean;
import com.meizu.assistant.service.module.GeekPlaceBean;
import com.meizu.assistant.service.module.GeekPlaceInitResult;
import com.meizu.assistant.service.module.GeekPlacePoiBean;
import com.meizu.assistant.service.module.GeekPoiData;
import com.meizu.assistant.service.module.GeekPoiResult;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.StringUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.flyme.internet.util.ByteEncoder;
import com.lorleza.geek.sdk.BaseGeekCallback;
import com.lorleza.geek.sdk.BaseGeekSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

/**
 * Process-wide singleton that is also the reminder manager's ValueCallback2, so locateCurrentScene
 * can ask for location values that arrive later in onValues.
 */
public class GeekManager implements LocalDataManager.ValueCallback2 {

	private static final String TAG = "GeekManager";

	/**
	 * The instance keeps the Application and the handler's registered receiver for the life of the
	 * process.
	 */
	@SuppressLint("StaticFieldLeak")
	private static GeekManager instance;

	private final List<GeekListener> listeners = new ArrayList<>();


	/**
	 * initSdk sets 1, onSdkInit sets 2 on success or 0 otherwise, resumeScan sets 3, release sets
	 * 0; stopScan leaves it unchanged.
	 */
	private int state;// 0->初始态，1->初始化中，2->初始化成功，3->扫描中

	private String uuid;

	/**
	 * Taken from field 2 of the reminder record in locateCurrentScene, or field 4 of values[2] in
	 * onValues.
	 */
	private String sceneId;// 当前gps的scan_scene

	private double latitude;

	private double longitude;

	private boolean shopLeft;// 离开店铺

	private long enterTime;// 进入店铺时间

	/**
	 * Set by enterScene when no recent location exists; onValues replays it and clears it to the
	 * empty string.
	 */
	private String pendingScene;// 等待定位结果的店铺数据

	private boolean inShop;// 是否在店铺内

	private final Application application;
	private final NearbyPoiHandler poiHandler;

	private GeekManager(Application application){
		this.application = application;
		this.poiHandler = new NearbyPoiHandler(this.application);
	}

	/**
	 * Creates the singleton on first call; later calls ignore their argument and return the
	 * existing instance.
	 */
	public static GeekManager getInstance(Application application){
		if(instance == null){
			instance = new GeekManager(application);
		}
		return instance;
	}

	/**
	 * From state 0 this starts async init, which resumes scanning on its own once the SDK reports
	 * success; otherwise it only restarts scanning, which does nothing while init is still pending
	 * (state 1).
	 */
	public void start(){
		if(!NetworkUtils.isNetworkAvailable(application)) {
			Log.w(TAG, "no network");
			return;
		}

		if(state == 0){
			initSdk();
		}else{
			resumeScan();
		}
	}

	/**
	 * Resetting state to 0 makes the next start() initialize the SDK again.
	 */
	public void release(){
		AssistantLog.debug(TAG,"release");
		BaseGeekSdk.release();
		poiHandler.unregister();
		state = 0;
	}

	/**
	 * Scanning is allowed only after a successful init (2) or while already scanning (3).
	 */
	private void resumeScan(){
		AssistantLog.debug(TAG,"startScanScene state:" + state);
		if(state == 2 || state == 3){
			BaseGeekSdk.startScanScene();
			state = 3;
		}
	}

	/**
	 * Because state stays at 3, a later start() resumes scanning instead of re-initializing.
	 */
	public void stopScan(){
		AssistantLog.debug(TAG,"stopScanScene state:"+state);
		if(state == 2 || state == 3){
			BaseGeekSdk.stopScanScene();
		}
	}

	/**
	 * Ignored before init succeeds; the answer comes back asynchronously as SDK callback code 113.
	 */
	public void queryNearby(double latitude, double longitude){
		if(state >= 2){
			BaseGeekSdk.queryNearbyPoi(latitude, longitude, "GCJ02");
		}
	}

	/**
	 * Duplicates are detected with equals and skipped, so a listener is notified once per event.
	 */
	public void addListener(GeekListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(GeekListener listener) {
		if(listener != null) {
			listeners.remove(listener);
		}
	}

	private void notifyPlaceChanged(GeekPlaceBean place) {
		for (GeekListener listener : listeners) {
			listener.onPlaceChanged(place);
		}
	}

	private void notifyLeaveShop(){
		for (GeekListener listener : listeners) {
			listener.onShopLeft();
		}
	}

	private void notifyPoiChanged(GeekPoiData placePoi) {
		for (GeekListener listener : listeners) {
			listener.onPoiChanged(placePoi);
		}
	}

	/**
	 * state becomes 1 only after the payload is built, so an exception while reading the device id
	 * leaves state at 0 and a later start() retries.
	 */
	private void initSdk(){

		Observable.just(this).subscribeOn(WorkerScheduler.single)
			.subscribe(new Action1<GeekManager>() {
				@Override
				public void call(GeekManager geekManager) {
					try {
						Log.d(TAG,"initGeekSdk");
						JSONObject data = new JSONObject();
						data.put("Context", application);
						String imei = PhoneUtils.getDeviceId(application);
						String sign = "Flyme_"+imei+"^ijij87&";
						data.put("oaid", ByteEncoder.encode(sign.getBytes()));
						state = 1;
						// Each SDK callback goes through handleGeekCallback, which re-posts it to
						// the single worker scheduler.
						BaseGeekSdk.init(data, new BaseGeekCallback() {
							@Override
							public void onCallback(final int code, final JSONObject data) {
								handleGeekCallback(code,data);
							}
						});
					}catch (Exception e){
						Log.w(TAG,"initGeekSdk exception:" + e.getMessage());
					}
				}

			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					Log.w(TAG,"initGeekSdk exception:" + throwable.getMessage());
				}
			});
	}

	/**
	 * Dispatch runs on the single scheduler, so SDK events are handled one at a time in arrival
	 * order; codes other than the four listed are dropped.
	 */
	private void handleGeekCallback(final int code,final JSONObject data){

		Observable.just(0).subscribeOn(WorkerScheduler.single)
				.subscribe(new Action1<Integer>() {
					@Override
					public void call(Integer o) {
						switch (code) {
							case 101:
								onSdkInit(data);
								break;
							case 113:
								poiHandler.handleNearbyPoi(data);
								break;
							case 102:
								onEnterShop(data);
								break;
							case 103:
								onLeaveShop();
								break;
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Log.w(TAG, "handleGeekSdkCallback exception:" + throwable.getMessage());
					}
				});
	}

	/**
	 * With a recent location the shop lookup starts now; otherwise locateCurrentScene has already
	 * asked for values, and onValues replays the parked JSON.
	 */
	private void enterScene(String sceneInfo) {

		if (locateCurrentScene()){
			requestSceneInfo(sceneInfo);
		}else{
			pendingScene = sceneInfo;
		}
    }

	/**
	 * parsePlaceInfo returns either an empty array or {bean, service names}, so the length check
	 * separates success from failure; a null or empty pending scene ends here with nothing sent.
	 */
	private void requestSceneInfo(final String sceneInfo){

		Object[] results = parsePlaceInfo(sceneInfo);

		if(results != null && results.length == 2) {
			final GeekPlaceBean placeInfo = (GeekPlaceBean) results[0];
			final String jikeList = (String) results[1];

			if (placeInfo != null && !TextUtils.isEmpty(jikeList)) {
				RequestManager2.getInstance(application).getCinemasByLocation(WorkerScheduler.single,TAG,longitude,latitude,
					sceneId,jikeList,placeInfo.shopName,"",new ResponseCallback<CinemaBean>(){

					@Override
					public void onSuccess(int i, CinemaBean cinemaBean) {
						publishPlace(placeInfo,cinemaBean);
					}

					@Override
					public void onError(int i, Exception e) {
						Log.d(TAG,"request sceneInfo fail:"+e);
					}
				});
			}else{
				Log.w(TAG,"placeInfo is invalid");
			}
		}
	}

	/**
	 * 得到极客服务列表
	 */
	private Object[] parsePlaceInfo(String placeInfo){

		// Only the first bean is used; services A and B give "A,B," with a trailing comma, spaces
		// in logoUrl become %20, and a null service list throws into the catch, yielding the empty
		// array.
		try{
			List<GeekPlaceBean> beans = JSON.parseArray(placeInfo, GeekPlaceBean.class);
			if(beans != null && beans.size() > 0){
				GeekPlaceBean bean = beans.get(0);
				if(bean != null){
					StringBuilder stringBuilder = new StringBuilder();
					for(int i=0; i<bean.service.size();i++){
						stringBuilder.append(bean.service.get(i).serviceName);
						stringBuilder.append(',');
					}

					if (!TextUtils.isEmpty(bean.logoUrl)) {
						bean.logoUrl = bean.logoUrl.replaceAll(" ","%20");
					}

					Log.i(TAG,"GeekServiceName:"+stringBuilder.toString());
					return new Object[]{bean,stringBuilder.toString()};
				}
			}
		}catch (Exception e){
			Log.w(TAG,"parseGeekPlaceInfo :"+e.getMessage());
		}
		return new Object[]{};
	}

	/**
	 * sceneFlag joins poiId, address and shopName with underscores, e.g. poiId 12, address Main
	 * St, shop Cafe give "12_Main St_Cafe".
	 */
	private void publishPlace(GeekPlaceBean placeInfo, CinemaBean cinemaBean) {

		GeekPlaceBean place = filterByJike(placeInfo,cinemaBean);

		if(place != null){
			place.sceneFlag = place.poiId + "_" + place.address + "_" + place.shopName;
			notifyPlaceChanged(place);
		}
	}

	/**
	 * Returns null when the server marks the shop blacklisted or no service survives; each server
	 * name keeps the first local service of that name, e.g. local A,B,C with server "B,C" keeps B
	 * and C, while an empty server list removes every service. With either argument null,
	 * placeInfo is returned unchanged.
	 */
	private GeekPlaceBean filterByJike(GeekPlaceBean placeInfo,CinemaBean cinemaBean){
		if(placeInfo != null && cinemaBean != null) {

			if (cinemaBean.isShopInBlackList()) {
				return null;
			} else {
				String gpsList = cinemaBean.getJikeListCheck();
				ArrayList<GeekPlaceBean.GeekService> realList = new ArrayList<>();
				if (!TextUtils.isEmpty(gpsList)) {
					String[] gps = gpsList.split(",");
					if (gps != null) {
						for (String onGps : gps) {
							for (GeekPlaceBean.GeekService origin : placeInfo.service) {
								if (origin.serviceName.equals(onGps)) {
									realList.add(origin);
									break;
								}
							}
						}
					}
				} else {
					Log.d(TAG, "check jike service fail");
				}
				if (placeInfo.service != null) {
					placeInfo.service.retainAll(realList);
					if (placeInfo.service.size() == 0) {
						Log.d(TAG, "no jike services");
						return null;
					}
				}
			}
		}

		return placeInfo;
	}

	/**
	 * On result 1 the uuid is kept for nearby-POI requests and scanning starts; any other result
	 * resets state to 0, and null params leave state at 1.
	 */
	private void onSdkInit(JSONObject params) {
		Log.d(TAG,"onGeekEventSdkInit");
		if (params != null) {
			int result = params.optInt("result");
			Log.d(TAG,"Init. data = "+params);
			if (result == 1) {
				state = 2;
				GeekPlaceInitResult initResult = JSON.parseObject(params.optString("data"), GeekPlaceInitResult.class);
				if(initResult != null)
					uuid = initResult.getUuid();
				resumeScan();
			}else{
				state = 0;
			}
		}
	}

	/**
	 * Flags and enter time are set before the io hop, so the getters show an entry even if the
	 * payload is rejected.
	 */
	private void onEnterShop(final JSONObject params){
		inShop = true;
		shopLeft = false;
		enterTime = System.currentTimeMillis();
		Observable.just(0).subscribeOn(WorkerScheduler.io).subscribe(new Action1<Integer>() {
					@Override
					public void call(Integer integer) {
						if (params != null && params.optInt("result") == 1) {
							Log.i(TAG, "Enter shop success");
							String s = params.optString("data");
							enterScene(s);
						}
					}
				},
				new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Log.w(TAG, "onEventSdkEnterShop:" + throwable);
					}
				});
	}

	/**
	 * Clears inShop and sets shopLeft before notifying, so listeners calling isShopLeft() see
	 * true.
	 */
	private void onLeaveShop(){
		Log.d(TAG,"onGeekEventLeaveShop");

		inShop = false;
		shopLeft = true;

		notifyLeaveShop();
	}

	/**
	 * Reads a record from the reminder manager; with at least six fields, field 2 is the scene id
	 * and field 4 a "lat,lon" pair. Coordinates change only when that pair has two parts, yet true
	 * is returned either way. Without a record it registers for onValues, resets the manager and
	 * returns false; a number-parse exception also returns false.
	 */
	private boolean locateCurrentScene(){
		final String[] data = ServiceLocator.getReminderManager().getStringArrayByTime(1800000L);//30min
		try {
			if (data != null && data.length >= 6) {
				sceneId = data[2];
				final String[] locationContent = StringUtil.splitComma(data[4]);
				if (locationContent != null && locationContent.length == 2) {
					latitude = Double.valueOf(locationContent[0]);
					longitude = Double.valueOf(locationContent[1]);
				}
				return true;
			} else {
				ServiceLocator.getReminderManager().requestValues(this);
				ServiceLocator.getReminderManager().reset();
				return false;
			}
		}catch (Exception e){
			Log.w(TAG,"locateCurrentScene exception "+e.getMessage());
		}

		return false;
	}

	/**
	 * Both coordinates are 0.0 until a location has been parsed.
	 */
	public LatLonPoint getLocation() {
		return new LatLonPoint(latitude, longitude);
	}

	public String getSceneId() {
		return sceneId;
	}

	public long getEnterTime() {
		return enterTime;
	}

	public boolean isShopLeft() {
		return shopLeft;
	}

	/**
	 * Runs on the default single thread and re-registers for all values; coordinates and scene id
	 * are updated before the parked scene is replayed, so the lookup uses them.
	 */
	@Override
	public void onValues(final String[] values) {
		RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
			@Override
			public void call(Integer integer) {
				Log.d(TAG,"onLocationChanged");
				ServiceLocator.getReminderManager().requestAllValues(GeekManager.this);

				if (values != null) {
					final String[] locationContent = StringUtil.splitComma(values[1]);
					if (locationContent != null) {
						latitude = Double.valueOf(locationContent[0]);
						longitude = Double.valueOf(locationContent[1]);
					}
					final String[] content = values[2].split(",");
					if (content != null && content.length >= 7) {
						sceneId = content[4];
					}
					requestSceneInfo(pendingScene);
					pendingScene = "";
				}
			}
		});


	}

	/**
	 * Callbacks run on the worker thread that raised the event, not necessarily the main thread.
	 */
	public interface GeekListener {
		void onShopLeft();
		void onPlaceChanged(GeekPlaceBean place);
		void onPoiChanged(GeekPoiData placePoi);
	}

	/**
	 * Registers its receiver in the constructor, so creating the manager starts listening; on
	 * Android 13 and later it is registered as not exported.
	 */
	private class NearbyPoiHandler{
		Context context;
		/**
		 * Set by each accepted broadcast and sent as env.flag in the next POI request.
		 */
		String envFlag;
		private boolean registered;

		NearbyPoiHandler(Context context){
			this.context = context;

			if(!registered){
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.meizu.assistant.action.geek_place_changed");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					this.context.registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
				} else {
					this.context.registerReceiver(receiver,filter);
				}
				registered = true;
			}
		}

		/**
		 * Accepts only intents with the expected from_pkg extra; "39.9,116.4" queries at latitude
		 * 39.9 and longitude 116.4, while unparsable numbers are dropped.
		 */
		private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent != null && intent.getAction() != null){
					String fromPkg = intent.getStringExtra("from_pkg");
					if(!TextUtils.equals(fromPkg, "com.assistant.meizu.test")) return;
					envFlag = intent.getStringExtra("env_flag");
					String location = intent.getStringExtra("location");
					if(location != null && location.contains(",")){
						String[] latLon = location.split(",");
						if(latLon.length == 2){
							try {
								double lat = Double.parseDouble(latLon[0]);
								double lon = Double.parseDouble(latLon[1]);
								Log.d(TAG, "location:" + lat + "," + lon);
								queryNearby(lat, lon);
							}catch (Exception e){
								// 坐标格式错误时忽略
							}
						}
					}
				}
			}
		};

		/**
		 * With observeOn, the just() item is delivered on WorkerScheduler.io; only the first POI
		 * id is sent, and the reply reaches listeners only when errorCode is 0.
		 */
		public void handleNearbyPoi(final JSONObject data){

			Observable.just(0).observeOn(WorkerScheduler.io)
				.subscribe(new Action1<Integer>() {
					@Override
					public void call(Integer integer) {
						if(data != null && data.optInt("result") == 1) {
							Log.i(TAG,"handleNearByPoiResult success");
							List<GeekPlacePoiBean> poiBeans = JSON.parseArray(data.optString("data"), GeekPlacePoiBean.class);

							String poiId = null;
							if (poiBeans != null && poiBeans.size() > 0) {
								poiId = poiBeans.get(0).getId();
							}

							if (!TextUtils.isEmpty(poiId)) {
								RequestManager2.getInstance(application).encryptedPost(
										encodeRequest(poiId), new ResponseCallback<String>() {

											@Override
											public void onSuccess(int i, String s) {
												GeekPoiResult result = JSON.parseObject(s, GeekPoiResult.class);
												if (result != null && result.errorCode == 0) {
													notifyPoiChanged(result.data);
												}
											}

											@Override
											public void onError(int i, Exception e) {
												Log.d(TAG, "onFailed:" + e);
											}
										});
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Log.w(TAG,"handleNearByPoiResult:"+throwable);
					}
				});
		}

		private String encodeRequest(final String poi) {
			return toJson(buildRequest(poi));
		}

		/**
		 * time is Unix seconds cast to int and requestId is a fresh random UUID per call; envFlag
		 * and uuid stay null until a broadcast or successful init sets them.
		 */
		private Map<String, Object> buildRequest(final String poi) {
			final Map<String, Object> request = new HashMap<String, Object>();
			request.put("version", 100);
			request.put("requestId", UUID.randomUUID().toString());
			request.put("time", (int) (System.currentTimeMillis() / 1000));

			final Map<String, Object> env = new HashMap<String, Object>();
			env.put("flag", envFlag);
			env.put("uuid", uuid);
			env.put("imei", PhoneUtils.getDeviceId(application));
			env.put("imsi", PhoneUtils.getSubscriberId(application));
			env.put("manufacture", "meizu");
			env.put("mac", PhoneUtils.getMacAddress(application));
			env.put("packageName", "com.meizu.assistant.quickapp");
			request.put("env", env);

			final Map<String, Object> data = new HashMap<String, Object>();
			data.put("poi", poi);
			request.put("data", data);
			return request;
		}

		/**
		 * The org.json JSONObject turns the nested env and data maps into nested JSON objects.
		 */
		private String toJson(final Map<String, Object> obj) {
			final JSONObject o = new JSONObject(obj);
			return o.toString();
		}

		/**
		 * The registered flag keeps a second call from unregistering the receiver twice.
		 */
		void unregister(){
			if(registered){
				registered = false;
				context.unregisterReceiver(receiver);
			}
		}
	}
}
