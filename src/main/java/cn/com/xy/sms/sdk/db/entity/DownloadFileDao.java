/*
 * Records the files the SDK must download in tb_download_files, one row per file name, and tracks
 * each one's status: 0 means not yet downloaded and 1 means completed. saveOrUpdate writes the
 * update metadata by name and resets status to 0 when the file MD5 changes. markCompleted and
 * updateLastDownloadTime then stamp rows of that name once a download finishes. queryByFileType
 * reads the rows back as UpdateItem objects. Every method except deleteAll is synchronized on the
 * class lock. Each one swallows database errors, so callers see only default return values.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.util.UpdateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件表的对应的类
 *
 */
public final class DownloadFileDao {
    private static int defaultState;
    private static int initialState = 1;
    private static String dropSql = " DROP TABLE IF EXISTS tb_download_files";
    // 表名
    private static final String TABLE_NAME = "tb_download_files";
    /**
     * The integer id is the SQLite key, but every lookup, update and delete here matches on name,
     * so all rows sharing a name change together.
     */
    private static final String ID_COLUMN = "id"; // 标示
    private static final String NAME_COLUMN = "name"; // 名称
    private static final String URL_COLUMN = "url";// url
    private static final String FOLDER_COLUMN = "folder"; // 目录
    private static final String PATCH_MD5_COLUMN = "patch_md5"; // 差分包MD5
    private static final String PATCH_FILE_NAME_COLUMN = "patch_file_name"; // 差分包名称
    private static final String FILE_MD5_COLUMN = "file_md5"; // 文件MD5
    private static final String FILE_TYPE_COLUMN = "file_type"; // 更新文件类型 参照常量
    private static final String STATUS_COLUMN = "status"; // 操作状态
    private static final String UPDATE_MODE_COLUMN = "update_mode";
    private static final String LAST_DOWNLOAD_TIME_COLUMN = "last_download_time"; // 最后更新成功时间

    // 操作状态 0--未下载，1--已完成
    public static String createSql = "create table  if not exists " + TABLE_NAME + " (" + ID_COLUMN
            + " INTEGER PRIMARY KEY," + NAME_COLUMN + " TEXT," + FOLDER_COLUMN + " TEXT," +
            URL_COLUMN + " TEXT," + PATCH_MD5_COLUMN + " TEXT," + PATCH_FILE_NAME_COLUMN + " VARCHAR," +
            FILE_MD5_COLUMN + " TEXT," + UPDATE_MODE_COLUMN + " INTEGER DEFAULT '0'," + FILE_TYPE_COLUMN
            + " INTEGER DEFAULT '0'," + STATUS_COLUMN + " INTEGER DEFAULT '0'," + LAST_DOWNLOAD_TIME_COLUMN
            + " INTEGER DEFAULT '0')";

    /**
     * 删除所有内容
     * 
     * @return
     */
    public static int deleteAll() {
        // Returns -1 when the delete throws.
        int ret = -1;
        try {
            // A null where clause deletes every row. The result is DBManager's reported count, or
            // -1 if the call throws.
            ret = DBManager.delete(TABLE_NAME, null, null);
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * 根据名称删除内容
     * 
     * @param name
     * @return
     */
    public synchronized static int deleteByName(String name) {
        int ret = -1;
        try {
            // Returns -1 when the delete throws, as in deleteAll.
            ret = DBManager.delete(TABLE_NAME, NAME_COLUMN + " = ?", new String[]{name});
        } catch (Throwable e) {

        }
        return ret;
    }

    public synchronized static void deleteByFileType(int fileType) {
        try {
            // The type is bound as a string. SQLite applies the column's INTEGER affinity to the
            // comparison, so "3" still matches a stored 3.
            DBManager.delete(TABLE_NAME, FILE_TYPE_COLUMN + " = ?", new String[]{String.valueOf(fileType)});
        } catch (Throwable e) {
        }
    }

    /**
     * 保存或更新下载文件记录
     */
    public synchronized static void saveOrUpdate(UpdateItem updateInfo) {
        // Null input writes nothing.
        if (updateInfo == null) {
            return;
        }
        XyCursor cursor = null;
        try {
            // Only file_md5 is read from this cursor. The query decides between update and insert
            // and gives the old MD5 for the status check.
            cursor = DBManager.query(TABLE_NAME,
                    new String[]{NAME_COLUMN, FOLDER_COLUMN, FILE_MD5_COLUMN}, NAME_COLUMN + " = ? ",
                    new String[]{updateInfo.getFileName()});

            // These values hold every column except status and last_download_time, so an update
            // leaves both as they are unless status is added below.
            ContentValues values = new ContentValues();
            values.put(NAME_COLUMN, updateInfo.getFileName());
            values.put(FOLDER_COLUMN, updateInfo.getDataType());
            values.put(URL_COLUMN, updateInfo.getFilePath());
            values.put(UPDATE_MODE_COLUMN, updateInfo.getUpdateMethod());
            values.put(PATCH_FILE_NAME_COLUMN, updateInfo.getPatchName());
            values.put(PATCH_MD5_COLUMN, updateInfo.getPatchMd5());
            values.put(FILE_MD5_COLUMN, updateInfo.getFileMd5());
            values.put(FILE_TYPE_COLUMN, updateInfo.getType());

            // An existing row is updated by name. Status goes back to 0 only when the file MD5
            // changed. Otherwise status is left out of the values, so the stored status is kept.
            if (cursor != null && cursor.getCount() > 0) {
                String fileMd5;
                if (cursor.moveToFirst()) {
                    fileMd5 = cursor.getString(cursor.getColumnIndex(FILE_MD5_COLUMN));
                    // 文件有变化时重新置为未下载
                    if (!updateInfo.getFileMd5().equals(fileMd5)) {
                        values.put(STATUS_COLUMN, 0);
                    }
                }

                // Rows are matched by file name only. A row moved to a new folder or type under
                // the same name is overwritten, not duplicated.
                DBManager.update(TABLE_NAME, values, NAME_COLUMN + " = ? ", new String[]{updateInfo.getFileName()});
                new StringBuilder("download:update:").append(updateInfo.getFileName());
            } else {
                // New rows always start as not downloaded.
                values.put(STATUS_COLUMN, 0);
                // last_download_time takes its column default of 0 until updateLastDownloadTime is
                // called.
                DBManager.insert(TABLE_NAME, values);
                new StringBuilder("download:insert:").append(updateInfo.getFileName());
            }

        } catch (Throwable e) {

        } finally {
            XyCursor.closeCursor(cursor, true);
        }
    }

    /**
     * 将下载状态修改为完成
     */

    public synchronized static void markCompleted(String name, int fileType) {
        try {
            ContentValues values = new ContentValues();
            // Status 1 is written to every row with this name, whatever its file type. The next
            // saveOrUpdate with a changed MD5 sets it back to 0.
            values.put(STATUS_COLUMN, 1);
            DBManager.update(TABLE_NAME, values, NAME_COLUMN + " = ?", new String[]{name});

        } catch (Throwable e) {

        }
    }

    /**
     * 根据类型查询内容
     */
    public synchronized static List<UpdateItem> queryByFileType(int fileType) {
        // Returns an empty list, never null, when nothing matches or the query fails.
        // last_download_time is not read into the items.
        List<UpdateItem> esylist = new ArrayList<UpdateItem>();
        XyCursor cursor = null;
        try {
            // A null projection returns all columns, which the index lookups below rely on.
            cursor = DBManager.query(TABLE_NAME, null, FILE_TYPE_COLUMN + " = ? ",
                    new String[]{String.valueOf(fileType)});
            if (cursor != null && cursor.getCount() > 0) {
                UpdateItem UpdateItem = null;

                int nameColumnIndex = cursor.getColumnIndex(NAME_COLUMN);
                int urlColumnIndex = cursor.getColumnIndex(URL_COLUMN);
                int typeColumnIndex = cursor.getColumnIndex(FILE_TYPE_COLUMN);
                int folderColumnIndex = cursor.getColumnIndex(FOLDER_COLUMN);
                int updatModeColumnIndex = cursor.getColumnIndex(UPDATE_MODE_COLUMN);
                int patchNameColumnIndex = cursor.getColumnIndex(PATCH_FILE_NAME_COLUMN);
                int patchMd5ColumnIndex = cursor.getColumnIndex(PATCH_MD5_COLUMN);
                int fileMd5ColumnIndex = cursor.getColumnIndex(FILE_MD5_COLUMN);
                int statucColumnIndex = cursor.getColumnIndex(STATUS_COLUMN);

                // The cursor starts before the first row, so moveToNext visits every row, the
                // first included.
                while (cursor.moveToNext()) {
                    UpdateItem = new UpdateItem();
                    UpdateItem.setFileName(cursor.getString(nameColumnIndex));
                    UpdateItem.setFilePath(cursor.getString(urlColumnIndex));
                    UpdateItem.setType(cursor.getInt(typeColumnIndex));

                    UpdateItem.setDataType(cursor.getString(folderColumnIndex));
                    UpdateItem.setUpdateMethod(cursor.getInt(updatModeColumnIndex));
                    UpdateItem.setPatchName(cursor.getString(patchNameColumnIndex));
                    UpdateItem.setPatchMd5(cursor.getString(patchMd5ColumnIndex));
                    UpdateItem.setFileMd5(cursor.getString(fileMd5ColumnIndex));
                    UpdateItem.setStatus(cursor.getInt(statucColumnIndex));

                    esylist.add(UpdateItem);

                }
            }
            
        } catch (Throwable e) {

        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return esylist;
    }

    /**
     * Stores the current time as epoch milliseconds on rows with this name.
     */
    public synchronized static void updateLastDownloadTime(String name) {
        try {
            ContentValues values = new ContentValues();
            values.put(LAST_DOWNLOAD_TIME_COLUMN, System.currentTimeMillis());
            DBManager.update(TABLE_NAME,values,NAME_COLUMN+" = ?",new String[]{name});
            
        } catch (Throwable e) {
        } 
    }
}
