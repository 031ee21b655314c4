/*
 * Reads one engine setting from the SDK's online config under the key module + "_" + name, with
 * null as the default.
 */
package cn.com.xy.sms.sdk.Iservice;

import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;

/**
 * The engine's settings, by module and name: the SDK's online config item "module_name".
 */
public class EngineConfiguration {

	public static String getConfBy(String module, String name) {
		return OnlineConfigManager.getString(module + "_" + name, null);
	}
}
