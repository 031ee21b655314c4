/*
 * Stores scene records in the SQLite table tb_scene_pudata, keyed by sceneId, through
 * DatabaseAccess.DatabaseManager2, and reads them back as SceneParseFile objects. The two queries,
 * by status and by a comma-separated id list, map cursor rows the same way, reading sceneId,
 * folder, name and status. The others column is created in the schema but never read or written
 * here. Each method catches its own exceptions and falls back to an empty list, zero or no change,
 * and every cursor is closed in a finally block.
 */
package cn.com.xy.sms.sdk.db;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.entity.SceneParseFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SceneParseDao {

	private static int versionCode = 1;
	private static int schemaVersion = 2;
	private static String tableName = "tb_scene_pudata";
	private static int pendingCount;
	private static String sceneIdColumn = "sceneId";
	private static String folderColumn = "folder";
	private static String nameColumn = "name";
	//场景状态
	private static String statusColumn = "status";
	private static String othersColumn = "others";

	//创建表的sql
	private static String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + sceneIdColumn + " TEXT PRIMARY KEY," + folderColumn + " TEXT," + nameColumn + " TEXT," + statusColumn + " INTEGER," + othersColumn + " TEXT)";

	//drop表的sql
	private static String dropTableSql = "DROP TABLE IF EXISTS " + tableName;

	//查询指定状态的数据
	public static List<SceneParseFile> queryByStatus(int status) {
		// Stays empty when the cursor is null, has no rows, or the query throws.
		List<SceneParseFile> result = new ArrayList<SceneParseFile>();
		XyCursor cursor = null;
		try {
			// The status is bound as a text argument, e.g. 2 becomes "2".
			cursor = DatabaseAccess.DatabaseManager2.query(tableName, null, statusColumn + " = ? ", new String[]{"" + status});
			if (cursor != null && cursor.getCount() > 0) {
				// Column indexes are looked up once, before the row loop.
				int sceneIdIndex = cursor.getColumnIndex(sceneIdColumn);
				int folderIndex = cursor.getColumnIndex(folderColumn);
				int nameIndex = cursor.getColumnIndex(nameColumn);
				int statusIndex = cursor.getColumnIndex(statusColumn);
				while (cursor.moveToNext()) {
					SceneParseFile sceneFile = new SceneParseFile();
					sceneFile.sceneId = cursor.getString(sceneIdIndex);
					sceneFile.folder = cursor.getString(folderIndex);
					sceneFile.name = cursor.getString(nameIndex);
					sceneFile.status = cursor.getInt(statusIndex);
					result.add(sceneFile);
				}
			}
		} catch (Throwable e) {
			new StringBuilder("queryAllByStatus:exp:").append(e.getLocalizedMessage());
		} finally {
			// Runs on every path, including after an exception, so the cursor is always released.
			XyCursor.closeCursor(cursor, true);
		}
		new StringBuilder("queryAllByStatus:").append(result.toString());
		return result;
	}

	//根据sceneId字符串查询数据,例如sceneIds = ""1762"",670,671""
	public static List<SceneParseFile> queryBySceneIds(String sceneIds) {
		List<SceneParseFile> result = new ArrayList<SceneParseFile>();
		// Null or empty input returns an empty list without touching the database.
		if (TextUtils.isEmpty(sceneIds)) {
			return result;
		}
		//去掉带""的数据
		sceneIds = sceneIds.replace("\"", "");
		// Traced: "\"1762\",670,671" loses its quotes to become "1762,670,671" and splits into
		// three ids.
		String[] sceneids = sceneIds.split(",");
		XyCursor cursor = null;
		try {
			// One placeholder per id, so three ids give "IN (?,?,?)" and the ids are bound as
			// arguments rather than joined into the SQL.
			cursor = DatabaseAccess.DatabaseManager2.rawQuery("SELECT * FROM " + tableName + " WHERE " + sceneIdColumn + " IN (" + buildPlaceholders(sceneids.length) + ")",
					copyArray(sceneids));
			if (cursor != null && cursor.getCount() > 0) {
				int sceneIdIndex = cursor.getColumnIndex(sceneIdColumn);
				int folderIndex = cursor.getColumnIndex(folderColumn);
				int nameIndex = cursor.getColumnIndex(nameColumn);
				int statusIndex = cursor.getColumnIndex(statusColumn);
				while (cursor.moveToNext()) {
					SceneParseFile sceneFile = new SceneParseFile();
					sceneFile.sceneId = cursor.getString(sceneIdIndex);
					sceneFile.folder = cursor.getString(folderIndex);
					sceneFile.name = cursor.getString(nameIndex);
					sceneFile.status = cursor.getInt(statusIndex);
					result.add(sceneFile);
				}
			}
		} catch (Throwable e) {
			new StringBuilder("queryAllByStatus:exp:").append(e.getLocalizedMessage());
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
		new StringBuilder("queryAllBySceneIds:").append(result.toString());
		return result;
	}

	//插入
	public static void insertScene(SceneParseFile sceneParseFile) {
		// Rows without a sceneId are skipped, since sceneId is the table's primary key.
		if (sceneParseFile == null || TextUtils.isEmpty(sceneParseFile.sceneId)) {
			return;
		}
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(sceneIdColumn, sceneParseFile.sceneId);
			contentValues.put(folderColumn, sceneParseFile.folder);
			contentValues.put(nameColumn, sceneParseFile.name);
			// Only four columns are set; others is left unset.
			contentValues.put(statusColumn, sceneParseFile.status);
			DatabaseAccess.DatabaseManager2.insert(tableName, contentValues);
		} catch (Exception e) {
			new StringBuilder("insertSceneParseFile exp:").append(e.getLocalizedMessage());
		}
	}

	//根据场景的name更新数据status
	//更新
	public static void updateStatusByName(String sceneId, String name, int status) {
		// sceneId only has to be non-empty; the WHERE clause matches on name alone, so every row
		// with that name gets the new status.
		if (TextUtils.isEmpty(sceneId) || TextUtils.isEmpty(name)) {
			return;
		}
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(statusColumn, status);
			DatabaseAccess.DatabaseManager2.update(tableName, contentValues, nameColumn + " = ?", new String[]{name});
		} catch (Exception e) {
			new StringBuilder("insertSceneParseFile exp:").append(e.getLocalizedMessage());
		}
	}

	private static <T> T[] copyArray(T[] ids, T[]... more) {
		// Returns a same-length copy of ids, used as the bind arguments.
		return Arrays.copyOf(ids,ids.length);
	}

	//查询指定状态的场景数量
	private static int getCountByStatus(int status) {
		XyCursor cursor = null;
		int result = 0;
		try {
			// Only sceneId is selected because the row count is the only result.
			cursor = DatabaseAccess.DatabaseManager2.query(tableName, new String[]{sceneIdColumn}, statusColumn + " =?", new String[]{String.valueOf(status)});
			if (cursor != null) {
				// A null cursor or a failed query leaves the count at 0.
				result = cursor.getCount();
			}
		} catch (Exception e) {
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
		new StringBuilder("getCountByStatus status:").append(status).append(",count:").append(result);
		return result;
	}

	private static String buildPlaceholders(int length) {
		// Joins length question marks with commas, e.g. 3 gives "?,?,?".
		return TextUtils.join(",", Collections.nCopies(length, "?"));
	}
}
