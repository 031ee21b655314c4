/*
 * Warms SceneconfigUtil's rule cache: for scene types 0 and 1 it fetches the rule of each config
 * SceneConfigDao returns with flag 1, optionally emptying the cache first.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.db.entity.SceneConfig;
import cn.com.xy.sms.sdk.db.entity.SceneConfigDao;

/**
 * Loads the stored rules of the checked scenes (types 0 and 1) into SceneconfigUtil's memory.
 */
final class SceneRuleLoader {

	/** force drops the rules read before, so all are read again. */
	static void load(boolean force) {
		if (force) {
			// With the cache empty, each getSceneRule below misses and reads its row from the
			// database again.
			SceneconfigUtil.updateData();
		}
		for (int type = 0; type <= 1; type++) {
			for (SceneConfig config : SceneConfigDao.querySceneConfigs(type, 1)) {
				SceneconfigUtil.getSceneRule(config.sceneId, type);
			}
		}
	}
}
