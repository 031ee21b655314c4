/*
 * Carries one analytics point from logOutPoint onto the state executor and forwards it to
 * LogManager.logOut, unless the online config ONLINE_CONFIG_POINT is set false (it defaults to
 * true); any error is swallowed.
 */
package cn.com.xy.sms.sdk.log;

import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;

import java.util.Map;

final class PointLogTask implements Runnable {
	private String tag;
	private String message;
	private Map errLogObj;

	PointLogTask(String tag, String message, Map<String, Object> errLogObj) {
		this.tag = tag;
		this.message = message;
		this.errLogObj = errLogObj;
	}

	@Override
	public final void run() {
		try {
            // 日志开关
			if (!OnlineConfigManager.getBoolean("ONLINE_CONFIG_POINT", true)) {
				return;
			}
			LogManager.logOut(tag, message, errLogObj);
		} catch (Throwable e) {
		}
	}

}
