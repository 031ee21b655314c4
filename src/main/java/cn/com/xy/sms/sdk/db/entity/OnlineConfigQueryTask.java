/*
 * Background job that reads the highest stored config version. If the run-data check accepts it,
 * the job records it and passes it to ServerAPI.queryOnlineConfigs. A rejected check or an
 * exception reschedules the update in 1800000 ms (30 minutes).
 */
package cn.com.xy.sms.sdk.db.entity;

import cn.com.xy.sms.base.net.ServerAPI;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;

final class OnlineConfigQueryTask extends SilenceRunnable {
	@Override
	public final void execute() {
		try {
			long queryMaxLong = LocalOnlineConfig.queryMaxLong("version");
			if (!checkRunDataKeyValid(String.valueOf(queryMaxLong))) {
				OnlineConfigManager.nextTime(OnlineConfigManager.updateRunnable, 1800000L);
				return;
			}
			saveRunDataKeyValid(String.valueOf(queryMaxLong));
			ServerAPI.queryOnlineConfigs(queryMaxLong, new OnlineConfigResponseConsumer(this));
		} catch (Exception e) {
			OnlineConfigManager.nextTime(OnlineConfigManager.updateRunnable, 1800000L);
		}
	}
}
