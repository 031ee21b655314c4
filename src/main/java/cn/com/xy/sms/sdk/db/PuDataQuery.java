/*
 * Filters a list of scene ids down to those that have at least one row in tb_scene_pudata. It runs
 * one query per id and keeps the ids in input order.
 */
package cn.com.xy.sms.sdk.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads tb_scene_pudata, the scenes' public-number data files.
 */
public class PuDataQuery {

	/** Those of the given scene ids that have a data file row. */
	public static List<String> query(List<String> sceneIds) {
		List<String> found = new ArrayList<String>();
		for (String id : sceneIds) {
			XyCursor cursor = null;
			try {
				// Only the sceneId column is selected, since just the row count matters.
				cursor = DBManager.query("tb_scene_pudata", new String[]{"sceneId"}, "sceneId = ?", new String[]{id});
				// A null cursor or a failed query (caught below) leaves this id out, and the loop
				// goes on with the next id.
				if (cursor != null && cursor.getCount() > 0) {
					found.add(id);
				}
			} catch (Throwable e) {
			} finally {
				// Closed in finally so each per-id cursor is released even when its query throws.
				XyCursor.closeCursor(cursor, true);
			}
		}
		return found;
	}
}
