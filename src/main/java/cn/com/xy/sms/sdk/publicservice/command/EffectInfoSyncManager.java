/*
 * Runs stored effect records through two handlers and keeps their sync schedule. Types 1 and 2 go
 * to the enterprise handler and type 3 goes to the service handler. The same split applies in
 * handleEffect, where only types 1 and 3 are dispatched. syncEffectInfo picks up pending rows
 * whose effect_time has passed; on failure it pushes effect_time back and raises sync_count until
 * the record is given up. getNextSyncDelay reads the same table to tell a scheduler how long to
 * wait before the next syncEffectInfo call.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.effect.EnterpriseEffectHandler;
import cn.com.xy.sms.sdk.publicservice.effect.ServiceEffectHandler;
import cn.com.xy.sms.sdk.publicservice.data.PublicAccount;

import com.xy.bizport.db.dao.EffectInfoDao;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.LogUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * The Class EffectInfoSyncManager.
 * 
 */
public class EffectInfoSyncManager {

	/**
	 * The Constant TAG.
	 */
	private static final String TAG = "PublicService";

	/**
	 * The effect sms bridge
	 */
	private EnterpriseEffectHandler smsEffectHandler;

	/**
	 * The effect generic bridge
	 */
	private ServiceEffectHandler genericEffectHandler;

	/**
	 * Instantiates a new effect info sync manager.
	 */
	private EffectInfoSyncManager() {
		if (smsEffectHandler == null) {
			smsEffectHandler = new EnterpriseEffectHandler();
		}
		if (genericEffectHandler == null) {
			genericEffectHandler = new ServiceEffectHandler();
		}
	};

	/**
	 * Gets the single instance of EffectInfoSyncManager.
	 * 
	 * @return single instance of EffectInfoSyncManager
	 */
	public static EffectInfoSyncManager getInstance() {
		// The instance is built when SingletonHolder is first touched, and the JVM runs that class
		// initialisation once, so every caller gets the same manager and the same two handlers.
		return SingletonHolder.instance;
	}

	/**
	 * Passes the public account to the enterprise effect handler.
	 * 
	 * @param pubAccount
	 *            the pub account
	 */
	public void addEffect(PublicAccount pubAccount) {
		try {
			// The account is handed to deleteByEnterprise, and any exception is dropped without
			// logging, so callers cannot tell whether it failed.
			smsEffectHandler.deleteByEnterprise(pubAccount);
		} catch (Exception e) {
		}
	}

	/**
	 * Delete.
	 * 
	 * @param pubId
	 *            the pub id
	 */
	public void removeEffect(String pubId) {
		try {
			smsEffectHandler.deleteByPubId(pubId);
		} catch (Exception e) {
		}
	}

	/**
	 * Handle the effect info
	 * 
	 * @param type
	 *            the kind the effect info
	 * @param data
	 *            the effect info data
	 * @return true, success. false, failed.
	 */
	public boolean handleEffect(int type, Object data) {
		boolean isSuccess = false;
		try {
			// The handler call runs inside one transaction. endTransaction in finally runs on
			// every path, but setTransactionSuccessful is reached only when the handler returns
			// normally.
			EffectInfoDao.getInstance().beginTransaction();

			// Types other than 1 and 3 touch nothing but still fall through to
			// setTransactionSuccessful, so the method returns true for them.
			if (type == 1) {
				smsEffectHandler.handleEffect(data);
			} else if (type == 3) {
				genericEffectHandler.handleEffect(data);
			}

			EffectInfoDao.getInstance().setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			LogManager.e(TAG, LogUtils.format(10000, "handle the effect info error:" + e.getMessage()));
		} finally {
			EffectInfoDao.getInstance().endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Sync effect info for the now time
	 */
	public void syncEffectInfo() {
		long now = System.currentTimeMillis();
		// Only rows still pending (status 0) whose effect_time is already in the past are fetched,
		// ordered by effect_time, so the oldest due records are synced first.
		List<JSONObject> effects = EffectInfoDao.getInstance().query("effect_time < ?  AND status = 0 ", new String[] { String.valueOf(now) }, null, null,
				"effect_time");
		System.out.println("=== syncEffectInfo effects ===" + ((effects == null) ? "0" : effects.size()));
		if (effects == null || effects.isEmpty()) {
			LogManager.d(TAG, LogUtils.format(11001, "no effect info need sync."));
			return;
		}

		int type = 0;
		int id = 0;
		int syncCnt = 0;
		long effectTime = 0;
		boolean isSuccess = false;
		for (JSONObject effect : effects) {
			type = effect.optInt("data_type");
			id = effect.optInt("id");
			syncCnt = effect.optInt("sync_count");
			effectTime = effect.optLong("effect_time");
			try {
				// Any other data_type leaves isSuccess false. Such a record then goes through the
				// same retry path below as a failed sync.
				if (type == 1 || type == 2) {
					isSuccess = smsEffectHandler.syncByDataType(effect);
				} else if (type == 3) {
					isSuccess = genericEffectHandler.syncEffectInfo(effect);
				} else {
					isSuccess = false;
					LogManager.e(TAG, LogUtils.format(11002, "no this kind the effect:" + type));
				}

				// On success, types 1 and 2 are kept but marked done with status 1. Type 3 records
				// are removed through the service handler instead.
				if (isSuccess) {
					if (type == 1 || type == 2) {
						effect.put("status", 1);
						smsEffectHandler.saveEffect(effect);
					} else {
						genericEffectHandler.deleteById(id, effect);
					}
				} else {
					// Example: a row with sync_count 0 that fails gets sync_count 1 and
					// effect_time plus 300000 ms, which is five minutes. A failure at sync_count 3
					// makes it 4, which exceeds 3, so the row is closed with status 1 and never
					// retried.
					syncCnt++;
					// not the max sync count
					if (syncCnt <= 3) {
						effect.put("effect_time", effectTime + 300000L);
						effect.put("sync_count", syncCnt);
						smsEffectHandler.saveEffect(effect);
					} else {
						// finish the effect
						effect.put("status", 1);
						smsEffectHandler.saveEffect(effect);
					}
				}
			} catch (Exception e) {
				// An exception here only skips the current record; the loop carries on with the
				// remaining effects.
				LogManager.e(TAG, LogUtils.format(11000, "sync the effect info error:" + e.getMessage()));
			}
		}
	}

	/**
	 * 获取效果数据的下次同步时间
	 */
	public long getNextSyncDelay() {
		// Returns the wait in milliseconds until the earliest pending row with sync_count below 3
		// is due. It returns 100 if that time has already passed, and -1 when no such row is
		// found. For example, a minimum effect_time of now plus 60000 gives 60000.
		long syncTime = -1;
		LogManager.d(TAG, LogUtils.format(12004, "next sync time is null"));
		List<JSONObject> nextSyncModel = EffectInfoDao.getInstance().rawQuery("select MIN (effect_time) AS 'effect_time' from " + "tb_public_effect_info"
				+ " where status = 0 AND sync_count < 3");
		if (nextSyncModel.isEmpty()) {
			LogManager.d(TAG, LogUtils.format(12000, "next sync time is null"));
			return -1;
		}
		LogManager.d(TAG, LogUtils.format(12003, "now time:" + CommonUtils.formatTime(System.currentTimeMillis())));
		JSONObject model = nextSyncModel.get(0);
		long nextSyncTime = model.optLong("effect_time");
		// A result row with no keys is treated the same as an empty result and yields -1.
		if (model.length() == 0) {
			LogManager.d(TAG, LogUtils.format(12005, "next sync time is null"));
			syncTime = -1;
		} else {
			LogManager.d(TAG, LogUtils.format(12001, "next sync time:" + CommonUtils.formatTime(nextSyncTime)));
			long now = System.currentTimeMillis();
			if (nextSyncTime < now) {
				syncTime = 100;
			} else {
				syncTime = nextSyncTime - now;
				LogManager.d(TAG, LogUtils.format(12002, "next sync time:" + syncTime));
			}
		}
		return syncTime;
	}

	/**
	 * delete the expired effects
	 * 
	 */
	public void deleteInvalidData() {
		try {
			// deleteExpiredEffects runs inside the log call, and the count it returns is what gets
			// logged.
			LogManager.e(TAG, LogUtils.format(13001, "deleteInvalidData size:" + smsEffectHandler.deleteExpiredEffects()));
		} catch (Exception e) {
			LogManager.e(TAG, LogUtils.format(13002, "deleteInvalidData error:" + e.getMessage()));
		}
	}

	/**
	 * The Class SingletonHolder.
	 */
	static class SingletonHolder {

		/**
		 * The Constant instance.
		 */
		private static final EffectInfoSyncManager instance = new EffectInfoSyncManager();
	}

}
