/*
 * Starts a background refresh of stored service accounts of one type. Before starting, it checks
 * the static in-progress flag and last-query time kept in ServiceAccountQuery, and clears a flag
 * older than 30 minutes. If the DAO returns entries for the start date from DexUtil, it marks a
 * query in progress and hands them to the owner's queryServiceNumbers with no callback. Any
 * throwable ends the run silently.
 */
package cn.com.xy.sms.sdk.service.account;

import cn.com.xy.sms.sdk.db.entity.AccountServiceDao;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.threads.ThreadPools;

import java.util.Map;

import org.json.JSONArray;

final class UpdateCheckTask implements Runnable {
	private ServiceAccountQuery owner;
	private int type;
	private Map params;

	UpdateCheckTask(ServiceAccountQuery svc, int type, Map params){
		this.owner = svc;
		this.type = type;
		this.params = params;
	}

	public final void run() {
		try {

			ThreadPools.setThreadPriority(10);

			// release a stale in-progress flag after 30 minutes
			if(System.currentTimeMillis() - ServiceAccountQuery.getLastQueryTime() > 1800000L){
				ServiceAccountQuery.setQueryInProgress(false);
			}

			if (!ServiceAccountQuery.isQueryInProgress()) {
				// Type 1 selects 2018071702, and any other type selects 2018071701, as the key for
				// getUpdateCycleByType, which is also given 604800000 ms (seven days).
				boolean def = this.type == 1? false : true;
				int type = def ? 2018071701 : 2018071702;				
				JSONArray modDatas = null;
				long startDate = DexUtil.getUpdateCycleByType(type, 604800000L);
				modDatas = AccountServiceDao.queryServicesByDefault(this.type, startDate);

				if (modDatas.length() > 0) {
					// The time and flag are set only when there is work, so an empty result leaves
					// the flag clear for the next run.
					ServiceAccountQuery.setLastQueryTime(System.currentTimeMillis());
					ServiceAccountQuery.setQueryInProgress(true);
					// The area code is resolved from params alone, with a null number.
					String areaCode = owner.resolveAreaCode(null,this.params);
					owner.queryServiceNumbers(this.type, areaCode, modDatas, false, this.params, true, null);
				}
			}

		} catch (Throwable e) {
		}
	}
}
