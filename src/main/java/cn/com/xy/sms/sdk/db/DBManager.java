/*
 * Lazily builds one SQLiteOpenHelper over Constant's context and gives every caller the same
 * writable database. query and rawQuery wrap their cursor in an XyCursor together with that
 * database, while insert, update and delete run directly. Constant.initContext must run first,
 * because the helper is built from its context.
 */
package cn.com.xy.sms.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.AccountServiceDao;
import cn.com.xy.sms.sdk.db.entity.DomainWhiteList;
import cn.com.xy.sms.sdk.db.entity.DownloadFileDao;
import cn.com.xy.sms.sdk.db.entity.IccidInfoManager;
import cn.com.xy.sms.sdk.db.entity.LocalOnlineConfig;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.db.entity.SceneConfigDao;
import cn.com.xy.sms.sdk.db.entity.MovieMessageManager;
import cn.com.xy.sms.sdk.db.entity.NumAreaCodeManager;
import cn.com.xy.sms.sdk.db.entity.StationCityCache;
import cn.com.xy.sms.sdk.db.entity.UrlCheckRecordDao;
import cn.com.xy.sms.sdk.db.entity.UrlPreviewManager;
import cn.com.xy.sms.sdk.db.entity.VersionInfoManager;
import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameManager;
import cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoDao;
import cn.com.xy.sms.sdk.db.entity.pubinfo.SignItemDao;
import cn.com.xy.sms.sdk.queue.ScenePuDataStore;

/**
 * The SDK's own database (duoqu_sdk.db): creates its tables on first use and runs the queries of
 * the entity managers. One connection is shared; a query's XyCursor holds it until closed.
 */
public class DBManager {

	private static final String DB_NAME = "duoqu_sdk.db";

	/**
	 * onUpgrade is empty, so a table added to onCreate needs a version bump and upgrade code, or
	 * existing databases never get it.
	 */
	private static final int DB_VERSION = 1;

	private static SQLiteOpenHelper helper;

	/**
	 * Synchronized so concurrent first calls build only one helper.
	 */
	private static synchronized SQLiteOpenHelper getHelper() {
		if (helper == null) {
			// The helper opens the file lazily; nothing touches disk until getWritableDatabase is
			// called.
			helper = new SQLiteOpenHelper(Constant.getContext(), DB_NAME, null, DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL(LocalOnlineConfig.getCreateTableSql());
					db.execSQL(StationCityCache.createTableSql);
					db.execSQL(MatchCacheManager.CREATE_TABLE_SQL);
					db.execSQL(SceneConfigDao.CREATE_TABLE_SQL);
					db.execSQL(UrlPreviewManager.CREATE_TABLE_SQL);
					db.execSQL(UrlCheckRecordDao.CREATE_TABLE_SQL);
					db.execSQL(DomainWhiteList.createSql);
					db.execSQL(MovieMessageManager.createTableSql);
					db.execSQL(VersionInfoManager.CREATE_TABLE_SQL);
					db.execSQL(DownloadFileDao.createSql);
					db.execSQL(ScenePuDataStore.SQL_CREATE_TABLE);
					db.execSQL(NumAreaCodeManager.createTableSql);
					db.execSQL(IccidInfoManager.CREATE_TABLE_SQL);
					db.execSQL(NumNameManager.CREATE_TABLE_SQL);
					db.execSQL(PubInfoDao.CREATE_NUM_TABLE_SQL);
					db.execSQL(PubInfoDao.CREATE_INFO_TABLE_SQL);
					db.execSQL(SignItemDao.CREATE_TABLE_SQL);
					db.execSQL(AccountServiceDao.CREATE_ACCOUNT_SERVICES_SQL);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper;
	}

	public static SQLiteDatabase getSQLiteDatabase() {
		// Later calls return the same open connection; the first call may create the file and run
		// onCreate.
		return getHelper().getWritableDatabase();
	}

	/** The shared connection stays open for the next caller. */
	public static void close(SQLiteDatabase db) {
	}

	public static XyCursor query(String table, String[] columns, String selection, String[] selectionArgs) {
		// Null groupBy, having, orderBy and limit mean no grouping, no fixed order and every row.
		return query(table, columns, selection, selectionArgs, null, null, null, null);
	}

	public static XyCursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		SQLiteDatabase db = getSQLiteDatabase();
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		// The caller owns the returned XyCursor and must close it.
		return new XyCursor(db, cursor, 0);
	}

	public static XyCursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getSQLiteDatabase();
		return new XyCursor(db, db.rawQuery(sql, selectionArgs), 0);
	}

	public static long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does.
		return getSQLiteDatabase().insert(table, null, values);
	}

	public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns the number of rows changed; a null whereClause updates every row.
		return getSQLiteDatabase().update(table, values, whereClause, whereArgs);
	}

	public static int delete(String table, String whereClause, String[] whereArgs) {
		// Returns the number of rows deleted; a null whereClause deletes every row.
		return getSQLiteDatabase().delete(table, whereClause, whereArgs);
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
