/*
 * Wraps PullDataDao and ServerAPI for pulled public-info records as a lazily created singleton.
 * Records fetched from the network are stored with status 0, read back by status and updated one
 * at a time, while status-1 records created before a given time are deleted individually.
 */
package cn.com.xy.sms.sdk.publicservice.pull;

import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.db.dao.PullDataDao;
import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.ServerAPI;
import com.xy.bizport.util.Consumer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullDataService {

	private static final String TAG = PullDataService.class.getSimpleName();

	/**
	 * The holder class loads only on the first getInstance call, and JVM class initialisation
	 * makes that single creation thread-safe.
	 */
	private static class InstanceHolder {
		private static final PullDataService instance = new PullDataService();
	}

	public static PullDataService getInstance() {
		return InstanceHolder.instance;
	}

	private PullDataService() {
	}

	public int update(JSONObject entity) {
		LogManager.d("PublicService", TAG + " ---- update: " + entity.toString());
		return PullDataDao.getInstance().update(entity);
	}

	public List<JSONObject> queryByStatus(int status) {
		return PullDataDao.getInstance().query("status=?", String.valueOf(status));
	}

	/**
	 * Each matching record is deleted by id on its own, so one failure does not stop the rest;
	 * nothing happens when no record matches.
	 */
	public void deleteExpired(long time) {
		List<JSONObject> pullDataList = PullDataDao.getInstance().query("status=? AND created_at<?",
				String.valueOf(1), String.valueOf(time));
		if (pullDataList == null || pullDataList.size() == 0) {
			return;
		}
		int pullSize = pullDataList.size();
		for (int i = 0; i < pullSize; i++) {
			try {
				PullDataDao.getInstance().deleteById(pullDataList.get(i).optString("id"));
			} catch (Exception e) {
				// 单条删除失败时忽略，继续删除其余数据
			}
		}
	}

	public void queryTaskPullFromNet(long minQueryId, long maxQueryId, String forbidStatus,
			final Consumer<HttpResponse> callback) {

		// The response is logged with its body on success or its description otherwise, then
		// handed to the caller's callback unchanged.
		ServerAPI.requestPubInfoPull(minQueryId, maxQueryId, forbidStatus, new Consumer<HttpResponse>() {
			@Override
			public void accept(HttpResponse response) {
				LogManager.d("PublicService", TAG + " ---- queryTaskPullFromNet: "
						+ (response.isSuccess() ? response.getBody() : response.getDesc()));
				callback.accept(response);
			}
		});

	}

	/**
	 * Sets status 0 on every element before a single insertAll; returns false for null or empty
	 * input or when any step throws, e.g. an element that is not a JSON object leaves obj null so
	 * put fails before anything is inserted.
	 */
	public boolean savePullDataList(JSONArray resultArray) {

		boolean bSuccess = false;
		if (null == resultArray || resultArray.length() == 0) {
			return bSuccess;
		}

		int len = resultArray.length();

		try {
			for (int i = 0; i < len; i++) {
				JSONObject obj = (JSONObject) resultArray.optJSONObject(i);
				obj.put("status", 0);
			}
			PullDataDao.getInstance().insertAll(resultArray);
			bSuccess = true;
		} catch (Exception e) {
			LogManager.d("PublicService", TAG + " ---- savePullDataList: " + e);
		}
		return bSuccess;
	}
}
