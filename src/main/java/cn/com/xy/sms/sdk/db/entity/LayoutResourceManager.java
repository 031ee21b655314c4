/*
 * Keeps a SQLite table of downloadable layout resources, keyed by fileId and optionally paired
 * with compatMark, and converts between its rows and DownloadTask objects. saveResources opens a
 * transaction and hands the list to upsertResources, which inserts unseen entries and rewrites
 * existing ones through buildContentValues. queryPendingResources reads rows with status 0 back
 * into tasks, and updateResource marks a single task done with status 1. isEmbedRequired looks for
 * any status 1 row and remembers a positive result in the singleton's needEmbedFile flag. Each
 * method catches its own errors and turns them into false, empty or fallback results instead of
 * throwing.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class LayoutResourceManager {
    private String cacheName;
    private String layoutDir;
    /**
     * Starts true and is cleared by isEmbedRequired once a done row is found; nothing sets it
     * back, so later calls skip the query.
     */
    private boolean needEmbedFile;
    private static int cacheFlag;
    private static int cacheVersion = 1;
    private static final String tableName = "tb_layout_resource";
    private static final String idColumn = "id";
    private static final String fileIdColumn = "fileId";
    private static final String channelColumn = "channel";
    private static final String md5Column = "md5";
    private static final String typeColumn = "type";
    private static final String updateVersionColumn = "updateVersion";
    private static final String publishVersionColumn = "publishVersion";
    private static final String statusColumn = "status";
    private static final String isBatchColumn = "isBatch";
    private static final String fileUrlColumn = "fileUrl";
    private static final String compatMarkColumn = "compatMark";
    private static final String updateStateVersionColumn = "updateStateVersion";
    private static final String usingVersionColumn = "usingVersion";
    /**
     * Values of the status column: rows at 0 are listed by queryPendingResources, and rows at 1
     * count as done for isEmbedRequired and for the md5 check in upsertResources.
     */
    private static final int STATUS_NEW = 0;
    private static final int STATUS_DONE = 1;
    private static String TYPE_ZERO = "0";
    private static String TYPE_ONE = "1";
    private static String TYPE_TWO = "2";
    private static LayoutResourceManager instance;
    private static String defaultValue = "default";
    private static String layoutKey = "layout";
    private static String dropTableSql = " DROP TABLE IF EXISTS tb_layout_resource";
    /**
     * status and isBatch default to 0, so an insert that lacks those keys starts as pending and
     * completed; any other column absent from the values is left NULL.
     */
    private static String createTableSql = "create table  if not exists tb_layout_resource (id INTEGER PRIMARY KEY,channel TEXT ,fileId TEXT ,fileUrl TEXT,md5 TEXT,type TEXT ,updateVersion TEXT, publishVersion TEXT, compatMark TEXT, updateStateVersion TEXT, usingVersion TEXT, status INTEGER DEFAULT 0, isBatch INTEGER DEFAULT 0)";

    private LayoutResourceManager() {
        this.needEmbedFile = true;
    }

    public static LayoutResourceManager getInstance() {
        synchronized (LayoutResourceManager.class) {
            if (instance == null) {
                instance = new LayoutResourceManager();
            }
        }
        return instance;
    }

    /**
     * Maps task getters onto columns in a fixed pairing that queryPendingResources reverses:
     * folder to fileId, name to channel, patchMd5 to md5, fileMd5 to type, fileType to status,
     * localPath to publishVersion, note to compatMark and remark to updateStateVersion. isBatch is
     * 0 for a completed task and 1 otherwise. fileUrl, updateVersion and usingVersion are only put
     * when present, so an update leaves those stored columns as they were rather than clearing
     * them.
     */
    private static ContentValues buildContentValues(DownloadTask task) throws UnsupportedEncodingException {
        ContentValues contentValues = new ContentValues();
        contentValues.put(fileIdColumn, task.getFolder());
        if (!TextUtils.isEmpty(task.getUrl())) {
            // The URL is stored through StringUtils.convertStr and read back with reConvertStr;
            // the conversion can throw UnsupportedEncodingException, which every caller catches.
            contentValues.put(fileUrlColumn, StringUtils.convertStr(task.getUrl()));
        }
        contentValues.put(channelColumn, task.getName());
        contentValues.put(md5Column, task.getPatchMd5());
        contentValues.put(typeColumn, task.getFileMd5());
        contentValues.put(statusColumn, Integer.valueOf(task.getFileType()));
        contentValues.put(isBatchColumn, Integer.valueOf(task.isCompleted() ? 0 : 1));
        if (task.isCompleted()) {
            contentValues.put(updateVersionColumn, task.getPatchFileName());
        }
        contentValues.put(publishVersionColumn, task.getLocalPath());
        contentValues.put(compatMarkColumn, task.getNote());
        contentValues.put(updateStateVersionColumn, task.getRemark());
        if (!TextUtils.isEmpty(task.getTag())) {
            contentValues.put(usingVersionColumn, task.getTag());
        }
        return contentValues;
    }

    /**
     * Writes each task into the table inside the caller's transaction and returns true once all
     * have been processed. It returns false for a null database or list, an empty list, or any
     * Throwable; saveResources then ends the transaction without marking it successful, which
     * rolls back rows already written.
     */
    private boolean upsertResources(SQLiteDatabase database, List<DownloadTask> resources) {
        if (database == null || resources == null) {
            return false;
        }
        if (resources.size() == 0) {
            return false;
        }
        Cursor cursor = null;
        try {
            for (DownloadTask task : resources) {
                int oldStatus;
                String oldMd5;
                boolean upgraded;
                ContentValues contentValues;
                String folder = task.getFolder();
                // Tasks with an empty folder have no key and are skipped without any error.
                if (!TextUtils.isEmpty(folder)) {
                    String compatMarkValue;
                    if (TextUtils.isEmpty(task.getNote())) {
                        compatMarkValue = null;
                    } else {
                        compatMarkValue = task.getNote();
                    }
                    // The cursor from the previous task is closed before the variable is reused
                    // for the next query; the finally block closes the last one.
                    DBManager.closeCursor(cursor);
                    // With a compatMark the lookup and the update are scoped to that fileId and
                    // mark pair; without one they match every row of the fileId, so one task can
                    // rewrite several rows.
                    if (TextUtils.isEmpty(compatMarkValue)) {
                        cursor = database.query(tableName, new String[]{md5Column, statusColumn}, "fileId = ?", new String[]{folder}, null, null, null);
                    } else {
                        cursor = database.query(tableName, new String[]{md5Column, statusColumn}, "fileId = ? AND compatMark = ?", new String[]{folder, compatMarkValue}, null, null, null);
                    }
                    // -1 and null mean no stored row was read, so the md5 comparison below cannot
                    // succeed for a new entry.
                    oldStatus = -1;
                    oldMd5 = null;
                    if (!(cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst())) {
                        oldStatus = cursor.getInt(cursor.getColumnIndex(statusColumn));
                        oldMd5 = cursor.getString(cursor.getColumnIndex(md5Column));
                    }
                    // A missing row, or a null cursor, leads to an insert; otherwise every
                    // matching stored row is updated.
                    if (cursor == null || cursor.getCount() <= 0) {
                        database.insert(tableName, null, buildContentValues(task));
                    } else if (cursor != null) {
                        // A stored copy with the same md5 that is already done keeps the done state
                        upgraded = false;
                        // Example: a stored md5 "ABC" with status 1 and an incoming patchMd5 "abc"
                        // set upgraded, so status stays 1; a stored status of 0 or a different md5
                        // writes the task's own fileType as the new status.
                        if (!(TextUtils.isEmpty(task.getPatchMd5()) || !task.getPatchMd5().equalsIgnoreCase(oldMd5) || oldStatus != 1)) {
                            upgraded = true;
                        }
                        if (upgraded) {
                            // This changes the caller's task object, so after saving its fileType
                            // and tag match the stored done state; tag is written to usingVersion.
                            task.setFileType(1);
                            if (!TextUtils.isEmpty(task.getRemark())) {
                                task.setTag(task.getRemark());
                            }
                        }
                        contentValues = buildContentValues(task);
                        if (contentValues != null) {
                            if (TextUtils.isEmpty(compatMarkValue)) {
                                database.update(tableName, contentValues, "fileId = ?", new String[]{folder});
                            } else {
                                database.update(tableName, contentValues, "fileId = ? AND compatMark = ?", new String[]{folder, compatMarkValue});
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Throwable th) {
            return false;
        } finally {
            DBManager.closeCursor(cursor);
        }
    }

    /**
     * Returns the largest updateVersion as a string: "0" when the table is empty or the value is
     * null or empty, and "-1" when the query throws.
     */
    public static String queryMaxUpdateVersion() {
        String maxVersion = "0";
        XyCursor cursor = null;
        try {
            cursor = DBManager.rawQuery("SELECT MAX(updateVersion) AS result FROM tb_layout_resource", new String[0]);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                maxVersion = cursor.getString(0);
            }
        } catch (Throwable th) {
            maxVersion = "-1";
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        if (TextUtils.isEmpty(maxVersion)) {
            return "0";
        }
        return maxVersion;
    }

    /**
     * Reads every row with status 0 into a new DownloadTask, reversing buildContentValues: isBatch
     * 0 becomes completed true and fileUrl is decoded with reConvertStr. usingVersion is not read
     * back, so tag stays unset. A Throwable ends the loop and the tasks built so far are returned;
     * the list is never null.
     */
    public static List<DownloadTask> queryPendingResources() {
        List<DownloadTask> result = new ArrayList<>();
        XyCursor cursor = null;
        try {
            cursor = DBManager.query(tableName, null, "status =?", new String[]{"0"});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        DownloadTask task = new DownloadTask();
                        if (cursor.getInt(cursor.getColumnIndex(isBatchColumn)) == 0) {
                            task.setCompleted(true);
                        } else {
                            task.setCompleted(false);
                        }
                        task.setFileType(cursor.getInt(cursor.getColumnIndex(statusColumn)));
                        task.setName(cursor.getString(cursor.getColumnIndex(channelColumn)));
                        task.setFolder(cursor.getString(cursor.getColumnIndex(fileIdColumn)));
                        String url = cursor.getString(cursor.getColumnIndex(fileUrlColumn));
                        if (!TextUtils.isEmpty(url)) {
                            task.setUrl(StringUtils.reConvertStr(url));
                        }
                        task.setPatchMd5(cursor.getString(cursor.getColumnIndex(md5Column)));
                        task.setFileMd5(cursor.getString(cursor.getColumnIndex(typeColumn)));
                        task.setPatchFileName(cursor.getString(cursor.getColumnIndex(updateVersionColumn)));
                        task.setLocalPath(cursor.getString(cursor.getColumnIndex(publishVersionColumn)));
                        task.setNote(cursor.getString(cursor.getColumnIndex(compatMarkColumn)));
                        task.setRemark(cursor.getString(cursor.getColumnIndex(updateStateVersionColumn)));
                        result.add(task);
                    }
                }
            }
        } catch (Throwable th) {
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return result;
    }

    /**
     * When complete is true, applies the same done marking as updateResource and the md5 branch of
     * upsertResources (fileType set to 1, remark copied into tag) before building the row values.
     */
    private ContentValues prepareValues(DownloadTask task, boolean complete) throws UnsupportedEncodingException {
        if (complete) {
            task.setFileType(1);
            if (!TextUtils.isEmpty(task.getRemark())) {
                task.setTag(task.getRemark());
            }
        }
        return buildContentValues(task);
    }

    /**
     * Saves a batch in one transaction: returns false for null or empty input or when no database
     * handle is available, and true only when upsertResources succeeds.
     */
    public final boolean saveResources(List<DownloadTask> resources) {
        if (resources == null) {
            return false;
        }
        if (resources.size() == 0) {
            return false;
        }
        boolean result = false;
        SQLiteDatabase database = null;
        try {
            database = DBManager.getSQLiteDatabase();
            if (database == null) {
                return false;
            }
            database.beginTransaction();
            if (upsertResources(database, resources)) {
                result = true;
            }
            // Ending the transaction here without setTransactionSuccessful rolls back the partial
            // writes and leaves inTransaction false, so the finally block does not commit them.
            if (!result) {
                database.endTransaction();
            }
        } catch (Throwable th) {
        } finally {
            // Commits the transaction if it is still open
            try {
                if (database != null) {
                    if (database.inTransaction()) {
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                }
            } catch (Throwable th) {
            }
            // The handle goes back through DBManager.close in every path, including the early
            // return for a null database, where close receives null.
            DBManager.close(database);
        }
        return result;
    }

    /**
     * Marks one task done in storage: sets fileType, stored as status, to 1, copies remark into
     * tag and rewrites its rows. A null task or an empty folder is ignored, and exceptions from
     * building or updating are swallowed; step is not read.
     */
    public final void updateResource(DownloadTask task, int step) {
        if (task != null && !TextUtils.isEmpty(task.getFolder())) {
            task.setFileType(1);
            if (!TextUtils.isEmpty(task.getRemark())) {
                task.setTag(task.getRemark());
            }
            try {
                ContentValues contentValues = buildContentValues(task);
                // The compatMark filter applies only when the value stored in the type column is
                // "0" or "1" and note is non-empty; any other type, such as "2", updates every row
                // with the fileId.
                if ((TYPE_ZERO.equals(task.getFileMd5()) || TYPE_ONE.equals(task.getFileMd5())) && !TextUtils.isEmpty(task.getNote())) {
                    DBManager.update(tableName, contentValues, "fileId = ? AND compatMark = ?", new String[]{task.getFolder(), task.getNote()});
                } else {
                    DBManager.update(tableName, contentValues, "fileId =?", new String[]{task.getFolder()});
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true while no row has status 1, meaning embedded files are still needed; after the
     * first non-empty result it returns false without querying. On an exception it returns false
     * but keeps the flag set, so the next call queries again.
     */
    public final boolean isEmbedRequired() {
        XyCursor cursor = null;
        if (this.needEmbedFile) {
            try {
                cursor = DBManager.query(tableName, new String[]{fileIdColumn}, "status = ?", new String[]{"1"});
                if (cursor == null || cursor.getCount() == 0) {
                    XyCursor.closeCursor(cursor, true);
                    return true;
                }
                this.needEmbedFile = false;
                XyCursor.closeCursor(cursor, true);
            } catch (Exception e) {
                new StringBuilder("needEmbedFile error: ").append(e.getMessage());
                XyCursor.closeCursor(cursor, true);
                return false;
            }
        }
        return false;
    }
}
