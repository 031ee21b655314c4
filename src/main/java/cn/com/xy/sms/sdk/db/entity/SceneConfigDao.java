/*
 * Reads and updates the scene rows of tb_scene_config: it lists a type's scenes by check state,
 * asks whether a scene is in use, and sets a scene's check state. Queries close their cursor in
 * finally but catch nothing, so a database failure reaches the caller.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The scenes of tb_scene_config (in the SDK's database; the scene updater inserts and updates its
 * rows).
 */
public class SceneConfigDao {

	public static final String TABLE_NAME = "tb_scene_config";

	public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME
			+ " (id INTEGER PRIMARY KEY, scene_id TEXT, sceneType INTEGER, isCheck INTEGER DEFAULT 0,"
			+ " sceneVersion TEXT, isUse INTEGER DEFAULT 0, last_update_time INTEGER, useCount INTEGER DEFAULT 0)";

	/** The scenes of the type whose check state is isCheck. */
	public static List<SceneConfig> querySceneConfigs(int type, int isCheck) {
		List<SceneConfig> configs = new ArrayList<SceneConfig>();
		XyCursor cursor = null;
		try {
			// The int filters are passed as text arguments, e.g. type 2 and isCheck 0 as "2" and
			// "0". SQLite applies the INTEGER columns' numeric affinity to them in the comparison,
			// so they still match.
			cursor = DBManager.query(TABLE_NAME, new String[] { "scene_id", "sceneType", "isCheck", "sceneVersion", "isUse" },
					"sceneType=? and isCheck=?", new String[] { String.valueOf(type), String.valueOf(isCheck) });
			while (cursor.moveToNext()) {
				SceneConfig config = new SceneConfig();
				config.sceneId = cursor.getString(0);
				config.sceneType = cursor.getInt(1);
				config.isCheck = cursor.getInt(2);
				config.sceneVersion = cursor.getString(3);
				config.isUse = cursor.getInt(4);
				configs.add(config);
			}
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
		return configs;
	}

	/** Whether the scene is in use (isUse=1) in any of its types. */
	public static boolean isUse(String sceneId) {
		XyCursor cursor = null;
		try {
			cursor = DBManager.query(TABLE_NAME, new String[] { "id" }, "scene_id=? and isUse=1", new String[] { sceneId });
			// moveToFirst is true exactly when a row matched; only the id column is fetched,
			// because the rows' content does not matter.
			return cursor.moveToFirst();
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
	}

	/** Sets the check state of the scene's row of that type. */
	public static void updateCheck(String sceneId, int type, int isCheck) {
		ContentValues values = new ContentValues();
		values.put("isCheck", isCheck);
		// Every row that matches both the scene and the type changes; if none matches, nothing is
		// inserted.
		DBManager.update(TABLE_NAME, values, "scene_id=? and sceneType=?", new String[] { sceneId, String.valueOf(type) });
	}
}
