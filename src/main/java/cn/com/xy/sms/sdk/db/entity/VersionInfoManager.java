/*
 * Keeps version bookkeeping in the SQLite table tb_version_info: name, folder, current and new
 * version strings, a type, use and update times, a last update result, and a status code with a
 * message. Every method is static and goes through DBManager. Failures are swallowed and reported
 * as an empty list, null, false or -1. saveVersionInfo, replaceVersionNames and isUpToDate create
 * rows. updateStatus, promoteNewVersion and updateLastUpdateTime change existing rows.
 * queryVersionInfos picks the rows that are due for an update check.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.PluginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VersionInfoManager {
    private static String PARSE_TAG = "parse";
    /**
     * STATE_FLAG (0) is both the default result of isUpToDate and the type of the rows it inserts.
     */
    private static int STATE_FLAG = 0;
    /**
     * queryVersionInfos applies its own filter for DEFAULT_TYPE (1), and getCurVersion,
     * findNewVersion, setUpgradeStatus and markUpdateFailed always select rows of this type.
     */
    private static int DEFAULT_TYPE = 1;
    private final static String COLUMN_ID = "id";
    private final static String COLUMN_NAME = "name";
    private final static String COLUMN_FOLDER = "folder";
    private final static String COLUMN_CUR_VER = "cur_ver";
    private final static String COLUMN_NEW_VER = "new_ver";
    private final static String COLUMN_TYPE = "type";
    private final static String COLUMN_LAST_USE_TIME = "last_use_time";
    private final static String COLUMN_LAST_UPDATE_TIME = "last_update_time";
    private final static String COLUMN_LAST_UPDATE_RESULT = "last_update_result";
    private final static String TABLE_NAME = "tb_version_info";
    private static String COLUMN_ST; // 状态
    private static String COLUMN_MS; // 状态信息
    private static String COLUMN_NV;

    static {
        // Static initialisation follows text order, so these assignments run before the SQL
        // strings below are built. If this block were moved after CREATE_TABLE_SQL, the strings
        // would hold "null" in place of these column names.
        COLUMN_ST = "st";
        COLUMN_MS = "ms";
        COLUMN_NV = "nv";
    }

    private static String DROP_TABLE_SQL = " DROP TABLE IF EXISTS " + TABLE_NAME;
    public static String CREATE_TABLE_SQL = "create table  if not exists " + TABLE_NAME + " (" + COLUMN_ID
            + " INTEGER PRIMARY KEY," + COLUMN_NAME + " TEXT," + COLUMN_FOLDER + " TEXT," + COLUMN_CUR_VER
            + " TEXT DEFAULT '0'," + COLUMN_NEW_VER + " TEXT," + COLUMN_TYPE + " INTEGER DEFAULT '0',"
            + COLUMN_LAST_USE_TIME + " INTEGER DEFAULT '0'," + COLUMN_LAST_UPDATE_RESULT + " INTEGER ,"
            + COLUMN_LAST_UPDATE_TIME + " INTEGER DEFAULT '0'," + COLUMN_ST + " INTEGER DEFAULT '0'," + COLUMN_MS
            + " TEXT)";
    /**
     * These add st and ms to a tb_version_info table that was created without them.
     */
    private static String ADD_ST_COLUMN_SQL = " ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ST
            + " INTEGER DEFAULT '0' ";
    private static String ADD_MS_COLUMN_SQL = " ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_MS + " TEXT ";

    /**
     * Returns the rows of locType whose last_update_time is at or before updateMinInf, with
     * further filters that depend on the type. Each PluginInfo is given locType rather than the
     * stored type.
     */
    public static List<PluginInfo> queryVersionInfos(final int locType, final boolean isAllFlags, final long updateMinInf) {
        String updateWhere;
        String[] updateWhereValues;
        List<PluginInfo> infos = new ArrayList<PluginInfo>();
        XyCursor cursor = null;
        try {
            // For DEFAULT_TYPE only rows with cur_ver above "0" qualify, so a row still at its
            // default '0' is left out.
            if (locType == DEFAULT_TYPE) {
                updateWhere = "type = ? and cur_ver > ? and last_update_time <=? ";
                updateWhereValues = new String[]{String.valueOf(locType), "0", String.valueOf(updateMinInf)
                };
            } else {
                // Other types must also have been used within the cycle from DexUtil type 52,
                // whose default of 2592000000 ms is 30 days. A row used 10 days ago passes and one
                // used 40 days ago does not. isAllFlags chooses between rows with cur_ver above
                // "0" and rows whose cur_ver is exactly "0".
                long update_cycle = DexUtil.getUpdateCycleByType(52, 2592000000L);
                String recentTime = String.valueOf(System.currentTimeMillis() - update_cycle);
                if (isAllFlags) {
                    updateWhere = "type = ? and cur_ver > ? and last_update_time <=? and last_use_time >?";
                } else {
                    updateWhere = "type = ? and cur_ver = ? and last_update_time <=? and last_use_time >?";
                }
                updateWhereValues = new String[]{String.valueOf(locType), "0", String.valueOf(updateMinInf),
                        recentTime};
            }
            cursor = DBManager.query(TABLE_NAME, null, updateWhere, updateWhereValues, null, null, null, null);
            // Column indexes are looked up once before the loop. If any read throws, the catch
            // ends the scan and the rows gathered so far are returned.
            if (cursor != null && cursor.moveToFirst()) {
                int iName = cursor.getColumnIndex(COLUMN_NAME);
                int iCurVer = cursor.getColumnIndex(COLUMN_CUR_VER);
                int iNewVer = cursor.getColumnIndex(COLUMN_NEW_VER);
                int iFolder = cursor.getColumnIndex(COLUMN_FOLDER);
                int iLastTime = cursor.getColumnIndex(COLUMN_LAST_UPDATE_TIME);
                int iLastResult = cursor.getColumnIndex(COLUMN_LAST_UPDATE_RESULT);

                int iStatus = cursor.getColumnIndex(COLUMN_ST);
                int iMsg = cursor.getColumnIndex(COLUMN_MS);

                do {
                    PluginInfo record = new PluginInfo();
                    record.setName(cursor.getString(iName));
                    record.setCurVersion(cursor.getString(iCurVer));
                    record.setNewVersion(cursor.getString(iNewVer));
                    record.setFolder(cursor.getString(iFolder));
                    record.setLastUpdateTime(cursor.getLong(iLastTime));
                    record.setType(locType);
                    record.setLastUpdateResult(cursor.getInt(iLastResult));
                    record.setStatus(cursor.getInt(iStatus));
                    record.setExtra(cursor.getString(iMsg));
                    infos.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
        } finally {
            // Runs on every path, so the cursor is closed even when the query or a read fails.
            XyCursor.closeCursor(cursor, true);
        }
        return infos;
    }

    /**
     * Upsert keyed on name plus folder: a matching row is updated, otherwise a row is inserted.
     * synchronized keeps two callers of this method from both finding no row and inserting twice.
     * Returns what DBManager.update or insert gives back, or -1 if anything throws.
     */
    public static synchronized long saveVersionInfo(PluginInfo record, int type) {
        long ret = -1;
        XyCursor cursor = null;
        try {
            cursor = DBManager.query(TABLE_NAME, new String[]{COLUMN_NAME, COLUMN_FOLDER}, COLUMN_NAME
                            + " = ? and " + COLUMN_FOLDER + " =?",
                    new String[]{record.getName(), record.getFolder()});
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, record.getName());
            values.put(COLUMN_FOLDER, record.getFolder());
            values.put(COLUMN_TYPE, type);
            // last_use_time defaults to now and is replaced only by a nonzero record value. The
            // optional fields below are written only when set, so an update keeps the stored
            // cur_ver, new_ver, times and result. A last update result of 0 is never written.
            values.put(COLUMN_LAST_USE_TIME, System.currentTimeMillis());

            if (!StringUtils.isNull(record.getCurVersion())) {
                values.put(COLUMN_CUR_VER, record.getCurVersion());
            }
            if (!StringUtils.isNull(record.getNewVersion())) {
                values.put(COLUMN_NEW_VER, record.getNewVersion());
            }
            if (record.getLastUseTime() != 0) {
                values.put(COLUMN_LAST_USE_TIME, record.getLastUseTime());
            }
            if (record.getLastUpdateTime() != 0) {
                values.put(COLUMN_LAST_UPDATE_TIME, record.getLastUpdateTime());
            }
            if (record.getLastUpdateResult() != 0) {
                values.put(COLUMN_LAST_UPDATE_RESULT, record.getLastUpdateResult());
            }
            if (null != cursor && cursor.getCount() > 0) {
                ret = DBManager
                        .update(TABLE_NAME, values, COLUMN_NAME + " = ? and " + COLUMN_FOLDER + " =?",
                                new String[]{record.getName(), record.getFolder()});
            } else {
                ret = DBManager.insert(TABLE_NAME, values);
            }
        } catch (Throwable t) {
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return ret;
    }

    /**
     * Returns -1 if the update throws. Only rows that match all of name, folder and type are
     * changed.
     */
    public static long updateStatus(String name, String folder, int type, int status, String msg) {
        long ret = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ST, status);
            values.put(COLUMN_MS, msg);
            ret = DBManager.update(TABLE_NAME, values, COLUMN_NAME + " = ? and " + COLUMN_FOLDER
                            + " =? and " + COLUMN_TYPE + " = ?",
                    new String[]{name, folder, String.valueOf(type)});
        } catch (Throwable t) {
        }
        return ret;
    }

    public static long saveVersion(String name, String folder, String curVer, int type) {
        PluginInfo record = new PluginInfo();
        record.setName(name);
        record.setFolder(folder);
        record.setCurVersion(curVer);
        // Result 1 is stored together with cur_ver, and last_use_time is stamped with now by
        // saveVersionInfo.
        record.setLastUpdateResult(1);
        return saveVersionInfo(record, type);
    }

    /**
     * Uses LIKE with the name inside "%" on both sides, so "abc" also finds "xabcy", and any % or
     * _ in name acts as a wildcard. Only the first row is returned, without st and ms. Returns
     * null when nothing matches or anything fails.
     */
    public static PluginInfo findVersionByName(String name) {
        XyCursor cursor = null;
        try {
            cursor = DBManager.query(TABLE_NAME,
                    new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_FOLDER, COLUMN_CUR_VER, COLUMN_NEW_VER,
                            COLUMN_TYPE, COLUMN_LAST_USE_TIME, COLUMN_LAST_UPDATE_TIME, COLUMN_LAST_UPDATE_RESULT},
                    COLUMN_NAME + " like ? ", new String[]{"%" + name + "%"});
            if (cursor != null && cursor.getCount() > 0) {
                int iId = cursor.getColumnIndex(COLUMN_ID);
                int iName = cursor.getColumnIndex(COLUMN_NAME);
                int iFolder = cursor.getColumnIndex(COLUMN_FOLDER);
                int iCurVer = cursor.getColumnIndex(COLUMN_CUR_VER);
                int iNewVer = cursor.getColumnIndex(COLUMN_NEW_VER);
                int iType = cursor.getColumnIndex(COLUMN_TYPE);
                int iLastTime = cursor.getColumnIndex(COLUMN_LAST_USE_TIME);
                int iLastUpdateTime = cursor.getColumnIndex(COLUMN_LAST_UPDATE_TIME);
                int iLastResult = cursor.getColumnIndex(COLUMN_LAST_UPDATE_RESULT);
                PluginInfo record = null;
                if (cursor.moveToNext()) {
                    record = new PluginInfo();
                    record.setId(cursor.getLong(iId));
                    record.setName(cursor.getString(iName));
                    record.setFolder(cursor.getString(iFolder));
                    record.setCurVersion(cursor.getString(iCurVer));
                    record.setNewVersion(cursor.getString(iNewVer));
                    record.setType(cursor.getInt(iType));
                    record.setLastUseTime(cursor.getLong(iLastTime));
                    record.setLastUpdateTime(cursor.getLong(iLastUpdateTime));
                    record.setLastUpdateResult(cursor.getInt(iLastResult));
                    return record;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Throwable t) {
            return null;
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
    }

    public static String getCurVersion(int type) {
        XyCursor cursor = null;
        String curString = null;
        try {
            // Reads cur_ver from the first row of DEFAULT_TYPE (1), or returns null if there is
            // none.
            cursor = DBManager.query(TABLE_NAME, new String[]{COLUMN_CUR_VER}, COLUMN_TYPE + " = ? ",
                    new String[]{String.valueOf(DEFAULT_TYPE)});
            if (cursor != null && cursor.moveToFirst()) {
                curString = cursor.getString(0);
            }
        } catch (Throwable ignored) {
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return curString;
    }

    public static List<PluginInfo> listVersionInfos(int type) {
        // Long.MAX_VALUE removes the update-time limit, and true requires cur_ver above "0". For
        // types other than 1 the recent-use filter still applies.
        return queryVersionInfos(type, true, Long.MAX_VALUE);
    }

    public static String findNewVersion(int type) {
        XyCursor cursor = null;
        String newString = null;
        try {
            // Reads new_ver from the first row of DEFAULT_TYPE (1), or returns null.
            cursor = DBManager.query(TABLE_NAME, new String[]{COLUMN_NEW_VER}, COLUMN_TYPE + " = ? ",
                    new String[]{String.valueOf(DEFAULT_TYPE)});
            if (cursor != null && cursor.moveToFirst()) {
                newString = cursor.getString(0);
            }
        } catch (Throwable ignored) {

        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return newString;
    }

    public static synchronized void recordDownloadedFile(String fileName, String errorCode) {
        if (StringUtils.isNull(fileName)) {
            return;
        }
        PluginInfo record = new PluginInfo();
        // A name without ".zip" has it appended, so "pack" becomes "pack.zip".
        record.setName(fileName.endsWith(".zip") ? fileName : (fileName + ".zip"));
        // errorCode is stored in the folder column, so saveVersionInfo upserts on name plus code
        // as a type-0 row.
        record.setFolder(errorCode);
        record.setLastUseTime(System.currentTimeMillis());
        saveVersionInfo(record, 0);
    }

    public static String getNewVersionByName(String name, int type) {
        XyCursor cursor = null;
        String newString = null;
        try {
            // Matches name exactly and also matches type, then reads the first row's new_ver.
            cursor = DBManager.query(TABLE_NAME, new String[]{COLUMN_NEW_VER}, COLUMN_NAME + " = ? and "
                            + COLUMN_TYPE + " = ?",
                    new String[]{name, String.valueOf(type)});
            if (cursor != null && cursor.moveToFirst()) {
                newString = cursor.getString(0);
            }
        } catch (Throwable ignored) {
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return newString;
    }

    // Deletes and re-inserts a row per name in one transaction; false if any row failed.
    public static boolean replaceVersionNames(List<String> names, String folder, String curVer, int locType) {
        StringBuilder sb = new StringBuilder();
        SQLiteStatement delStmt = null;
        SQLiteStatement pstmt = null;
        SQLiteDatabase db = null;
        try {
            db = DBManager.getSQLiteDatabase();
            if (db == null) {
                return false;
            }
            // Both statements are compiled once and rebound for each name, so every name first
            // loses all its rows, in any folder, and then gets one fresh row.
            delStmt = db.compileStatement("DELETE FROM " + TABLE_NAME + " where " + COLUMN_NAME
                    + " = ?");
            pstmt = db.compileStatement("INSERT INTO " + TABLE_NAME + " (" + COLUMN_NAME + ", "
                            + COLUMN_FOLDER + ", " + COLUMN_CUR_VER + ", " + COLUMN_TYPE + ","
                            + COLUMN_LAST_USE_TIME + " )VALUES(?,?,?,?,?)");
            boolean state = true;
            // A single transaction covers every delete and insert. A failing name sets state to
            // false, but the loop carries on with the next one.
            db.beginTransaction();
            if (null != names) {
                for (int i = 0; i < names.size(); i++) {
                    try {
                        String name = names.get(i);
                        delStmt.bindString(1, name);
                        delStmt.execute();
                        pstmt.bindString(1, name);
                        // folder and curVer are bound only when non-empty. Otherwise the parameter
                        // stays unbound and the column is inserted as NULL.
                        if (!TextUtils.isEmpty(folder)) {
                            pstmt.bindString(2, folder);
                        }
                        if (!TextUtils.isEmpty(curVer)) {
                            pstmt.bindString(3, curVer);
                        }
                        // type is bound as the text "0", and last_use_time is set to now.
                        pstmt.bindString(4, "0");
                        pstmt.bindLong(5, System.currentTimeMillis());
                        pstmt.executeInsert();
                        sb.append("sql insert name:").append(name).append(",folder:").append(folder);
                    } catch (Throwable e) {
                        sb.append(e);
                        state = false;
                    }
                }
            }
            // This value is returned only after the finally block has run.
            return state;
        } catch (Throwable e) {
            sb.append(e);
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    // Every delete and insert that ran is committed here, whether state ended true
                    // or false.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Throwable e) {
            }
            if (null != pstmt) {
                try {
                    pstmt.close();
                } catch (Throwable e) {
                }
            }
            if (null != delStmt) {
                try {
                    delStmt.close();
                } catch (Throwable e) {
                }
            }
            // Statements are closed before the database is handed back to DBManager.close.
            DBManager.close(db);
        }
        // Reached only when the outer try threw, for example while compiling a statement.
        return false;
    }

    /**
     * A null list is ignored. No transaction is used, so an exception stops the loop and keeps the
     * updates already made.
     */
    public static void updateLastUpdateTime(List<PluginInfo> names) {
        if (names == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = DBManager.getSQLiteDatabase();
            if (db == null) {
                return;
            }
            // All listed rows get one shared timestamp, and st and ms are reset to 0 and "" for
            // each row matched by name and folder.
            long updateTime = System.currentTimeMillis();
            for (PluginInfo name : names) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_LAST_UPDATE_TIME, updateTime);
                values.put(COLUMN_ST, 0);
                values.put(COLUMN_MS, "");
                db.update(TABLE_NAME, values, COLUMN_NAME + "=? and " + COLUMN_FOLDER + " =?",
                        new String[]{name.getName(), name.getFolder()});
            }
        } catch (Throwable e) {
        } finally {
            DBManager.close(db);
        }
    }

    public static List<String> listNamesByFolder(String folder, int limit) {
        List<String> names = new ArrayList<String>();
        XyCursor cursor = null;
        try {
            // Lists names in the folder, most recently used first, with at most limit rows. On
            // failure the list is empty.
            cursor = DBManager
                    .query(TABLE_NAME, new String[]{COLUMN_NAME}, COLUMN_FOLDER + " =? ",
                            new String[]{folder}, null, null, COLUMN_LAST_USE_TIME + " desc",
                            String.valueOf(limit));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            }
        } catch (Throwable e) {
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return names;
    }

    /**
     * Returns 1 when cur_ver and new_ver are both non-empty and equal ignoring case, for example
     * "V2" and "v2". In every other case it returns STATE_FLAG (0).
     */
    public static int isUpToDate(String fileName, String folder) {
        XyCursor cursor = null;
        int isUpToDate = STATE_FLAG;
        try {
            cursor = DBManager.query(TABLE_NAME,
                    new String[]{COLUMN_CUR_VER, COLUMN_NEW_VER, COLUMN_LAST_UPDATE_RESULT}, COLUMN_NAME
                            + " = ? and " + COLUMN_FOLDER + " = ? ",
                    new String[]{fileName, folder});
            if (cursor != null && cursor.moveToFirst()) {
                String curVer = cursor.getString(0);
                String newVer = cursor.getString(1);
                if (!TextUtils.isEmpty(curVer) && !TextUtils.isEmpty(newVer) && curVer.equalsIgnoreCase(newVer)) {
                    isUpToDate = 1;
                }
            } else {
                // If no row matches fileName and folder, a type-0 row stamped with now is
                // inserted, so a later call finds it and, with no versions, still returns 0.
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME, fileName);
                values.put(COLUMN_FOLDER, folder);
                values.put(COLUMN_TYPE, STATE_FLAG);
                values.put(COLUMN_LAST_USE_TIME, System.currentTimeMillis());
                DBManager.insert(TABLE_NAME, values);
            }
        } catch (Throwable t) {
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return isUpToDate;
    }

    public static int setUpgradeStatus(int type, int status, String msg) {
        int ret = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ST, status);
            values.put(COLUMN_MS, msg);
            // Writes status and msg to every row of DEFAULT_TYPE (1), and returns -1 if the update
            // throws.
            ret = DBManager.update(TABLE_NAME, values, COLUMN_TYPE + " = ?",
                    new String[]{String.valueOf(DEFAULT_TYPE)});
        } catch (Throwable t) {
        }
        return ret;
    }

    /**
     * Copies the first matching new_ver into cur_ver for the rows whose name equals the folder
     * argument and whose type matches. A NULL new_ver is copied as NULL. Returns -1 when no row
     * matches or anything fails.
     */
    public static int promoteNewVersion(String folder, int type) {
        int ret = -1;
        XyCursor cursor = null;
        try {
            cursor = DBManager
                    .query(TABLE_NAME, new String[]{COLUMN_NEW_VER}, COLUMN_NAME + " =? and " + COLUMN_TYPE
                                    + " = ? ",
                            new String[]{folder, String.valueOf(type)});
            if (cursor != null && cursor.moveToFirst()) {
                String newVersion = cursor.getString(0);
                ContentValues values = new ContentValues();
                values.put(COLUMN_CUR_VER, newVersion);
                ret = DBManager.update(TABLE_NAME, values, COLUMN_NAME + " = ? and " + COLUMN_TYPE
                                + " = ? ",
                        new String[]{folder, String.valueOf(type)});
            }
        } catch (Throwable t) {
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return ret;
    }

    public static int clearAll() {
        int ret = -1;
        try {
            // A null selection deletes every row. Returns -1 on failure.
            ret = DBManager.delete(TABLE_NAME, null, null);
        } catch (Throwable e) {
        }
        return ret;
    }

    public static int deleteByName(String name) {
        int ret = -1;
        try {
            // Removes every row with exactly this name, in any folder and of any type.
            ret = DBManager.delete(TABLE_NAME, COLUMN_NAME + " =?", new String[]{name});
        } catch (Throwable e) {
        }
        return ret;
    }

    public static int markUpdateFailed(int type, int reason) {
        int ret = -1;
        try {
            ContentValues values = new ContentValues();
            // Stores -1 as last_update_result on every row of DEFAULT_TYPE (1).
            values.put(COLUMN_LAST_UPDATE_RESULT, -1);
            ret = DBManager.update(TABLE_NAME, values, COLUMN_TYPE + " = ?",
                    new String[]{String.valueOf(DEFAULT_TYPE)});
        } catch (Throwable t) {
        }
        return ret;
    }

    /**
     * Maps each name to its cur_ver across all rows. A name that is stored in several folders
     * keeps the value of whichever row the cursor returns last.
     */
    public static Map<String, String> getCurrentVersionMap() {
        Map<String, String> curMap = new HashMap<String, String>();
        XyCursor cursor = null;
        try {
            cursor = DBManager.query(TABLE_NAME, new String[]{COLUMN_NAME, COLUMN_CUR_VER}, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int iName = cursor.getColumnIndex(COLUMN_NAME);
                int iCurVer = cursor.getColumnIndex(COLUMN_CUR_VER);

                do {
                    curMap.put(cursor.getString(iName), cursor.getString(iCurVer));
                } while (cursor.moveToNext());
            }

        } catch (Throwable e) {
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return curMap;
    }
}
