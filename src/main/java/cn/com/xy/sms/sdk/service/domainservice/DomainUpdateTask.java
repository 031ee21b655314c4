/*
 * Asks the domain service for domain whitelist data and stores the reply. In all mode the request
 * lists every pubId with its stored version from DomainWhiteList. In single mode it asks for one
 * pubId with version "0". execute builds the JSON array and sends it with a DomainResponseCallBack
 * that refers back to this task. saveResponse stores each returned entry and passes the first
 * entry's domain string to the callback, if one was given. inQueryInterval limits how often
 * all-mode requests go out.
 */
package cn.com.xy.sms.sdk.service.domainservice;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.DomainWhiteList;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.BaseRunnable;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DomainUpdateTask extends BaseRunnable {

	private static final String SERVICE_NAME    = "domainData";
	private static final String WHITE_LIST_TAG  = "DomainUpdateWhiteList";
	private static final String LAST_TIME_KEY   = "domain_request_last_time";
	/**
	 * mode starts at 0 and is set by one of the two start methods before the task is meant to run.
	 */
	private static final int	MODE_ALL 		= 2;
	private static final int 	MODE_SINGLE 	= 1;
	private					int	mode 			= 0;
	private SdkCallBack callBack;
	private String pubId;


	/**
	 * Queues a request covering every pubId stored in DomainWhiteList.
	 */
	public final void startUpdate() {
		ThreadPools.domainUpdatePool.execute(this);
		mode = MODE_ALL;
	}
	
	/**
	 * The mode, callback and pubId are stored before the task is queued, so execute and
	 * saveResponse can read them on the pool thread.
	 */
	public final void startSingleUpdate(String rid,SdkCallBack mCallBack) {
		mode = MODE_SINGLE;
		callBack = mCallBack;
		pubId = rid;
		ThreadPools.domainUpdatePool.execute(this);
	}

	private void sendRequest(String data) {

		NetUtil.executeServiceHttpRequest(SERVICE_NAME, data, null,new DomainResponseCallBack(this));
	}

	/**
	 * Each entry in pubRespDtoList becomes a DomainInfo; a missing key gives an empty string
	 * through optString. If the reply has no pubRespDtoList, nothing is saved and the callback is
	 * not called.
	 */
	public final void saveResponse(JSONObject response) {
		if (response.has("pubRespDtoList")) {
			JSONArray pubRespDtoList = response.optJSONArray("pubRespDtoList");
			List<DomainInfo> list = new ArrayList<DomainInfo>();
			for(int i=0;i<pubRespDtoList.length();i++){
				JSONObject obj = pubRespDtoList.optJSONObject(i);
				DomainInfo entity = new DomainInfo();
				entity.setDomainName(obj.optString("data"));
				entity.setVersion(obj.optString("version"));
				entity.setPubId(obj.optString("pubId"));
				list.add(entity);
			}
			
			// Only the first entry's domain string is passed on, and only when at least one entry
			// came back.
			if(callBack!=null && list.size() > 0){
				callBack.execute(list.get(0).getDomainName());
			}
			
			DomainWhiteList.getInstance().saveDomains(list);
		}
	}

	/**
	 * For example, {"A":"3"} becomes [{"pubId":"A","version":"3"}]. A null or empty map gives
	 * null, and execute then sends nothing.
	 */
	private static String buildRequestJson(Map<String, String> versionMap) {
		if (versionMap == null || versionMap.isEmpty()) {
			return null;
		} else {
			try {
				List<String> keyList = new ArrayList<>(versionMap.keySet());
				JSONObject json = null;
				JSONArray jsonArray = new JSONArray();
				for (String fileName : keyList) {
					json = new JSONObject();
					json.put("pubId", fileName);
					json.put("version", versionMap.get(fileName));
					jsonArray.put(json);
				}
				return jsonArray.toString();
			} catch (Throwable e) {
				return null;
			}
		}
	}

	/**
	 * args[0] is the status code and args[1] is the reply body. A JSON object is returned only
	 * when the status is 3 and the body's "code" is one of the two values accepted here; otherwise
	 * the result is null. A non-Integer args[0] throws ClassCastException.
	 */
	public static JSONObject parseResponse(Object... args) throws JSONException {
		if (args == null || args.length <= 1) {
			return null;
		}

		new StringBuilder("req data").append(args[1].toString());

		int code = (Integer) args[0];
		if (code != 3) {
			return null;
		}
		String result = args[1].toString();
		if (!TextUtils.isEmpty(result)) {
			JSONObject json = new JSONObject(result);
			if (json.has("code")
					&& (("90001").equals(json.optString("code"))
					|| ("90004").equals(json.optString("code")))) {
				return json;
			}
		}
		return null;
	}

	@Override
	protected final boolean inQueryInterval() {
		// Throttling applies only when NetUtil.isEnhance() is true.
		if(NetUtil.isEnhance()){
			// 单独拉取的任务不受频率控制
			if(mode == MODE_SINGLE){
				return false;
			}
			long lastQueryTime = SysParamEntityManager.getLongParam(LAST_TIME_KEY, 0L, Constant.getContext());
			// The cycle for type 47 defaults to 86400000 ms, which is one day.
			long update_time_cycle = DexUtil.getUpdateCycleByType(47, 86400000L);
			// Stays inside the interval while last time plus cycle has not passed, or while the
			// online network check fails.
			if (lastQueryTime + update_time_cycle >= System.currentTimeMillis() || !NetUtil.checkOnlineNetWork(SERVICE_NAME)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void execute() {
		Map<String, String> versionMap = null;
		// Version "0" is sent for the single pubId, while all mode sends the versions already
		// stored.
		if (mode == MODE_SINGLE) {
			versionMap = new HashMap<String, String>();
			versionMap.put(pubId, "0");
		} else {
			versionMap = DomainWhiteList.getInstance().getVersionMap();
		}
		String json = buildRequestJson(versionMap);

		// No request is made when there was nothing to ask for or the JSON could not be built.
		if (!StringUtils.isNull(json)) {
			NetUtil.executeServiceHttpRequest(SERVICE_NAME, json, null,
					new DomainResponseCallBack(this));

		}
	}
}
