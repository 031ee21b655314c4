/*
 * Records layout fileIds in tb_layout_record with a record time and a status, 0 for pending and 1
 * for done. insertOrUpdate adds or refreshes a fileId. queryNoStatusFileIds returns the ids still
 * pending, and setRequestStatusByList marks listed ids done. Every method catches Throwable and
 * reports failure through false, an empty list or nothing.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 用于记录已经请求成功的布局数据。
 *
 */
public final class LayoutRecordManager {
	private static final String TABLE_NAME = "tb_layout_record";
	private static String fileIdColumn = "fileId";
	private static String recordTimeColumn = "recordTime";
	private static String statusColumn = "status";
	
	private static final int STATUS_PENDING = 0;		// 尚未使用
	private static final int STATUS_DONE = 1;			// 已经使用
	/**
	 * Rows inserted by insertOrUpdate get status 0 from this default, because buildValues never
	 * sets status.
	 */
	private static String createSql = "create table  if not exists " + TABLE_NAME + " (" + fileIdColumn + " TEXT PRIMARY KEY," + recordTimeColumn + " INTEGER," + statusColumn + " INTEGER DEFAULT '"+STATUS_PENDING+"')";

	private static String dropSql = " DROP TABLE IF EXISTS " + TABLE_NAME;

	private LayoutRecordManager() {

	}

	/**
	 * 获得实例
	 * @return
	 */
	public static LayoutRecordManager getInstance() {
		// Holder is initialised on the first call here, and JVM class initialisation makes
		// INSTANCE a single object without explicit locking.
		return Holder.INSTANCE;
	}

	/**
	 *
	 * @description: 单例模式的 实体类
	 */
	static final class Holder {
		private static final LayoutRecordManager INSTANCE = new LayoutRecordManager();

		private Holder() {
		}
	}

	/**
	 * 记录 或 更新 拉取成功的 布局数据
	 * @param fileId
	 * @return
	 */
	public final boolean insertOrUpdate(String fileId, long timeStamp) {
		// 是否插入成功
		long ret = -1;
		try {
			// A null or empty fileId skips the database, leaving ret at -1 so the method returns
			// false.
			if (!TextUtils.isEmpty(fileId)) {
				String[] conditionValues = {fileId};
				ContentValues values = buildValues(fileId, timeStamp);
				// An update on an existing fileId changes only recordTime, so a row already marked
				// done keeps status 1.
				ret = DBManager.update(TABLE_NAME, values, fileIdColumn + " = ? ", conditionValues);
				if (ret <= 0) {
					ret = DBManager.insert(TABLE_NAME, values);
				}
			}
		}catch (Throwable e){
			new StringBuilder("LayoutRecordManager insertOrUpdate:").append(e.getMessage());
			return false;
		}
		return ret > 0;
	}

	/**
	 * 删除
	 * @param fileId
	 * @return
	 */
	public static boolean deleteByFileId(String fileId) {
		// 是否删除成功
		long ret = -1;
		try {
			// Returns true only when the delete reports at least one removed row; an empty id
			// gives false.
			if (!TextUtils.isEmpty(fileId)) {
				ret = DBManager.delete(TABLE_NAME, fileIdColumn + " = ?", new String[]{fileId});
			}
		}catch (Throwable e){
			new StringBuilder("LayoutRecordManager deleteByFileId:").append(e.getMessage());
			return false;
		}

		return ret > 0;
	}
	private static ContentValues buildValues(String fileId, long timeStamp){
		ContentValues values = new ContentValues();
		// A null fileId yields empty ContentValues; insertOrUpdate never reaches this with null
		// because it checks first.
		if (fileId != null) {
			values.put(fileIdColumn, fileId);
			values.put(recordTimeColumn, timeStamp);
		}
		return values;
	}
	/**
	 * 查询未被使用的FileId
	 * @return
	 */
	public static List<String> queryNoStatusFileIds(){
		List<String> fileIdList = new ArrayList<String>();
		XyCursor c = null;
		try {
			// The status argument is bound as the text "0". The INTEGER column affinity makes
			// SQLite compare it numerically, so it matches rows holding 0.
			c = DBManager.query(TABLE_NAME, new String[]{fileIdColumn}, statusColumn +" = ? ", new String[]{STATUS_PENDING+ ""});
			// The list comes back empty when there are no pending rows, the cursor is null or a
			// Throwable occurs.
			if (c != null && c.getCount() > 0) {
				int fileIdIndex = c.getColumnIndex(fileIdColumn);
				while (c.moveToNext()) {
					fileIdList.add(c.getString(fileIdIndex));
				}
			}
		} catch (Throwable e) {
			new StringBuilder("LayoutRecordManager queryNoStatusData:").append(e.getMessage());
		} finally {
			XyCursor.closeCursor(c, true);
		}
		return fileIdList;
	}
	
	/**
	 * 根据传来的File更新数据库
	 * @param fileIdArray
	 */
	public static void setRequestStatusByList(JSONArray fileIdArray){
		try{
			if(fileIdArray != null && fileIdArray.length() > 0){
				// One ContentValues is reused for every id, so all updated rows receive the same
				// timestamp.
				ContentValues values = new ContentValues();
				values.put(statusColumn, STATUS_DONE);
				values.put(recordTimeColumn, System.currentTimeMillis());
				for(int i = 0; i < fileIdArray.length(); i++){
					// optString returns "" for a missing or null entry, which the empty check then
					// skips. Ids absent from the table update no rows and are not inserted.
					String fileId = fileIdArray.optString(i);
					if (!TextUtils.isEmpty(fileId)) {
						String[] conditionValues = {fileId};
						DBManager.update(TABLE_NAME, values, fileIdColumn + " = ?", conditionValues);
					}
				}
			}
		}catch (Throwable e){
			new StringBuilder("LayoutRecordManager setReqStatusByList:").append(e.getMessage());
		}
	}
}
