/*
 * Allows a parse result to be shown only when it has entries, its scene id is usable and
 * SceneConfigDao reports that scene in use.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.db.entity.SceneConfigDao;

import java.util.Map;

/**
 * Whether a parsed message may be shown in its scene's view.
 */
public class PopupUtil {

	/** A result with fields may be shown when its scene is in use in tb_scene_config. */
	public static boolean isPopupAble(Map<String, Object> result, String sceneId) {
		// The database check comes last, so it never runs for a null or empty result or a blank
		// scene id.
		return result != null && !result.isEmpty() && !StringUtils.isNull(sceneId) && SceneConfigDao.isUse(sceneId);
	}
}
