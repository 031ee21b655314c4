/*
 * Tracks each service entry in the effect table by the earliest moment any of its time windows
 * changes. save takes the earliest end time among current effect windows and the earliest start
 * time among pending ones, then keeps one row per service key (data_type 3) through
 * insertOrReplace. handle deletes the rows for a key, and syncEffectInfo asks
 * ParseRecordRepository to reparse records for the stored key.
 */
package cn.com.xy.sms.sdk.publicservice.effect;

import cn.com.xy.sms.sdk.datamanagement.model.ServiceInfo2;
import cn.com.xy.sms.sdk.datamanagement.repository.ParseRecordRepository;
import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.db.dao.EffectInfoDao;
import com.xy.bizport.util.LogUtils;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 办事信息生效时间处理类
 */
public class ServiceEffectHandler extends EffectHandlerBase {

	/**
	 * Returns the smallest sTime (flag 1) or eTime (any other flag), or Long.MAX_VALUE if no entry
	 * counts. An eTime of 0 means no end, and entries with neither bound are skipped; e.g.
	 * [{sTime:100,eTime:500},{sTime:0,eTime:0}] with flag 2 gives 500. An entry with only an end
	 * still yields 0 under flag 1.
	 */
	@SneakyThrows
	private long minTimestamp(JSONArray effectInfoJSArr, int flag) {
		long minTimestamp = Long.MAX_VALUE;
		int len = effectInfoJSArr.length();
		
		for (int i = 0; i < len; i++) {
			JSONObject effectTimeJs = effectInfoJSArr.getJSONObject(i);
			long startTime = effectTimeJs.optLong("sTime");
			long endTime = effectTimeJs.optLong("eTime");
			//结束时间为0表示无限期；起止时间都未设置时跳过
			if (endTime == 0L) {
				endTime = Long.MAX_VALUE;
			}
			if(startTime == 0L && endTime == Long.MAX_VALUE){
				continue;
			}
			//flag为1取开始时间，否则取结束时间
			long effectTime = flag == 1 ? startTime : endTime;
			minTimestamp = Math.min(minTimestamp, effectTime);
		}
		return minTimestamp;
	}

	/**
	 * insertOrReplace matched on data=? keeps a single row per service key, replacing the earlier
	 * timestamp.
	 */
	@SneakyThrows
	private void insertServiceEffect(String key, long minTimestamp) {
		JSONObject allInfo = new JSONObject();
		allInfo.put("effect_time", minTimestamp);
		// data_type: 3 办事信息
		allInfo.put("data_type", 3);
		allInfo.put("data", key);
		allInfo.put("status", 0);
		EffectInfoDao.getInstance().insertOrReplace(allInfo, "data=?");
		LogManager.d("PublicService", LogUtils.format(10202, "insert the service to origin:" + minTimestamp));
	}

	/**
	 * Deletes by id alone; allInfo is not read.
	 */
	public void deleteById(int id, JSONObject allInfo) {
		EffectInfoDao.getInstance().delete("id = ?", String.valueOf(id));
	}

	@Override
	public void handle(Object obj) {
		ServiceInfo2 si2 = (ServiceInfo2) obj;
		LogManager.d("PublicService", LogUtils.format(10200, "handle the service info :" + obj));
		// Removes every row whose data equals the service key, whatever its effect time.
		int flag = EffectInfoDao.getInstance().delete("data = ? ",si2.getKey());
		LogManager.d("PublicService", LogUtils.format(10201, "delete the service info size:" + flag));
	}

	public boolean syncEffectInfo(JSONObject allInfo) {
		LogManager.d("PublicService", LogUtils.format(10203, "sync the effect info size."));
		// Always reports success; the outcome of the reparse is not checked.
		ParseRecordRepository.getInstance().reparseByKey(allInfo.optString("data"));
		return true;
	}

	@Override
	public void save(Object obj) {
		ServiceInfo2 si2 = (ServiceInfo2) obj;
		JSONArray effectInfoJSArr = si2.getEffectTimes();		
		long minTimestamp = minTimestamp(effectInfoJSArr, 2);
		LogManager.e("PublicService", LogUtils.format(20000, "insert service effect1: " + effectInfoJSArr+ "   timestamp: "+minTimestamp));
		effectInfoJSArr = si2.getPendingEffectTimes();
		LogManager.e("PublicService", LogUtils.format(20000, "insert service effect2: " + effectInfoJSArr+ "   timestamp: "+minTimestamp));
		long tmpTimestamp = minTimestamp(effectInfoJSArr, 1);
		// Long.MAX_VALUE from both scans means no window has a bounded time, so no row is written.
		minTimestamp = Math.min(minTimestamp, tmpTimestamp);
		if (minTimestamp != Long.MAX_VALUE) {
			insertServiceEffect(si2.getKey(), minTimestamp);
		}
	}

}
