/*
 * Generic table access layer: subclasses supply the table name, a cursor-to-item mapper and a
 * validity check, and the base class wraps DBManager insert, update, delete and query calls around
 * them. Every public method catches any Throwable and returns a fallback (-1 or null) instead of
 * throwing. queryValidData reads one row through queryData and queryDataList, asks
 * deleteInvalidData whether to drop it, and if so deletes the matching rows. insertOrUpdate relies
 * on that check, while updateOrInsert tries the update first and inserts when nothing changed.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDBDataManager {

	/**
	 * Receives the single row found by queryValidData, or null when none matched; returning true
	 * makes the caller delete every row matching the same where clause.
	 */
	protected abstract boolean deleteInvalidData(IDataItem item);

	public String getDefaultOrder(){
		return null;
	}

	protected abstract String getLogTag();

	protected abstract IDataItem getDataItem(
			XyCursor cursor);

	protected abstract String getTableName();

	public int delete( String where,
			String[] whereArgs) {
		// Stays -1 when the delete throws, which keeps a failure apart from a result of zero rows
		// deleted.
		int num = -1;
		try {
			String table = getTableName();
			num = DBManager.delete(table, where,
					whereArgs);
		} catch (Throwable e) {
			getLogTag();

		}
		return num;
	}

	public long insert( ContentValues data) {
		try {
			// Null or empty values skip the database entirely and return -1, the same as a
			// failure.
			if (data != null && data.size() > 0) {
				String table = getTableName();
				long num = DBManager.insert(table, data);
				return num;
			}
		} catch (Throwable e) {
			getLogTag();
		}
		return -1;
	}

	public void insertOrUpdate( String where,
			String[] whereArgs, ContentValues data) {
		// An existing row that deleteInvalidData rejects is deleted inside queryValidData and
		// reported as null, so the new data is inserted instead of merged into it.
		IDataItem queryDataItem = queryValidData(
				where, whereArgs);
		if (queryDataItem != null) {
			update(data, where, whereArgs);
		} else {
			insert(data);
		}
	}

	/***
	 * 查询数据，限定只查询一条数据
	 * 
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	public IDataItem queryData(String[] columns,
			String selection, String[] selectionArgs,
			String sortOrder) {
		// The limit "1" restricts the query to one row; the first element is returned, or null
		// when the list is null or empty.
		List<IDataItem> dataItemList = queryDataList(
				columns, selection, selectionArgs, sortOrder, "1");
		if (dataItemList != null && dataItemList.size() != 0) {
			return dataItemList.get(0);
		}
		return null;
	}

	/***
	 * 批量查询数据
	 * 
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @param limit
	 * @return
	 */
	public List<IDataItem> queryDataList(
			String[] columns, String selection,
			String[] selectionArgs, String sortOrder, String limit) {
		XyCursor dbCursor = null;
		List<IDataItem> dataList = null;
		try {
			String table = getTableName();
			dbCursor = DBManager.query(table, columns,
					selection, selectionArgs, null, null, sortOrder, limit);
			// The list stays null, not empty, when nothing matches or the query throws, so callers
			// must null-check it.
			if (dbCursor != null && dbCursor.getCount() > 0) {
				dataList = new ArrayList<IDataItem>();
				while (dbCursor.moveToNext()) {
					dataList.add(getDataItem(dbCursor));
				}
			}
		} catch (Throwable e) {
			getLogTag();
		} finally {
			// Runs on success and on failure, so the cursor is closed even when getDataItem throws
			// mid-loop.
			XyCursor.closeCursor(dbCursor, true);
		}
		return dataList;
	}

	/**
	 * 获取第一个值
	 * 
	 * @param key
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public String querySingleFieldValue(String key,
			String selection, String[] selectionArgs) {
		XyCursor c = null;
		String resultStr = null;
		try {
			String table = getTableName();

			c = DBManager.query(table, new String[] { key },
					selection, selectionArgs);
			if (c != null) {
				// Only the first row is read, and getColumnIndex on the requested key relies on
				// that column being in the result.
				if (c.moveToFirst()) {
					resultStr = c.getString(c.getColumnIndex(key));
				}
			}

		} catch (Throwable e) {
			getLogTag();
		} finally {
			XyCursor.closeCursor(c, true);
		}
		return resultStr;
	}

	public IDataItem queryValidData( String where,
			String[] whereArgs) {
		IDataItem query = null;
		try {
			query = queryData(null, where, whereArgs, null);
			boolean isDeleteData = deleteInvalidData(query);
			if (isDeleteData) {
				delete(where, whereArgs);
				query = null;
			}
		} catch (Throwable e) {
			getLogTag();
		}
		return query;
	}

	public int update( ContentValues data,
			String where, String[] whereArgs) {

		int num = -1;

		try {
			if (data != null && data.size() > 0) {
				String table = getTableName();
				num = DBManager.update(table, data, where,
						whereArgs);
			}
		} catch (Throwable e) {
			getLogTag();
		}
		return num;
	}

	public void updateOrInsert( String where,
			String[] whereArgs, ContentValues data) {
		// Both 0 (no row matched) and -1 (empty data or a thrown error) fall through to insert.
		int num = update(data, where, whereArgs);
		if (num <= 0) {
			insert(data);
		}
	}
}
