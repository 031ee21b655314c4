/*
 * Decides whether to start the online config pull, asking OnlineConfigManager whether the
 * public-service jar is present and how long the current cycle still runs.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;

/**
 * Loads the SDK's online configuration.
 */
final class ConfigLoader {

	/**
	 * Starts the online config pull when forced or when its cycle is over, unless the
	 * public-service jar (which pulls its own) is there.
	 */
	static void load(boolean force) {
		// A delay of zero or less means the cycle has run out.
		if (!OnlineConfigManager.checkPublicServiceExist() && (force || OnlineConfigManager.getExecuteDelay() <= 0)) {
			OnlineConfigManager.init();
		}
	}
}
