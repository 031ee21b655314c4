/*
 * Handles the online-config server reply and decides when the update job runs next. A successful
 * body is saved, and the new local maximum version is recorded as a system parameter. The response
 * code and a page limit then choose between an immediate rerun, a retry in 30 minutes, or waiting
 * a full cycle. A failed reply retries in 30 minutes.
 */
package cn.com.xy.sms.sdk.db.entity;

import cn.com.xy.sms.base.net.HttpResponse;
import com.xy.bizport.util.Consumer;

final class OnlineConfigResponseConsumer implements Consumer {
	private OnlineConfigQueryTask task;

	OnlineConfigResponseConsumer(OnlineConfigQueryTask onlineConfigQueryTask) {}

	/**
	 * Performs the same steps as accept, on an already typed response.
	 */
	private static void handleResponse(HttpResponse paramObject) {
		if (paramObject.isSuccess()) {
			OnlineConfigManager.save(paramObject.getBodyArray());
			SysParamEntityManager.setParam("ONLINE_CONFIG_LOCAL_MAX_VERSION", String.valueOf(LocalOnlineConfig.queryMaxLong("version")));
			if (paramObject.getCode() != 3) {
				if (OnlineConfigManager.updateRunnable.count() <= OnlineConfigManager.getInt("ONLINE_CONFIG_PAGE", 30)) {
					OnlineConfigManager.nextTime(OnlineConfigManager.updateRunnable, 0L);
					return;
				}
				OnlineConfigManager.saveExecuteTime(System.currentTimeMillis() - OnlineConfigManager.getLong("ONLINE_CONFIG_CYCLE", 86400000L) + 1800000L);
				OnlineConfigManager.nextTime(OnlineConfigManager.updateRunnable, 1800000L);
				return;
			}
			OnlineConfigManager.saveExecuteTime(System.currentTimeMillis());
			OnlineConfigManager.nextTime(OnlineConfigManager.updateRunnable, OnlineConfigManager.getLong("ONLINE_CONFIG_CYCLE", 86400000L));
			return;
		}
		OnlineConfigManager.nextTime(OnlineConfigManager.updateRunnable, 1800000L);
	}

	@Override
	public final void accept(Object paramObject) {
		HttpResponse localHttpResponse = (HttpResponse) paramObject;
		if (localHttpResponse.isSuccess()) {
			OnlineConfigManager.save(localHttpResponse.getBodyArray());
			SysParamEntityManager.setParam("ONLINE_CONFIG_LOCAL_MAX_VERSION", String.valueOf(LocalOnlineConfig.queryMaxLong("version")));
			// Code 3 marks the last run time as now and waits ONLINE_CONFIG_CYCLE (default
			// 86400000 ms, one day). Other codes rerun at once while the runnable's count is at
			// most ONLINE_CONFIG_PAGE (default 30).
			if (localHttpResponse.getCode() != 3) {
				if (OnlineConfigManager.updateRunnable.count() <= OnlineConfigManager.getInt("ONLINE_CONFIG_PAGE", 30)) {
					OnlineConfigManager.nextTime(OnlineConfigManager.updateRunnable, 0L);
					return;
				}
				// Back-dates the saved time by the cycle minus 30 minutes, giving now − 84600000
				// ms with the default cycle, and retries in 30 minutes.
				OnlineConfigManager.saveExecuteTime(System.currentTimeMillis() - OnlineConfigManager.getLong("ONLINE_CONFIG_CYCLE", 86400000L) + 1800000L);
				OnlineConfigManager.nextTime(OnlineConfigManager.updateRunnable, 1800000L);
				return;
			}
			OnlineConfigManager.saveExecuteTime(System.currentTimeMillis());
			OnlineConfigManager.nextTime(OnlineConfigManager.updateRunnable, OnlineConfigManager.getLong("ONLINE_CONFIG_CYCLE", 86400000L));
			return;
		}
		OnlineConfigManager.nextTime(OnlineConfigManager.updateRunnable, 1800000L);
	}
}
