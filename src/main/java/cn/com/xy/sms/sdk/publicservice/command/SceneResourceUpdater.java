/*
 * Keeps scene resources current from two inputs. Pulled-data responses carry a JSON array of items
 * with fileName and dataType. ON_GET_SCENES events carry lists of scene ids. For each scene,
 * checkJarUpdate asks DexUtil through reflection to check the scene jar and its map and button
 * resources. When the online flag RICH_BUBBLE_SUPPORT is on, it also refreshes scene rules and
 * maintains rows in tb_scene_config. Both inputs are wired up only by startPullData, which adds
 * the pull listener and then subscribes to the event bus.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.SceneconfigUtil;

import com.xy.bizport.bus.Event;
import com.xy.bizport.bus.EventBus;
import com.xy.bizport.bus.Subscriber;
import com.xy.bizport.db.SdkDBManager;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;
import cn.com.xy.sms.sdk.util.reflect.ReflectInvoker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.xy.sms.sdk.datamanagement.event.MessageIdListEvent;

public class SceneResourceUpdater {
	private static final String logTag = SceneResourceUpdater.class.getSimpleName();

	/**
	 * Returned as the listener type from getType in startPullData.
	 */
	private final int pullPriority = 2;
	private final int pullMode = 1;

	public SceneResourceUpdater() {

	}

	private static class SingletonHolder {
		private static final SceneResourceUpdater instance = new SceneResourceUpdater();
	}

	public static SceneResourceUpdater getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Builds n comma-separated SQL placeholders, for example 3 gives "?,?,?" in a buffer sized
	 * 2n-1. A count of zero or less returns null, so callers must not pass an empty list.
	 */
	private static String buildPlaceholders(final int sqlArgsLen) {
		if (sqlArgsLen <= 0) {
			return null;
		}
		final StringBuilder placeholders = new StringBuilder(sqlArgsLen * 2 - 1);
		placeholders.append("?");
		for (int i = 1; i < sqlArgsLen; i++) {
			placeholders.append(",?");
		}
		return placeholders.toString();
	}

	private void updateSceneJar(String sceneId) {
		if (TextUtils.isEmpty(sceneId)) {
			return;
		}

		// An id without "PU" is prefixed, so "12345678" becomes "PU12345678" before its jar check
		// under category "pu".
		if (!sceneId.contains("PU")) {
			// PU xxx
			sceneId = "PU" + sceneId;
		}

		checkJarUpdate(sceneId, "pu");

		updateMapAndButtonRes(sceneId);
	}

	private void handlePulledItem(final JSONObject puInfo) {
		if (null == puInfo) {
			return;
		}
		final String puId = puInfo.optString("fileName");
		final String contentCategory = puInfo.optString("dataType");
		// The jar check runs for every item, including those without a PU name. Only names
		// starting with "PU" continue to the rule refresh and resource update.
		checkJarUpdate(puId, contentCategory);
		if (TextUtils.isEmpty(puId) || !puId.startsWith("PU")) {
			return;
		}
		// Every "PU" and ".zip" is removed, so "PU12345678.zip" becomes "12345678".
		final String sceneIDPre = puId.replace("PU", "").replace(".zip", "");
		updateSceneRule(sceneIDPre);
		LogManager.d(logTag, "PullData start update relate jar:" + sceneIDPre);

		updateMapAndButtonRes(sceneIDPre);
	}

	private List<String> querySceneIds(final String tableName, final String colName) {
		final ArrayList<String> sceneIds = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// The first argument true makes this a DISTINCT query over rows with sceneType 1. The
			// returned list is never null: on error it holds whatever was read, possibly nothing.
			cursor = SdkDBManager.getInstance().getDatabase().query(true, tableName, new String[] { colName }, "sceneType=1", null, null, null, null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				final int colIdx = cursor.getColumnIndex(colName);
				while (cursor.moveToNext()) {
					sceneIds.add(cursor.getString(colIdx));
				}
			}
		} catch (Throwable tr) {
			LogManager.e("PublicService", logTag + " ---- getList: " + tr);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable tr) {
					LogManager.e("PublicService", logTag + " ---- getList: " + tr);
				}
			}
		}
		return sceneIds;
	}

	// 更新气泡按钮和地图资源
	private void updateMapAndButtonRes(String sceneId) {
		// In the new-version branch the stripped id must have at least five characters, otherwise
		// substring throws to the caller. Example: "12345678" checks MAP_Bubble_12345 and
		// MAP_Notifi_12345 under "map", and B12 under "button".
		sceneId = sceneId.replace("PU", "").replace(".zip", "");
		if (SdkCompatUtils.isNewVersion()) {
			checkJarUpdate("MAP_Bubble_" + sceneId.substring(0, 5), "map");
			checkJarUpdate("MAP_Notifi_" + sceneId.substring(0, 5), "map"); 
			checkJarUpdate("B" + sceneId.substring(0, 2), "button");
		} else {
			// On older versions two fixed class names are checked with a null category, and the
			// scene id is not used.
			checkJarUpdate("cn.com.xy.sms.sdk.Iservice.ParseUtilBubble", null);
			checkJarUpdate("cn.com.xy.sms.sdk.Iservice.ParseSimpleBubbleUtil", null);
		}
	}

	private void batchUpdateResByScene(final List<String> sceneIds) {
		try {
			if (OnlineConfigUtils.getBooleanValue("RICH_BUBBLE_SUPPORT", false)) {
				// Both lists are read once before the loop, so membership is tested against the
				// tables as they were at this point.
				final List<String> existRuleSceneIds = querySceneIds("tb_scenerule_config", "scene_id");
				final List<String> existConfigSceneIds = querySceneIds("tb_scene_config", "scene_id");
				final List<String> inserConfigSceneIds = new ArrayList<String>();
				final List<String> updateConfigSceneIds = new ArrayList<String>();
				for (final String sceneId : sceneIds) {
					// Ids missing from the rule table are insert candidates. Ids already in the
					// config table are update candidates.
					if (!existRuleSceneIds.contains(sceneId)) {
						inserConfigSceneIds.add(sceneId);
					}
					if (existConfigSceneIds.contains(sceneId)) {
						updateConfigSceneIds.add(sceneId);
					}
				}
				// 删除 多余的
				inserConfigSceneIds.removeAll(updateConfigSceneIds);
				insertSceneConfigList(inserConfigSceneIds);
				updateSceneConfigList(updateConfigSceneIds);
				// The dedupe step runs after the inserts, so duplicate ids in the incoming list
				// that produced duplicate rows are collapsed here.
				deleteDuplicateData();
				updateScenesData();

			}
		} catch (Throwable e) {
			LogManager.d("PublicService", logTag + " ---- exBatchUpdateResByScene: " + e);
		}
	}

	// 更新场景规则
	private void updateSceneRule(final String sceneId) {
		try {
			if (OnlineConfigUtils.getBooleanValue("RICH_BUBBLE_SUPPORT", false)) {
				SceneconfigUtil.getSceneRule(sceneId, 1);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 批量更新场景 使用状态
	 * 
	 * @param sceneIds
	 */
	private void updateSceneConfigList(final List<String> sceneIds) {
		try {
			LogManager.d("PublicService", logTag + " ---- updateSceneConfigList sceneIds: " + sceneIds);
			if (sceneIds == null || sceneIds.size() <= 0) {
				return;
			}
			final SQLiteDatabase database = SdkDBManager.getInstance().getDatabase();
			final int sceneCount = sceneIds.size();
			final String whereClause = "scene_id IN(" + buildPlaceholders(sceneCount) + ") AND sceneType=?";
			// The array is one slot longer than the list; toArray fills the first n slots and the
			// last holds the sceneType argument. For ids [a, b] this gives "scene_id IN(?,?) AND
			// sceneType=?" with args [a, b, "1"].
			final String[] whereArgs = sceneIds.toArray(new String[sceneCount + 1]);
			whereArgs[sceneCount] = "1";
			final ContentValues values = new ContentValues();
			values.put("isUse", "1");
			database.update("tb_scene_config", values, whereClause, whereArgs);
		} catch (Throwable e) {
			LogManager.d("PublicService", logTag + " ---- updateSceneConfigList: " + e);
		}
	}

	private void registerSceneListener() {
		// Each call adds another subscriber. The database and jar work is moved off the posting
		// thread onto the io scheduler, and jar checks run before the config tables are updated.
		EventBus.getDefault().register("ON_GET_SCENES", new Subscriber() {
			@Override
			public void onEvent(final Event event) {
				LogManager.d(logTag, "onReceive event " + event);
				if (event != null && event instanceof MessageIdListEvent) {
					Schedulers.io().execute(new SilenceRunnable() {
						@Override
						public void execute() {
							updateJarByScenes(((MessageIdListEvent) event).ids);
							batchUpdateResByScene(((MessageIdListEvent) event).ids);

						}
					});
				}
			}
		});
	}

	private void insertSceneConfigList(List<String> sceneIds) {
		LogManager.d("PublicService", logTag + " ---- insertSceneConfigList sceneIds: " + sceneIds);
		if (sceneIds == null || sceneIds.size() <= 0) {
			return;
		}
		SQLiteDatabase database = null;
		SQLiteStatement statement = null;
		try {
			long updateTime = 0;
			String isCheck = "0";
			String isUse = "1";
			String sceneVersion = "-1";
			database = SdkDBManager.getInstance().getDatabase();
			// New rows get sceneType 1, isCheck 0, sceneVersion "-1", isUse 1, last_update_time 0
			// and useCount 0.
			statement = database.compileStatement("INSERT INTO tb_scene_config (scene_id,sceneType,isCheck,sceneVersion,isUse,last_update_time,useCount) VALUES(?,?,?,?,?,?,?)");
			database.beginTransaction();
			for (int i = 0; i < sceneIds.size(); i++) {
				try {
					statement.bindString(1, sceneIds.get(i));
					statement.bindLong(2, 1);
					statement.bindLong(3, Long.valueOf(isCheck));
					statement.bindString(4, sceneVersion);
					statement.bindLong(5, Long.valueOf(isUse));
					statement.bindLong(6, updateTime);
					statement.bindLong(7, 0L);
					statement.executeInsert();
				} catch (Throwable e) {
					LogManager.d("PublicService", logTag + " ---- insertSceneConfigList: " + e);
				}
			}
		} catch (Throwable e) {
			LogManager.d("PublicService", logTag + " ---- insertSceneConfigList: " + e);
		} finally {
			try {
				// The transaction is always marked successful before it ends, so every row that
				// was inserted is committed even if other rows failed.
				if (database != null && database.inTransaction()) {
					database.setTransactionSuccessful();
					database.endTransaction();
				}
			} catch (Throwable e) {
				LogManager.e("PublicService", logTag + " ---- insertSceneConfigList: " + e);
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (Throwable e) {
					LogManager.e("PublicService", logTag + " ---- insertSceneConfigList: " + e);
				}
			}
		}
	}

	/**
	 * 处理重复数据
	 */
	private void deleteDuplicateData() {
		try {
			String sceneIdTableName = "tb_scene_config";
			String sceneIdColumn = "scene_id";
			String sceneRowId = "rowid";
			// tb_scene_config使用 scene_id分组 分配重复数据；
			String sql = "DELETE FROM " + sceneIdTableName + " WHERE " + sceneIdColumn + " IN (SELECT " + sceneIdColumn + " FROM "
					+ sceneIdTableName + " WHERE 1=1 GROUP BY " + sceneIdColumn + " HAVING COUNT(" + sceneIdColumn + ") > 1) AND "
					+ sceneRowId + " NOT IN (SELECT min(" + sceneRowId + ") FROM " + sceneIdTableName + " GROUP BY " + sceneIdColumn
					+ " HAVING COUNT(" + sceneIdColumn + ") > 1)";
			SQLiteDatabase database = SdkDBManager.getInstance().getDatabase();
			database.execSQL(sql);
		} catch (Throwable e) {
			LogManager.d("PublicService", logTag + " ---- deleteDuplicateData: " + e);
		}
	}

	/**
	 * 更新场景数据
	 */
	private void updateScenesData() {
		try {
			if (OnlineConfigUtils.getBooleanValue("RICH_BUBBLE_SUPPORT", false)) {
				LogManager.d("PublicService", logTag + " ---- exBatchUpdateResByScene ");
				SceneconfigUtil.updateData();
			}
		} catch (Throwable e) {
			LogManager.e("PublicService", logTag + " ---- exBatchUpdateResByScene: " + e);
		}
	}

	public int updateJarByScenes(final List<String> sceneIds) {
		try {
			LogManager.d(logTag, "ParseMsg updateJarByScene scenes " + sceneIds);
			// Returns 0 for a null list or after the loop, and -1 if an exception escapes. An
			// exception stops the ids that follow, and empty ids are skipped.
			if (sceneIds == null) {
				return 0;
			}
			for (String sceneId : sceneIds) {
				if (TextUtils.isEmpty(sceneId)) {
					continue;
				}
				updateSceneJar(sceneId);
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public void checkJarUpdate(final String sceneId, final String contentCategory) {


		final ReflectInvoker dexHolder = new ReflectInvoker("cn.com.xy.sms.sdk.dex.DexUtil");

		if (dexHolder != null) {
			// New versions call checkUpdate with the id and category. Older versions call
			// getClassBymap with a null map and the id, so contentCategory is not passed on.
			if (SdkCompatUtils.isNewVersion()) {
				dexHolder.staticInvokeSafely("checkUpdate", new Class<?>[] { String.class, String.class }, new Object[] { sceneId, contentCategory });
			} else {
				dexHolder.staticInvokeSafely("getClassBymap", new Class<?>[] { Map.class, String.class }, new Object[] { null, sceneId });
			}
		}
	}

	public void startPullData() {
		PullDataManager.getInstance().addListener(new PullDataManager.PullDataListener() {

			@Override
			public int getType() {
				return pullPriority;
			}

			@Override
			public boolean accepts(final String response) {
				LogManager.d(logTag, "PullDataManager execute pullData");
				boolean executed = false;
				try {
					// Returns true only when the whole response parses as a JSON array. Non-object
					// elements come back null from optJSONObject and are ignored by
					// handlePulledItem.
					final JSONArray puhInfos = new JSONArray(response);
					for (int i = 0; i < puhInfos.length(); i++) {
						handlePulledItem(puhInfos.optJSONObject(i));
					}
					executed = true;
				} catch (JSONException ex) {
					LogManager.d("PublicService", logTag + " ---- execute: " + ex);
				}
				return executed;
			}

		});

		// The scene event subscriber is registered only here, after the pull listener has been
		// added.
		registerSceneListener();

	}
}
