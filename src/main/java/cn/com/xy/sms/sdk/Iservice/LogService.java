/*
 * Records method-call and statistics logs in the SQLite tables t_log and t_log_exception, reads
 * them back for upload, and deletes the rows that were posted. Logging calls copy their arguments
 * and queue a LogQueueTask.LogItem; the registered writer later opens conversation.db and runs
 * saveLogEx for each item in one transaction. saveLogEx looks up the rules in the loaded JSON
 * config by class, method, read type and argument count. It builds log objects from the arguments
 * with analyseLog or analyseLogEx, using path expressions and vli tests, and upserts them by
 * content hash. The static config, versionCode and prevInitDataTime are shared by all calls and
 * are refreshed by the throttled initData; upload timing is kept in shared preferences.
 */
package cn.com.xy.sms.sdk.Iservice;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.util.ConversationManager;
import cn.com.xy.sms.util.ParseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares one config, one queue writer and one set of post
 * timestamps.
 */
public class LogService {

    /**
     * Log type codes. They choose between t_log and t_log_exception, and between the
     * "nor_post_time" and "err_post_time" preference keys.
     */
    public static final int NORMAL_LOG = 1;
    public static final int ERROR_LOG = 2;
    private static final String VERSION_CODE_PREFIX = "17.";
    /**
     * Built as the prefix plus the config's "versionCode" value, or "0" when it has none; for
     * example, {"versionCode":"5"} gives "17.5". analyseLog copies it into each log as "v".
     */
    public static String versionCode = VERSION_CODE_PREFIX;
    /**
     * When true, initData reads the config from the class-loader root, and saveLog(db, ...) sends
     * messages to the error logger instead of the database. Assigning this field first runs the
     * static initializer, so the initData call made there always sees false.
     */
    public static boolean printlog = false;

    private static boolean isBH = false;
    private static Context context = null;
    private static final String encoding = "UTF-8";
    private static final String FILE_NAME_CONFIG = "lsvrdata";
    private static final String FILE_NAME_CONFIG_SUFFIX = ".idx";
    /**
     * A single formatter shared by ftimes entries and exception date_time values, with millisecond
     * precision.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static long prevLogTime = 0;
    private static long timeInterval = 5 * 60 * 1000;
    /**
     * Rule map keyed "class-method-readType-argCount". Each value is a JSON array held as text. It
     * stays null until a config file has been parsed.
     */
    private static JSONObject config;
    private static Object reportManager;
    private static Method getInstance;

    /**
     * Time units in milliseconds; MON is a fixed 30 days.
     */
    public static final String KEY_SHA_256 = "SHA-256";
    public static final long MINUTE = (long) 60 * 1000L;
    public static final long HOUR = (long) 60 * MINUTE;
    public static final long DAY = (long) 24 * HOUR;
    public static final long MON = (long) 30 * DAY;

    /**
     * Time of the last load attempt in initData, whether or not the load succeeded. It starts at
     * 0, so the first call always loads.
     */
    private static long prevInitDataTime = 0;

    private static final String CHARSETNAME = "UTF-8";

    /**
     * Parse directory as returned by Constant.getPARSE_PATH, always ending in a separator once
     * set.
     */
    private static String path = null;

    /**
     * Used by methodInvoke to call the bulk insert(String, List) through reflection.
     */
    private static final String CONVERSATION_MANAGER_CLASS_NAME = "cn.com.xy.sms.sdk.util.ConversationManager";
    private static final String CONVERSATION_MANAGER_METHOD_INSERT = "insert";

    /**
     * Batch writer handed to LogQueueTask. It receives queued items and persists them through
     * saveLogEx on one shared database handle.
     */
    private static LogQueueTask.SaveLog sSaveLogImpl = new LogQueueTask.SaveLog() {

        @Override
        public void onSaveLog(List<LogQueueTask.LogItem> datas) {

            if (datas != null) {
                SQLiteDatabase db = null;
                try {
                    // Opens the database read-write on each batch. The transaction makes all rows
                    // of the batch commit together instead of one write per log.
                    db = SQLiteDatabase.openDatabase(
                            Constant.getContext().getDatabasePath("conversation.db").getPath(), null,
                            SQLiteDatabase.OPEN_READWRITE, null);
                    if (db != null) {
                        db.beginTransaction();
                    }
                    // Null items are skipped. A throwable stops the loop, but the finally block
                    // still marks the transaction successful, so rows already written in the batch
                    // are committed.
                    for (LogQueueTask.LogItem item : datas) {
                        if (item != null) {
                            saveLogEx(db, item.getClassName(), item.getMethodName(),
                                    item.getRead_type(), item.getArgs());
                        }
                    }
                } catch (Throwable e) {

                } finally {
                    if (db != null) {
                        // The transaction is only ended when one was begun. The handle is then
                        // closed, so the next batch opens a fresh one.
                        if (db.inTransaction()) {
                            db.setTransactionSuccessful();
                            db.endTransaction();
                        }
                        if (db.isOpen()) {
                            db.close();
                        }
                    }
                }

            }
        }
    };

    static {
        // Loads the config once on first use of the class, then registers the writer before any
        // log can be queued. The count query on t_log follows, and its result is not kept.
        initData();
        LogQueueTask.getInstance().setSaveImpl(sSaveLogImpl);
        ConversationManager.rawQueryJSONArray("SELECT count(log_id) AS ct FROM t_log");
    }

    /**
     * Loads the rule config into config and versionCode. It is called before each saveLog and each
     * doSaveLogByQueue, so it must return fast when no reload is due.
     */
    private static void initData() {

        try {
            // Debug path: reads lsvr/lsvrdata.idx under the class-loader root with no throttling,
            // then returns.
            if (printlog) {
                String filePath = LogService.class.getClassLoader().getResource("").getPath()
                        + "/lsvr/" + FILE_NAME_CONFIG + FILE_NAME_CONFIG_SUFFIX;
                String configText = readFile(filePath);
                config = new JSONObject(configText);
                versionCode = VERSION_CODE_PREFIX + config.optString("versionCode", "0");
                return;
            }
            long nowTime = System.currentTimeMillis();
            // reload a loaded config once a day, retry a missing one at most once a minute
            if (!((config == null || (nowTime - prevInitDataTime) >= DAY)
                    && (config != null || (nowTime - prevInitDataTime) >= MINUTE))) {
                return;
            }
            // Stamped before loading, so a failed load also waits at least a minute before the
            // next try.
            prevInitDataTime = nowTime;

            try {
                // Update check failures are ignored, and loading goes on with whatever file is
                // already on disk.
                DexUtil.checkUpdate(FILE_NAME_CONFIG, "lsvr");
            } catch (Throwable e1) {
            }
            // Fetches the parse directory through reflection. The local variable named Constant
            // shadows the imported Constant class inside this method.
            Class<?> Constant = Class.forName("cn.com.xy.sms.sdk.constant.Constant");
            Method getPARSE_PATH = Constant.getMethod("getPARSE_PATH", new Class[] {});
            path = (String) getPARSE_PATH.invoke(null, new Object[] {});
            if (!path.endsWith("/") && !path.endsWith("\\")) {
                path += File.separator;
            }
            // Prefers the lsvr subdirectory and falls back to the parse root. readFile returns
            // null when a file cannot be read.
            String dataText = readFile(path + "lsvr" + File.separator + FILE_NAME_CONFIG
                    + FILE_NAME_CONFIG_SUFFIX);
            if (dataText == null) {
                dataText = readFile(path + FILE_NAME_CONFIG + FILE_NAME_CONFIG_SUFFIX);
            }
            // If neither file was read, dataText is null, the JSONObject constructor throws, and
            // the catch keeps the previous config and versionCode.
            config = new JSONObject(dataText);
            versionCode = VERSION_CODE_PREFIX + config.optString("versionCode", "0");
        } catch (Throwable e) {
            e("xiaoyuan", "LogService initData error:" + e, e);
        }

    }

    public static boolean isEnhance() {
        return NetUtil.isEnhance();
    }

    /**
     * Returns null when the SDK version cannot be read; queryDataLog checks for null before
     * comparing.
     */
    private static String getAppVersion() {
        String version = null;
        try {
            version = ParseManager.getSdkVersion();
        } catch (Throwable e) {
            e("xiaoyuan", "LogService getAppVersion error:" + e, e);
        }
        return version;
    }

    /**
     * Loads through DexUtil and returns null on any failure instead of throwing.
     */
    public static Class<?> getClazz(String className) {
        Class<?> clazz = null;
        try {
            clazz = DexUtil.loadClassWithName(className);
        } catch (Throwable e) {

        }
        return clazz;
    }

    private static void initReportManager() {
        try {
            if (isBH) {
                Class<?> clazz = getClazz("com.chinamobile.report.ReportManager");
                if (clazz == null) {
                    e("xiaoyuan", "LogService logInit", new ClassNotFoundException(
                            "com.chinamobile.report.ReportManager Not Found"));
                    return;
                }
                getInstance = clazz.getDeclaredMethod("getInstance");
                getInstance.setAccessible(true);
                reportManager = getInstance.invoke(clazz);
            }
        } catch (Throwable e2) {
            e("xiaoyuan", "LogService initReportManager", e2);
        }
    }

    private static void logInit() {
        try {
            if (isBH && isEnhance()) {
                if (context == null || reportManager == null) {
                    if (context == null) {
                        context = Constant.getContext();
                    }
                    if (reportManager == null) {
                        initReportManager();
                    }
                    if (context != null && reportManager != null) {
                        Method init = reportManager.getClass().getDeclaredMethod(
                                "init", Context.class,
                                reportManager.getClass().getClassLoader()
                                        .loadClass("com.chinamobile.interfaces.IInit"));
                        init.setAccessible(true);
                        init.invoke(reportManager, context, null);
                    }
                }
            }
        } catch (Throwable e) {
            e("xiaoyuan", "LogService logInit", e);
        }
    }

    private static void logReporting() {
        try {
            if (isBH && isEnhance() && context != null && reportManager != null) {
                Method reporting = reportManager.getClass().getDeclaredMethod(
                        "reporting",
                        Context.class,
                        reportManager.getClass().getClassLoader()
                                .loadClass("com.chinamobile.interfaces.IReport"));
                reporting.setAccessible(true);
                reporting.invoke(reportManager, context, null);
            }
        } catch (Throwable e) {
            e("xiaoyuan", "LogService logReporting", e);
        }
    }

    private static void activeLog() {
    }

    private static void initSystemParamBH() {
        try {
            if (!isBH) {
                String className = "cn.com.xy.sms.sdk.Iservice.OnlineUpdateCycleConfig";
                Class<?> clazz = getClazz(className);
                if (clazz == null) {
                    e("xiaoyuan", "LogService getBH", new ClassNotFoundException(className
                            + " Not Found"));
                    return;
                }
                Field swichCmccReport = clazz.getField("SWICH_CMCC_REPORT");
                isBH = swichCmccReport.getBoolean(null);
            }
        } catch (Throwable e) {
            e("xiaoyuan", "LogService getBH", e);
        }
    }

    /**
     * Returns true when more than 6 hours have passed since the stored post time for this type. A
     * missing or empty value counts as time 0, so it returns true. An unknown type also reads as
     * empty. A non-numeric stored value throws inside the try and gives false.
     */
    public static boolean isNeedPost(int log_type) {
        try {
            long lastTime = 0l;
            String postTime = "";
            if (NORMAL_LOG == log_type) {
                postTime = getParamValue(Constant.getContext(), "nor_post_time");
            } else if (ERROR_LOG == log_type) {
                postTime = getParamValue(Constant.getContext(), "err_post_time");
            }
            if (!TextUtils.isEmpty(postTime)) {
                lastTime = Long.parseLong(postTime);
            }
            if (System.currentTimeMillis() > ((6 * HOUR) + lastTime)) {
                return true;
            }
        } catch (Throwable e) {
            e("xiaoyuan", "LogService isNeedPost", e);
        }
        return false;
    }

    /**
     * Checks the 6-hour post interval first, and returns "" when a post is not yet due.
     */
    public static String queryLog(Integer log_type, String post_time, String params_string) {
        return queryDataLog(log_type, post_time, params_string, true, false);
    }

    /**
     * Skips the post-interval check.
     */
    public static String queryLogNoWait(Integer log_type, String post_time,
                                        String params_string) {
        return queryDataLog(log_type, post_time, params_string, false, false);
    }

    /**
     * Skips the interval check and, for normal logs, always returns the object form with logIds,
     * whatever the SDK version.
     */
    public static String queryLogAndIdsNoWait(Integer log_type, String post_time,
                                              String params_string) {
        return queryDataLog(log_type, post_time, params_string, false, true);
    }

    /**
     * is_quartz turns on the isNeedPost gate. isUseNewData forces the id-bearing form for
     * NORMAL_LOG only; error logs choose their form by SDK version alone.
     */
    private static String queryDataLog(Integer log_type, String post_time,
                                       String params_string, boolean is_quartz, boolean isUseNewData) {
        if (is_quartz && false == isNeedPost(log_type)) {
            return "";
        }
        try {
            if (NORMAL_LOG == log_type) {
                // String.compareTo is lexicographic, so the SDK version string must share the
                // threshold's fixed-width digit layout to compare correctly. At or above the
                // threshold the object form {"logJson":[...],"logIds":{...}} is returned; below
                // it, the plain array form.
                if (isUseNewData || (null != getAppVersion() && getAppVersion().compareTo("201812170949") >= 0)) {
                    return queryLogs("t_log","log_json","log_id");
                }else {
                    return queryLogs("t_log","log_json");
                }

            } else if (ERROR_LOG == log_type) {
                if (null != getAppVersion() && getAppVersion().compareTo("201812170949") >= 0) {
                    return queryLogs("t_log_exception","log_exception","except_id");
                }else {
                    return queryLogs("t_log_exception","log_exception");
                }
            }
        } catch (Exception e) {
            e("xiaoyuan", "LogService queryLog", e);
        }
        // Unknown log types, errors and empty tables all give "".
        return "";
    }

    /**
     * Array form: each row's stored column is decoded and gets an "id" taken from the row's log_id
     * value, which is empty when the row has none. A value without "{" is taken as Base64 of UTF-8
     * JSON; otherwise it is parsed as plain JSON.
     */
    private static String queryLogs(String tableName,String key) throws JSONException, UnsupportedEncodingException {
        JSONArray logs = queryLogs(tableName);
        if (null == logs || logs.length() == 0) {
            return "";
        }
        JSONArray post_data = new JSONArray();
        int post_len = logs.length();
        for (int index = 0; index < post_len; index++) {
            // Rows are the at most 100 returned by queryLogs(tableName).
            String logString = logs.getJSONObject(index).optString(key);
            JSONObject result = null;
            if (null != logString && !logString.contains("{")) {
                result = new JSONObject(new String(base64Decode(logString), encoding));
            } else {
                result = new JSONObject(logString);
            }

            String log_id = logs.getJSONObject(index).optString("log_id");
            result.put("id", log_id);
            post_data.put(result);
        }
        return post_data.toString();
    }

    /**
     * Object form: the decoded logs go in "logJson", and the row ids go in "logIds" as keys with
     * empty values. This works as a set, and postCallbackWithIds / postCallbackSyncWithIds iterate
     * its keys to delete.
     */
    private static String queryLogs(String tableName, String values,String log_id) throws  JSONException, UnsupportedEncodingException{
        JSONArray logs = queryLogs(tableName);
        if (null == logs || logs.length() == 0) {
            return "";
        }
        JSONObject post_data = new JSONObject();
        JSONObject log_ids = new JSONObject();
        JSONArray logJson = new JSONArray();
        int post_len = logs.length();
        for (int index = 0; index < post_len; index++) {
            String logString = logs.getJSONObject(index).optString(values);
            if (null != logString && !logString.contains("{")) {
                logJson.put(new JSONObject(new String(base64Decode(logString), encoding)));
            } else {
                logJson.put(new JSONObject(logString));
            }
            String id = logs.getJSONObject(index).optString(log_id);
            // Rows with an empty id are left out of logIds. When no row has an id, the "logIds"
            // key is omitted altogether.
            if (!TextUtils.isEmpty(id)) {
                log_ids.put(id, "");
            }
        }
        post_data.put("logJson", logJson);
        if (null != log_ids && log_ids.length() > 0) {
            post_data.put("logIds", log_ids);
        }
        return post_data.toString();
    }

    /**
     * Delete step after an upload in the object form, run through ConversationManager.exeSQLSyn
     * with the caller's execSQL object. The post time is recorded before any delete, so isNeedPost
     * resets even if a delete fails.
     */
    public static void postCallbackSyncWithIds(Integer log_type, String logs, String log_ids, JSONObject execSQL){
        try {
            if (NORMAL_LOG == log_type) {
                setParamValue(Constant.getContext(), "nor_post_time", System.currentTimeMillis() + "");
                // log_ids is the "logIds" object text from queryLogAndIdsNoWait; each key is one
                // t_log log_id.
                JSONObject filterObject = new JSONObject(log_ids);
                Iterator<?> it = filterObject.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    // Single quotes are doubled so that the key stays inside the SQL string
                    // literal.
                    String sql = "delete from t_log where log_id='" + key.replace("'", "''") + "'";
                    ConversationManager.exeSQLSyn(sql, execSQL);
                }
            } else if (ERROR_LOG == log_type) {
                setParamValue(Constant.getContext(), "err_post_time", System.currentTimeMillis() + "");
                // For error logs the ids come from each posted entry's "except_id", which
                // buildExceptionMsg put in the stored JSON.
                JSONArray post_logs = new JSONArray(logs);
                for (int i = 0; i < post_logs.length(); i++) {
                    String key = post_logs.getJSONObject(i).optString("except_id");
                    String sql = "delete from t_log_exception where except_id='" + key.replace("'", "''")
                            + "'";
                    ConversationManager.exeSQLSyn(sql, execSQL);
                }
            }
        } catch (Exception e) {
            e("xiaoyuan", "LogService postCallbackSyncNew", e);
        }

    }

    /**
     * Same delete steps as postCallbackSyncWithIds, but each statement goes through
     * ConversationManager.deleteLog instead of exeSQLSyn.
     */
    public static void postCallbackWithIds(Integer log_type, String logs, String log_ids){
        try {
            if (NORMAL_LOG == log_type) {
                setParamValue(Constant.getContext(), "nor_post_time", System.currentTimeMillis() + "");
                JSONObject filterObject = new JSONObject(log_ids);
                Iterator<?> it = filterObject.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String sql = "delete from t_log where log_id='" + key.replace("'", "''") + "'";
                    ConversationManager.deleteLog(null, sql, null);
                }
            } else if (ERROR_LOG == log_type) {
                setParamValue(Constant.getContext(), "err_post_time", System.currentTimeMillis() + "");
                JSONArray post_logs = new JSONArray(logs);
                for (int i = 0; i < post_logs.length(); i++) {
                    String key = post_logs.getJSONObject(i).optString("except_id");
                    String sql = "delete from t_log_exception where except_id='" + key.replace("'", "''")
                            + "'";
                    ConversationManager.deleteLog(null, sql, null);
                }
            }
        } catch (Exception e) {
            e("xiaoyuan", "LogService postCallbackNew", e);
        }

    }

    /**
     * Delete step for the array form from queryLog. A t_log row is removed only when both log_id
     * (the "id" added by queryLogs) and log_name (from the decoded log JSON) match the posted
     * entry.
     */
    public static void postCallback(Integer log_type, String logs) {
        try {
            if (NORMAL_LOG == log_type) {
                setParamValue(Constant.getContext(), "nor_post_time", System.currentTimeMillis() + "");
                JSONArray post_logs = new JSONArray(logs);
                for (int i = 0; i < post_logs.length(); i++) {
                    JSONObject execSQL = post_logs.getJSONObject(i);
                    String key = execSQL.optString("id");
                    String log_name = execSQL.optString("log_name");
                    String sql = "delete from t_log where log_id='" + key.replace("'", "''")
                            + "' and log_name='" + log_name.replace("'", "''") + "'";
                    ConversationManager.deleteLog(null, sql, null);
                }
            } else if (ERROR_LOG == log_type) {
                setParamValue(Constant.getContext(), "err_post_time", System.currentTimeMillis() + "");
                JSONArray post_logs = new JSONArray(logs);
                for (int i = 0; i < post_logs.length(); i++) {
                    String key = post_logs.getJSONObject(i).optString("except_id");
                    String sql = "delete from t_log_exception where except_id='" + key.replace("'", "''")
                            + "'";
                    ConversationManager.deleteLog(null, sql, null);
                }
            }
        } catch (Exception e) {
            e("xiaoyuan", "LogService postCallback", e);
        }
    }

    /**
     * Same matching as postCallback, but statements run through exeSQLSyn with the caller's
     * execSQL object.
     */
    public static void postCallbackSync(Integer log_type, String logs, JSONObject execSQL) {
        try {
            if (NORMAL_LOG == log_type) {
                setParamValue(Constant.getContext(), "nor_post_time", System.currentTimeMillis() + "");
                JSONArray post_logs = new JSONArray(logs);
                for (int i = 0; i < post_logs.length(); i++) {
                    JSONObject execSQL1 = post_logs.getJSONObject(i);
                    String key = execSQL1.optString("id");
                    String log_name = execSQL1.optString("log_name");
                    String sql = "delete from t_log where log_id='" + key.replace("'", "''")
                            + "' and log_name='" + log_name.replace("'", "''") + "'";
                    ConversationManager.exeSQLSyn(sql, execSQL);
                }
            } else if (ERROR_LOG == log_type) {
                setParamValue(Constant.getContext(), "err_post_time", System.currentTimeMillis() + "");
                JSONArray post_logs = new JSONArray(logs);
                for (int i = 0; i < post_logs.length(); i++) {
                    String key = post_logs.getJSONObject(i).optString("except_id");
                    String sql = "delete from t_log_exception where except_id='" + key.replace("'", "''") + "'";
                    ConversationManager.exeSQLSyn(sql, execSQL);
                }
            }
        } catch (Exception e) {
            e("xiaoyuan", "LogService postCallback", e);
        }
    }

    /**
     * A non-empty sql is run as is, and values is then ignored. Otherwise every key of values
     * becomes a column. optString turns each value into text, so numbers and nested JSON are
     * stored as strings.
     */
    public static void insert(String tableName, String sql, JSONObject values) {
        try {
            if (!TextUtils.isEmpty(sql)){
                ConversationManager.execSQL(sql);
            }else {
                ContentValues _values = new ContentValues();
                Iterator<?> it = values.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = values.optString(key);
                    _values.put(key, value);
                }
                ConversationManager.insert(tableName, _values);
            }
        } catch (Throwable e) {
            saveLogException("LogService", "insert", e);
        }
    }

    /**
     * Without sql, builds "delete from <table> where ...". An empty or null wha gives no where
     * clause, so every row of the table is deleted.
     */
    public static void delete(String tableName, String sql, JSONObject wha) {
        try {
            if (!TextUtils.isEmpty(sql)){
                ConversationManager.execSQL(sql);
            }else {
                StringBuffer sb = new StringBuffer();
                String whereArgs = getWhereArgs(wha);
                sb.append("delete from " + tableName);
                if (!TextUtils.isEmpty(whereArgs)){
                    sb.append(" where " + whereArgs);
                }
                ConversationManager.execSQL(sb.toString());
            }
        } catch (Throwable e) {
            saveLogException("LogService", "delete", e);
        }
    }

    /**
     * orderBy and limit must hold their own keywords, because only a leading space is added.
     * Example: table "t_log", columns null, wha {"log_name":"a"}, orderBy "order by date_time",
     * limit "limit 5" gives "select * from t_log where  log_name = 'a' order by date_time limit
     * 5". Failures are logged as exceptions, and null is returned.
     */
    public static JSONArray query(String table, String sql, String[] columns, JSONObject wha, String orderBy, String limit){
        JSONArray result = null;
        try {
            if (!TextUtils.isEmpty(sql)){
                result = ConversationManager.rawQueryJSONArray(sql);
            }else {
                StringBuffer sb = new StringBuffer();
                String order = TextUtils.isEmpty(orderBy) ? "" : " " + orderBy;
                String limitString = TextUtils.isEmpty(limit) ? "" :  " "+limit;
                String wereStr = getWhereArgs(wha);
                wereStr = TextUtils.isEmpty(wereStr) ? " " : " where " + getWhereArgs(wha);
                if (columns == null){
                    sb.append("select * from " + table + wereStr + order + limitString);
                }else {
                    sb.append(getColumns(columns) + table + wereStr + order + limitString);
                }
                result = ConversationManager.rawQueryJSONArray(sb.toString());
            }
        } catch (Throwable throwable) {
            saveLogException("LogService", "query", throwable);
        }
        return result;
    }

    /**
     * Joins the names with commas between "select " and " from"; for example, {"a","b"} gives
     * "select a,b from". A null array throws inside the try and gives "".
     */
    public static String getColumns(String[] columns){
        String result = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("select ");
            for (int i = 0 ; i < columns.length; i++){
                sb.append(columns[i] + ",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(" from");
            result = sb.toString();
        } catch (Throwable e) {
            saveLogException("LogService", "getColumns", e);
        }
        return result;
    }


    /**
     * Every pair becomes " and key = 'value'", with quotes in values doubled. The text up to the
     * end of the first "and" is then cut. Example: {"a":"1","b":"x'y"} gives " a = '1' and b =
     * 'x''y'". Keys are inserted unquoted, and key order follows the JSONObject iterator.
     */
    public static String getWhereArgs(JSONObject wha){
        String result = "";
        try{
            if (wha != null && wha.length() > 0){
                StringBuffer sb = new StringBuffer();
                Iterator<?> it = wha.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = wha.optString(key);
                    sb.append(" and " + key + " = '" + value.replace("'", "''") + "'");
                }
                String str = sb.toString();
                result = str.substring(str.indexOf("and") + 3);
            }
        }catch (Throwable e){
            saveLogException("LogService", "getWhereArgs", e);
        }
        return result;
    }


    /**
     * Queues an entry with read type "In", so saveLogEx uses analyseLog and rules keyed
     * "...-In-<arg count>".
     */
    public static void saveLogIn(String id, String clsName, String methodName,
                                 Object... bodys) {
        saveLog(id, clsName, methodName, "In", bodys);
    }

    /**
     * Uses read type "Statistics", which saveLogEx routes to analyseLogEx.
     */
    public static void saveLog(String id, String stageCode, String statisticalItem,
                               Object... statisticalArgs) {
        saveLog(id, stageCode, statisticalItem, "Statistics", statisticalArgs);
    }

    /**
     * Drains the caller's list in batches of at most 50 and pauses 500 ms after each batch, the
     * last one included. Example: 120 entries give batches of 50, 50 and 20 and about 1.5 s of
     * waiting on the calling thread. The list must be modifiable, because processed entries are
     * removed from it.
     */
    public static void saveLogByQueue(List<JSONObject> logList){
        try {
            while(true){
                int size = logList.size();
                if(size > 0){
                    List<JSONObject> queue = new ArrayList<JSONObject>();
                    Log("XIAOYUAN", "LogServices saveLogByQueue len:" + size);
                    if(size > 50){
                        size = 50;
                    }
                    queue.addAll(logList.subList(0, size));
                    doSaveLogByQueue(queue);
                    // Removal uses equals on the entries of the same batch, so the loop ends only
                    // once every copied entry is gone from logList.
                    logList.removeAll(queue);
                    // wait needs the monitor of the object it is called on. An interrupt during
                    // the pause throws, and the catch ends the drain with the rest of the list
                    // left in place.
                    synchronized (Thread.currentThread()) {
                        Thread.currentThread().wait(500);
                    }
                }else{
                    break;
                }
            }
        } catch (Throwable e) {
            e("xiaoyuan", "LogService saveLogByQueue error:" + e, e);
        }
    }

    public static void saveLogOut(String id, String clsName, String methodName,
                                  Object... returnArgs) {
        saveLog(id, clsName, methodName, "Out", returnArgs);

    }

    /**
     * Each call may reload the config through initData. The arguments are copied in place before
     * queuing, so later changes by the caller to maps or JSONObjects do not reach the log. The id
     * parameter is stored in the LogItem, but the writer does not pass it on to saveLogEx.
     */
    private static void saveLog(String id, String clsName, String methodName, String read_type,
                                Object... args) {
        try {
            initData();
            cloneObject(args);
            LogQueueTask.getInstance().addLogTask(
                    new LogQueueTask.LogItem(id, clsName, methodName, read_type, args));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Replaces elements of the array in place and returns the same array. Maps get a shallow copy,
     * so nested values are still shared. A JSONObject is copied deeply by reparsing its text, and
     * it is left as it is if reparsing fails.
     */
    private static Object[] cloneObject(Object[] args) {

        for (int index = 0; index < args.length; index++) {
            if (args[index] instanceof HashMap) {
                args[index] = new HashMap<>((HashMap) args[index]);
            } else if (args[index] instanceof ConcurrentHashMap) {
                args[index] = new ConcurrentHashMap<>((ConcurrentHashMap) args[index]);
            } else if (args[index] instanceof LinkedHashMap) {
                args[index] = new LinkedHashMap<>((LinkedHashMap) args[index]);
            } else if (args[index] instanceof JSONObject) {
                try {
                    args[index] = new JSONObject(((JSONObject) args[index]).toString());
                } catch (JSONException e) {

                }
            }
        }
        return args;
    }
    /**
     * The number of arguments is part of the rule key, so a call with a different argument count
     * finds no rule and logs nothing. An analysis exception is stored as an exception row. A
     * failure outside analysis, or in that fallback, ends in saveLogException.
     */
    private static void saveLogEx(SQLiteDatabase db,String className, String methodName,
                                  String read_type, Object... args) {

        Map<String, JSONObject> logMap = null;
        try {
            long start_time = System.currentTimeMillis();
            JSONArray list = queryProperties(className, methodName, read_type, args.length);
            long load_time = System.currentTimeMillis();
            try {
                if ("Statistics".equalsIgnoreCase(read_type)) {
                    logMap = analyseLogEx(className, methodName, read_type, args, list);
                } else {
                    // Any read type other than "Statistics" (in any case), such as "In" or "Out",
                    // uses the per-field rules in analyseLog.
                    logMap = analyseLog(className, methodName, read_type, args, list);
                }
                long analyse_time = System.currentTimeMillis();
                if (null != logMap) {
                    for (Entry<String, JSONObject> item : logMap.entrySet()) {
                        // Each resulting log is upserted by its "id": a new id inserts a row, and
                        // a known id appends to that row's ftimes.
                        saveLog(db,"log", item.getValue().toString());
                    }
                }
                long save_time = System.currentTimeMillis();
            } catch (Exception e) {
                String exceptMsg = buildExceptionMsg(className, methodName,
                        getStackTrace(e));
                saveLog(db,"exception", exceptMsg);
            }
            activeLog();
        } catch (Throwable th) {
            Log("XIAOYUAN", "LogService saveLogEx error");
            try {
                String exceptMsg = buildExceptionMsg(className, methodName,
                        getStackTrace(th));
                saveLog(db,"exception", exceptMsg);
            } catch (Throwable throwable) {
                saveLogException("LogService", "saveLog", throwable);
            }

        }

    }

    /**
     * Builds an exception JSON with a stack trace, capped at 2048 characters, and stores it in
     * t_log_exception with no open database. All failures are ignored, so logging an error can
     * never throw.
     */
    public static void saveLogException(String className, String methodName,
                                        Throwable ec) {
        try {
            String type = "exception";
            String saveMSG;
            if (null != ec) {
                saveMSG = buildExceptionMsg(className, methodName, getStackTrace(ec));
            } else {
                saveMSG = buildExceptionMsg(className, methodName, "Throwable is null,unknow error");
            }
            saveLog(type, saveMSG);
        } catch (Throwable throwable) {

        }
    }

    /**
     * Each entry is processed as a two-argument statistics call, args[0] being its "baseparams"
     * object and args[1] the entry itself, so rules must be keyed "...-Statistics-2". Unlike
     * saveLog(db, ...), rows are inserted in one reflective bulk call without looking up existing
     * ids.
     */
    private static void doSaveLogByQueue(List<JSONObject> logList) {
        try {
            List<ContentValues> contentValues = new ArrayList<ContentValues>();
            initData();
            int size = logList.size();
            for (int index = 0; index < size; index++) {
                JSONObject logStatistics = logList.get(index);
                if (logStatistics != null) {
                    String stageCode = logStatistics.optString("stageCode");
                    String statisticalItem = logStatistics.optString("statisticalItem");
                    JSONObject baseparams = logStatistics.optJSONObject("baseparams");
                    Object[] statisticalArgs = new Object[]{baseparams, logStatistics};
                    JSONArray list = queryProperties(stageCode, statisticalItem, "Statistics",
                            statisticalArgs.length);
                    Map<String, JSONObject> logMap = analyseLogEx(stageCode, statisticalItem, "Statistics",
                            statisticalArgs, list);
                    if (null != logMap) {
                        Set<Entry<String, JSONObject>> entrys = logMap.entrySet();
                        for (Map.Entry<String, JSONObject> entry : entrys) {
                            ContentValues contentValue = getContentValues("log", entry.getValue());
                            if (contentValue != null) {
                                contentValues.add(contentValue);
                            }
                        }
                    }
                }
            }
            if (contentValues.size() > 0) {
                insert("t_log", contentValues);
            }
            activeLog();
        } catch (Throwable throwable) {
            e("xiaoyuan", "LogService doSaveLogByQueue error:" + throwable, throwable);
        }
    }

    /**
     * Returns the Long result of ConversationManager.insert(String, List), or -1 when reflection
     * fails or the result is not a Long.
     */
    private static long insert(String tbname, List<ContentValues> business_params) {
        Object result = methodInvoke(CONVERSATION_MANAGER_CLASS_NAME, CONVERSATION_MANAGER_METHOD_INSERT,
                new Class[]{String.class, List.class}, new Object[]{tbname, business_params});
        if (result instanceof Long) {
            return (Long) result;
        }
        return -1;
    }

    /**
     * Looks the method up by exact parameter types and passes the Class object as receiver, which
     * Method.invoke ignores for static methods. Any failure gives null.
     */
    private static Object methodInvoke(String className,String method,Class<?>[] classes,Object[] objects){
        try {
            Class clas = Class.forName(className);
            if(clas != null){
                Method m = clas.getMethod(method,classes);
                return m.invoke(clas, objects);
            }
        } catch (Throwable e) {}
        return null;
    }

    /**
     * Resolves a path such as "$.a.b" or "$.a.list[2]". paths[0] ("$") is skipped, middle nodes
     * descend through getJSONObject, and the last node returns the value. When temp is "_hk", a
     * plain last node returns whether the key exists. Any exception, or a path that runs out of
     * objects, gives null.
     */
    public static Object getObjectByNode(JSONObject obj, String path, String temp) throws Exception {
        if (obj == null || path == null) {
            return null;
        }

        try {
            String[] paths = split(path, ".");
            for (int index = 1; index < paths.length; index++) {
                if (obj == null) {
                    return null;
                }
                String node = paths[index];

                if (index + 1 == paths.length) {
                    int begin = node.indexOf("[");
                    if (begin < 0) {
                        // An indexed last node returns the element as a string; for example,
                        // "list[1]" on {"list":[5,6]} gives "6".
                        return "_hk".equals(temp) ? obj.has(node) : obj.opt(node);
                    } else {
                        String key = node.substring(0, begin);
                        JSONArray array = getJSONArray(obj, key);
                        if (array == null) {
                            return null;
                        } else {
                            return array.optString(Integer.parseInt(node.substring(begin + 1, node.indexOf("]"))));
                        }
                    }
                }
                // Wildcard node, for example "$.items[*].{$.name(n),$.age}". The rest of the path
                // is rejoined, and the text between the braces is split on commas. Each sub-path
                // is resolved against every array element, giving [{"n":name,"age":age}, ...].
                // Sub-paths need their own "$." prefix, because the recursive call skips the first
                // segment.
                if (node.contains("*")) {
                    int begin = node.indexOf("[");
                    if (begin < 0) {
                        return null;
                    }

                    String key = node.substring(0, begin);
                    JSONArray r = new JSONArray();
                    JSONArray array = getJSONArray(obj, key);
                    for (int i = 0; i < array.length(); i++) {
                        StringBuilder subpath = new StringBuilder("$");
                        for (int j = index + 1; j < paths.length; j++) {
                            subpath.append(".").append(paths[j]);
                        }
                        String[] ss = subpath.substring(subpath.toString().indexOf("{") + 1, subpath.toString().indexOf("}")).split(",");
                        JSONObject r0 = new JSONObject();
                        for (String s : ss) {
                            String[] kv = strToKV(s);
                            Object rst = getObjectByNode(array.optJSONObject(i), kv[1], temp);
                            r0.put(kv[0], rst);
                        }
                        r.put(r0);
                    }
                    return r;
                } else {
                    obj = getJSONObject(obj, node);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Splits a wildcard field spec into {outputKey, path}. "$.name(n)" gives {"n","$.name"};
     * without parentheses the output key is the text after the last dot, so "$.age" gives
     * {"age","$.age"}.
     */
    private static String[] strToKV(String temp) {
        String[] rst;
        int ltI = temp.indexOf("(");
        int rtI = temp.indexOf(")");
        if (ltI >= 0) {
            String key = temp.substring(0, ltI);
            String value = temp.substring(ltI + 1, rtI);
            rst = new String[]{value, key};
        } else {
            String key = temp;
            String value = temp.substring(temp.lastIndexOf(".") + 1);
            rst = new String[]{value, key};
        }
        return rst;
    }

    /**
     * Accepts a real JSONArray or a string starting with "[" that parses as one; anything else, or
     * a parse error, gives null.
     */
    private static JSONArray getJSONArray(JSONObject obj, String key) {
        try {
            Object objTemp = obj.opt(key);
            if (objTemp == null) {
                return null;
            }
            if (objTemp instanceof JSONArray) {
                return (JSONArray) objTemp;
            } else if (objTemp instanceof String) {
                String str = (String) objTemp;
                if (str.startsWith("[")) {
                    return new JSONArray(str);
                } else {
                    return null;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    /**
     * Literal split without regex that keeps empty pieces, for example ("a..b",".") gives
     * ["a","","b"]. It advances by i + 1, so sp must be one character long.
     */
    public static String[] split(String ss, String sp) {
        List<String> r = new ArrayList<String>();
        while (true) {
            int i = ss.indexOf(sp);
            if (i < 0) {
                r.add(ss);
                break;
            }
            r.add(ss.substring(0, i));
            ss = ss.substring(i + 1);
        }
        return r.toArray(new String[0]);
    }

    /**
     * A plain node accepts a nested object or a string holding JSON. A missing key parses "" and
     * throws, which getObjectByNode turns into null. "key[n]" picks element n of the array.
     */
    private static JSONObject getJSONObject(JSONObject obj, String node) throws Exception {
        JSONObject r;
        int begin = node.indexOf("[");
        if (begin < 0) {
            r = obj.optJSONObject(node);
            if (r == null) {
                r = new JSONObject(obj.optString(node));
            }
        } else {
            String key = node.substring(0, begin);
            JSONArray array = getJSONArray(obj, key);
            r = array.optJSONObject(Integer.parseInt(node.substring(begin + 1, node.indexOf("]"))));
        }
        return r;
    }

    /**
     * Builds one log object from a rule: each output key maps to a path expression or to a nested
     * rule object. A key whose "__vli__<key>" condition does not evaluate to "" is skipped. String
     * paths are resolved through parseObjectByNode, and null or "" results are left out. Values of
     * any other type, such as numbers, are ignored.
     */
    private static JSONObject parseCfgJson(Object[] params, JSONObject cfg) throws Exception {
        JSONObject res = new JSONObject();
        Iterator<String> it = cfg.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (key.startsWith("__vli__")) {
                continue;
            }
            JSONObject obj = cfg.optJSONObject("__vli__" + key);
            String filter = filterIf(params, obj);
            if (!"".equals(filter)) {
                continue;
            }
            Object tmp = cfg.opt(key);
            if (tmp instanceof JSONObject) {
                res.put(key, parseCfgJson(params, (JSONObject) tmp));
            } else if (tmp instanceof String) {
                Object value = parseObjectByNode(params, (String) tmp);
                if (value == null || "".equals(value)) {
                    continue;
                }
                res.put(key, value);
            }
        }
        return res;
    }

    /**
     * Every branch returns a new object: JSONObjects and strings are reparsed, Maps are wrapped,
     * and any other type becomes an empty object.
     */
    private static JSONObject toJsonObject(Object obj) throws Exception {
        if (obj instanceof JSONObject) {
            return new JSONObject(obj.toString());
        } else if (obj instanceof Map) {
            return new JSONObject((Map<String, Object>) obj);
        } else if (obj instanceof String) {
            return new JSONObject(obj.toString());
        } else {
            return new JSONObject();
        }
    }

    /**
     * Collections are converted through their toString text. A lone JSONObject becomes a
     * one-element array, and any other type becomes an empty array.
     */
    private static JSONArray toJsonArray(Object obj) throws Exception {
        if (obj instanceof JSONArray) {
            return new JSONArray(obj.toString());
        } else if (obj instanceof Collection) {
            return new JSONArray(obj.toString());
        } else if (obj instanceof String) {
            return new JSONArray(obj.toString());
        } else if (obj instanceof JSONObject) {
            return new JSONArray().put(new JSONObject(obj.toString()));
        } else {
            return new JSONArray();
        }
    }

    public static Object parseObjectByNode(Object[] args, String paths) throws Exception {
        return parseObjectByNode(args, paths, "");
    }

    /**
     * paths holds ";"-separated alternatives "argIndex|expr", tried in order; the first non-null
     * result wins. "=text" returns the text as a literal without reading any argument. "$" returns
     * the whole argument, "$.x" walks it as a JSONObject, and "$[n]..." walks it as an array.
     * Example: "0|$.a;1|=none" gives args[0].a, or "none" when that is null.
     */
    public static Object parseObjectByNode(Object[] args, String paths, String temp) throws Exception {
        if (paths == null || (paths = paths.trim()).length() == 0) {
            return null;
        }

        String[] path = paths.split(";");
        for (String s : path) {
            String[] ks = s.split("\\|");
            // Entries without a "|" are skipped. A third part, as in vli tests "idx|expr|vli", is
            // not read here; the caller passes it in as temp.
            if (ks.length < 2) {
                continue;
            }
            Object obj;
            if (ks[1].startsWith("=")) {
                return ks[1].substring(1);
            } else {
                obj = args[Integer.parseInt(ks[0])];
                // HashMap arguments are cloned first, so the JSON conversion reads a copy instead
                // of the caller's map.
                if (obj instanceof HashMap) {
                    obj = ((HashMap<String, Object>) obj).clone();
                }
            }

            if ("$".equalsIgnoreCase(ks[1])) {
                if (obj != null) {
                    return obj;
                }
            } else if (ks[1].startsWith("$.")) {
                obj = getObjectByNode(toJsonObject(obj), ks[1], temp);
                if (obj != null) {
                    return obj;
                }
            } else if (ks[1].startsWith("$[")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("obj", toJsonArray(obj));
                // The array is wrapped as {"obj":[...]} so that getObjectByNode can index it:
                // "$[2]" becomes "$.obj[2]".
                obj = getObjectByNode(jsonObject, "$.obj" + ks[1].substring(1), temp);
                if (obj != null) {
                    return obj;
                }
            }

        }

        return null;
    }

    /**
     * Keeps each rule whose "__vli__" condition evaluates to "". Rules without a condition are
     * kept. A null rule list gives null, and analyseLogEx then returns no logs.
     */
    private static JSONArray filterVli(Object[] params, JSONArray inxCfgs) throws Exception {
        if (inxCfgs == null) {
            return null;
        } else {
            JSONArray nInxCfgs = new JSONArray();
            for (int i = 0; i < inxCfgs.length(); i++) {
                JSONObject inxCfg = inxCfgs.optJSONObject(i);
                JSONObject obj = inxCfg.optJSONObject("__vli__");
                String filter = filterIf(params, obj);
                if (!"".equals(filter)) {
                    continue;
                }
                nInxCfgs.put(inxCfg);
            }
            return nInxCfgs;
        }
    }

    /**
     * Evaluates {"if":[{"&"|"|":[tests]}, thenValue, elseValue]}, where each test is
     * "argIndex|expr|vli". With "&" the result starts as thenValue and switches to elseValue at
     * the first failed test. With "|" it starts as elseValue and switches to thenValue on any
     * match. An object result is evaluated again; a string is returned. Callers keep a rule only
     * when the result is "".
     */
    private static String filterIf(Object[] params, JSONObject obj) throws Exception {
        if (obj == null || obj.length() == 0) {
            return "";
        }

        obj.remove("__vli__");
        JSONArray ifJsonArr = obj.optJSONArray("if");

        // An "if" array whose length is not three counts as no condition and keeps the rule. A
        // first element with neither "&" nor "|" gives null, and the rule is dropped.
        if (ifJsonArr.length() == 3) {
            JSONObject jsonObj = ifJsonArr.optJSONObject(0);
            Object o;
            String op;
            if (jsonObj.has("&")) {
                op = "&";
                o = ifJsonArr.opt(1);
            } else if (jsonObj.has("|")) {
                op = "|";
                o = ifJsonArr.opt(2);
            } else {
                return null;
            }

            JSONArray arr = jsonObj.optJSONArray(op);
            for (int i = 0; i < arr.length(); i++) {
                String vliStr = arr.optString(i);
                String[] vlis = vliStr.split("\\|");
                String vli = vlis[2];

                // Example: test "0|$.type|=sms" with args[0] {"type":"sms"} reads "sms", vli gives
                // true, and with "&" the branch stays at thenValue.
                if (vlis.length == 3) {
                    Object o1 = parseObjectByNode(params, vliStr, vli);
                    boolean match = vli(vli, o1);
                    if ("&".equals(op)) {
                        if (!match) {
                            o = ifJsonArr.opt(2);
                            break;
                        }
                    } else {
                        if (match) {
                            o = ifJsonArr.opt(1);
                        }
                    }
                }
            }
            if (o instanceof JSONObject) {
                return filterIf(params, (JSONObject)o);
            } else {
                return (String) o;
            }

        } else {
            return "";
        }
    }

    /**
     * Each surviving rule gives one log object, tagged with class, method and read type. The "id"
     * is the SHA-256 of that JSON before id and ftimes are added, so identical content always gets
     * the same id. Every log is stored under the key "user", so when several rules survive, the
     * map holds only the last one.
     */
    public static Map<String, JSONObject> analyseLogEx(String cls, String methodName, String read_type, Object[] args,
                                                       JSONArray cfgJsons) throws Exception {
        Map<String, JSONObject> logMap = new HashMap<String, JSONObject>();
        JSONArray list = filterVli(args, cfgJsons);
        if (null == list) {
            logMap = null;
        } else {
            for (int i = 0; i < list.length(); i++) {
                JSONObject cfgJson = list.optJSONObject(i);
                JSONObject logJson = parseCfgJson(args, cfgJson);
                logJson.put("cls_name", cls);
                logJson.put("method_name", methodName);
                logJson.put("read_type", read_type);
                String id = sha256ToHexString(logJson.toString());
                logJson.put("id", id);
                JSONArray ftimes = new JSONArray();
                ftimes.put(sdf.format(new java.util.Date()));
                logJson.put("ftimes", ftimes);
                logMap.put("user", logJson);
            }
        }

        return logMap;
    }

    /**
     * Each rule has "k" = "argIndex|type|field|logName", plus optional "vli" and "p". Rules
     * sharing a logName fill one log object. Any failed vli test ends the method with null, so
     * that call records no logs at all. On an unexpected error the catch logs it and returns what
     * has been built so far.
     */
    public static Map<String, JSONObject> analyseLog(String cls, String methodName,
                                                     String read_type, Object[] args,
                                                     JSONArray list) {
        Map<String, JSONObject> logMap = new HashMap<String, JSONObject>();
        if (null == list) {
            logMap = null;
        } else {
            try {
                for (int file_length = 0; file_length < list.length(); file_length++) {
                    JSONObject inxCfg = list.optJSONObject(file_length);
                    String[] ks = inxCfg.optString("k").split("\\|");
                    // Rules whose "k" does not have exactly four parts are skipped.
                    if (ks.length != 4) {
                        continue;
                    }
                    String logName = ks[3];
                    JSONObject logObj = logMap.get(logName);
                    if (logObj == null) {
                        logObj = new JSONObject();
                        logObj.put("cls_name", cls);
                        logObj.put("method_name", methodName);
                        logObj.put("log_name", logName);
                        logObj.put("read_type", read_type);
                        logObj.put("v", versionCode);
                        logMap.put(logName, logObj);
                    }
                    Object obj = args[Integer.parseInt(ks[0])];
                    String k = ks[2];
                    String type = ks[1];
                    if ("isN".equalsIgnoreCase(type)) {
                        // "isN" stores a boolean that is true only when the argument is non-null
                        // and its text is non-empty.
                        logObj.put(k, !(obj == null || "".equals(obj.toString())));
                    }
                    if (obj != null) {
                        String vli = inxCfg.optString("vli");

                        if ("obj".equalsIgnoreCase(type)) {
                            if (vli(vli, obj)) {
                                logObj.put(k, obj);
                            } else {
                                return null;
                            }
                        } else if ("map".equalsIgnoreCase(type)) {
                            JSONArray paths = inxCfg.optJSONArray("p");
                            // A "p" of ["$"] stores the whole map, converted by toJsonFrom into a
                            // JSON string value rather than a nested object.
                            if (paths.length() == 1 && "$".equals(paths.optString(0))) {
                                logObj.put(k, toJsonFrom((Map<String, Object>) obj));
                                continue;
                            }
                            JSONObject subMap = logObj.optJSONObject(k);
                            if (subMap == null) {
                                subMap = new JSONObject();
                                logObj.put(k, subMap);
                            }
                            for (int map_length = 0; map_length < paths.length(); map_length++) {
                                String path = paths.optString(map_length);
                                // Paths look like "$.key". Only the text after the first dot is
                                // used as a top-level map key, and a null value that passes vli is
                                // stored as "".
                                path = path.substring(path.indexOf(".") + 1);
                                Object o = ((Map<String, Object>) obj).get(path);
                                if (vli(vli, o)) {
                                    if (o == null) {
                                        o = "";
                                    }
                                    subMap.put(path, o);
                                } else {
                                    return null;
                                }
                            }
                        } else if ("jsonobj".equalsIgnoreCase(type)) {
                            // The argument's text is parsed as a new JSONObject. Selected fields
                            // are read with optString, so they are stored as strings, and missing
                            // fields become "".
                            JSONObject obj1 = new JSONObject(obj.toString());
                            JSONArray paths = inxCfg.optJSONArray("p");
                            if (paths.length() == 1 && "$".equals(paths.optString(0))) {
                                logObj.put(k, obj1);
                                continue;
                            }
                            JSONObject subMap = logObj.optJSONObject(k);
                            if (subMap == null) {
                                subMap = new JSONObject();
                                logObj.put(k, subMap);
                            }
                            for (int json_length = 0; json_length < paths.length(); json_length++) {
                                String path = paths.optString(json_length);
                                path = path.substring(path.indexOf(".") + 1);
                                String o = obj1.optString(path);
                                if (vli(vli, o)) {
                                    subMap.put(path, o);
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }
                // Ids are computed only after every rule has run, so the hash covers all fields
                // and "v". ftimes is added after the id, so the timestamp does not change it.
                Iterator<Entry<String, JSONObject>> it = logMap.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, JSONObject> entry = it.next();
                    String id = LogService.sha256ToHexString(entry.getValue().toString());
                    entry.getValue().put("id", id);
                    JSONArray ftimes = new JSONArray();
                    ftimes.put(LogService.sdf.format(new java.util.Date()));
                    entry.getValue().put("ftimes", ftimes);
                }

            } catch (Throwable e) {
                e("xiaoyuan", "LogService analyseLog error:" + e.getMessage(), e);
            }
        }

        return logMap;
    }

    /**
     * Test rules. An empty rule passes. A leading "!" negates the result. "=text" compares the
     * value's toString with text. "fn" matches the String value against phonePattern. "_em" passes
     * for null or empty JSON, maps, arrays and blank strings. "_hk" reads a Boolean from
     * getObjectByNode's key check. Any other rule fails, and "!" does not apply to it. Example:
     * "!=0" with value 1 gives false, then true.
     */
    private static boolean vli(String vli, Object obj) {
        boolean equal;
        if (vli == null || vli.length() == 0) {
            equal = true;
        } else {
            boolean reversal = false;
            if (vli != null && vli.length() != 0) {
                reversal = "!".equals(vli.substring(0, 1));
                if (reversal) {
                    vli = vli.substring(1);
                }
            }
            if (vli.startsWith("=")) {
                vli = vli.substring(1);
                equal = vli.equals(obj == null ? null : obj.toString());
                if (reversal) {
                    equal = !equal;
                }
            } else if ("fn".equals(vli)) {
                equal = obj == null ? false : phonePattern.matcher((String) obj).matches();
                if (reversal) {
                    equal = !equal;
                }
            } else if ("_em".equals(vli)) {
                if (obj == null) {
                    equal = true;
                } else {
                    equal = false;
                    if (obj instanceof JSONObject) {
                        equal = ((JSONObject) obj).length() == 0;
                    } else if (obj instanceof Map) {
                        equal = ((Map) obj).size() == 0;
                    } else if (obj instanceof JSONArray) {
                        equal = ((JSONArray) obj).length() == 0;
                    } else if (obj instanceof String) {
                        equal = ((String) obj).trim().length() == 0;
                    }
                }
                if (reversal) {
                    equal = !equal;
                }
            } else if ("_hk".equals(vli)) {
                equal = (boolean) obj;
                if (reversal) {
                    equal = !equal;
                }
            } else {
                equal = false;
            }

        }
        return equal;
    }

    /**
     * Concatenates the optional prefix, System.nanoTime and a random int below 1,000,000,000 as
     * decimal digits with no separator. buildExceptionMsg uses the result as except_id.
     */
    public static String uniqId(String imei) {
        String ext;
        if (imei != null && !"".equals(imei.trim())) {
            ext = imei;
        } else {
            ext = "";
        }
        ext += String.valueOf(System.nanoTime()) + String.valueOf(new Random().nextInt(1000000000));
        return ext;
    }

    /**
     * Copies the entries into a JSONObject and returns its text. A failure is recorded as an
     * exception log, and the entries copied so far are kept.
     */
    public static String toJsonFrom(Map<String, Object> logMap) throws Exception {
        JSONObject logMapJson = new JSONObject();
        try {
            for (Entry<String, Object> entry : logMap.entrySet()) {
                logMapJson.put(entry.getKey(), entry.getValue());
            }

        } catch (Throwable throwable) {
            saveLogException("LogService", "toJsonFrom", throwable);
        }
        return logMapJson.toString();
    }

    /**
     * The lookup key is "class-method-readType-size", for example "Foo-bar-In-2". It returns null
     * when config is not loaded or the value is missing or blank; otherwise the value text is
     * parsed as a JSON array of rules.
     */
    public static JSONArray queryProperties(String cls, String methodName,
                                            String read_type, Integer size) throws Exception {
        JSONArray result = null;
        if (null != config) {
            String data = config.optString(cls + "-" + methodName + "-" + read_type + "-"
                    + size.toString());
            if (data == null || (data = data.trim()).length() == 0) {
                result = null;
            } else {
                result = new JSONArray(data);
            }
        }
        return result;
    }

    /**
     * Returns at most 100 rows, with no filter or ordering.
     */
    public static JSONArray queryLogs(String tbName) {
        JSONArray logs = ConversationManager.queryLog(tbName, null,
                null, null, null, "limit 100");
        return logs;
    }

    /**
     * Delegates with no open database handle.
     */
    public static void saveLog(String type, String logMsg) {
        saveLog(null, type, logMsg);
    }

    /**
     * "log" entries are upserted on their id: a new id inserts a row, and an existing one keeps
     * its stored JSON and only gains the new first ftimes entry. "exception" entries are always
     * inserted. Any other type is ignored, and all errors are swallowed.
     */
    public static void saveLog(SQLiteDatabase db, String type, String logMsg) {
        try {
            if (printlog) {
                e(type, logMsg, null);
                return;
            }
            String tbName = null;
            if ("log".equals(type)) {
                tbName = "t_log";
            } else if ("exception".equals(type)) {
                tbName = "t_log_exception";
            }
            if (tbName != null) {
                JSONObject logJson = new JSONObject(logMsg);
                // The id must be read here, because getContentValues below removes "id" from
                // logJson.
                String id = logJson.optString("id");

                ContentValues values = getContentValues(type, logJson);
                if ("log".equals(type)) {
                    // Looks for an existing row with the same content hash.
                    JSONArray result = DbUtil.rawQueryJSONArray(db," select log_id, log_json from " + tbName
                            + " where log_id = '" + id.replace("'", "''") + "' limit 1");
                    if (null == result || result.length() == 0) {
                        if (values == null) {
                            return;
                        }
                        DbUtil.insert(db,tbName, values);
                    } else {
                        String oldLogStr = result.optJSONObject(0).optString("log_json");
                        // Stored log_json is Base64 (no wrap, no padding) of UTF-8 JSON, as
                        // written by getContentValues.
                        String decodeJson = new String(base64Decode(oldLogStr), encoding);
                        JSONObject oldLogJson = new JSONObject(decodeJson);
                        JSONArray oldFtimes = oldLogJson.optJSONArray("ftimes");
                        // If the old JSON has no ftimes array, it is written back unchanged.
                        if (oldFtimes != null) {
                            oldFtimes.put(logJson.optJSONArray("ftimes").optString(0));
                            oldLogJson.put("ftimes", oldFtimes);
                        }
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("log_json",
                                base64Encode(oldLogJson.toString().getBytes(encoding)));
                        DbUtil.update(db, tbName, updateValues, "log_id = ?", new String[] {id});
                    }
                } else {
                    if (values == null) {
                        return;
                    }
                    DbUtil.insert(db, tbName, values);
                }
            }
        } catch (Throwable th) {

        }

    }

    /**
     * For "log", fills log_id, date_time (the first ftimes entry), cls_name, method_name and
     * log_name, then stores the JSON without its "id" as Base64 in log_json. This removes "id"
     * from the caller's object. For "exception", the whole JSON text goes to log_exception. Any
     * other type gives empty ContentValues.
     */
    public static ContentValues getContentValues(String type, JSONObject logJson) {
        String strLogJson = null;
        try {
            try {
                strLogJson = logJson.toString();
            } catch (ConcurrentModificationException e) {
                try {
                    synchronized (Thread.currentThread()) {
                        Thread.currentThread().wait(50);
                    }

                    strLogJson = logJson.toString();
                } catch (Throwable t) {
                    saveLogException("LogService", "getContentValues", t);
                }
            }
            if (strLogJson == null) {
                return null;
            }
            ContentValues values = new ContentValues();
            if ("log".equals(type)) {

                values.put("log_id", logJson.optString("id"));
                JSONArray ftimes = logJson.optJSONArray("ftimes");
                values.put("date_time", ftimes.optString(0));
                values.put("cls_name", logJson.optString("cls_name"));
                values.put("method_name", logJson.optString("method_name"));
                values.put("log_name", logJson.optString("log_name"));

                filterStatisticsData(logJson);
                strLogJson = logJson.toString();
                // The final JSON text is also sent to the error logger under a test tag.
                LogService.e("xiaoyuan-test",strLogJson,null);
                values.put("log_json", base64Encode(strLogJson.getBytes(encoding)));
                return values;
            } else if ("exception".equals(type)) {
                values.put("except_id", logJson.optString("except_id"));
                values.put("date_time", logJson.optString("date_time"));
                values.put("cls_name", logJson.optString("cls_name"));
                values.put("log_name", "exception");
                values.put("method_name", logJson.optString("method_name"));
                values.put("log_exception", base64Encode(strLogJson.getBytes(encoding)));
            }
            return values;
        } catch (Throwable e) {
            e("xiaoyuan", "LogService getContentValues error:" + e, e);
        }
        return null;
    }

    /**
     * "id" is removed because the log_id column already holds it.
     */
    private static void filterStatisticsData(JSONObject logJson){
        try {
            logJson.remove("id");
        } catch (Exception e) {
            e("xiaoyuan", "LogService filterStatisticsData error:" + e, e);
        }
    }

    /**
     * Encoding and decoding use the same NO_WRAP | NO_PADDING flags, so stored values round-trip.
     */
    private static String base64Encode(byte[] input) {
        return input == null ? null : Base64.encodeToString(input, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static byte[] base64Decode(String value) {
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Builds exception JSON by hand with except_id, date_time, optional cls_name and method_name,
     * log_name "Exception" and log_exception. Only the stack text goes through JSONObject.quote,
     * which escapes its quotes and newlines.
     */
    public static String buildExceptionMsg(String class_name, String method_name, String logExceptionStr) {
        StringBuffer sub = new StringBuffer();
        try {
            sub.append("{");
            String uuid = uniqId("");
            sub.append("\"except_id\":").append("\"").append(uuid).append("\"").append(",");
            sub.append("\"date_time\":").append("\"").append(sdf.format(new java.util.Date())).append("\"").append(",");
            if (null != class_name && !"".equals(class_name)) {
                sub.append("\"cls_name\":").append("\"").append(class_name).append("\"").append(",");
            }
            if (null != method_name && !"".equals(method_name)) {
                sub.append("\"method_name\":").append("\"").append(method_name).append("\"").append(",");
            }
            sub.append("\"log_name\":").append("\"").append("Exception").append("\"").append(",");
            sub.append("\"log_exception\":").append(JSONObject.quote(logExceptionStr));
            sub.append("}");
        } catch (Throwable th) {

        }
        return sub.toString();
    }

    /**
     * Caps the trace at 2048 characters.
     */
    private static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            String stackInfo = sw.toString();
            if(stackInfo.length() > 2 * 1024){
                stackInfo = stackInfo.substring(0, 2* 1024);
            }
            return stackInfo;
        } finally {
            pw.close();

        }
    }

    /**
     * Reads from a private preferences file. A null context, an empty key or a missing entry gives
     * "".
     */
    public static String getParamValue(Context context, String key) {

        String value = "";
        try {
            if (context == null || TextUtils.isEmpty(key)) {
                return value;
            }
            SharedPreferences prefs = context.getSharedPreferences("xiaoyuanXml",
                    Context.MODE_PRIVATE);
            value = prefs.getString(key, "");
        } catch (Throwable e) {
            e("xiaoyuan", "LogService getParamValue", e);
        }

        return value;
    }

    /**
     * Empty values are not written. commit runs in finally, so the write is saved synchronously
     * even if putString threw.
     */
    public static void setParamValue(Context context, String paramKey, String paramValue) {

        if (context == null || TextUtils.isEmpty(paramKey) || TextUtils.isEmpty(paramValue)) {
            return;
        }
        SharedPreferences settings = null;
        SharedPreferences.Editor editor = null;
        try {
            settings = context.getSharedPreferences("xiaoyuanXml", Context.MODE_PRIVATE);
            editor = settings.edit();
            editor.putString(paramKey, paramValue);
        } catch (Throwable e) {
            e("xiaoyuan", "LogService setParamValue", e);
        } finally {
            try {
                if (editor != null) {
                    editor.commit();
                }
            } catch (Throwable e1) {
                e("xiaoyuan", "LogService setParamValue", e1);
            }

        }
    }

    /**
     * Forwards to LogManager.e through reflection; if that class or method cannot be reached, the
     * message is dropped without error.
     */
    public static void e(String tag, String msg, Throwable t) {
        try {
            Class<?> log = Class.forName("cn.com.xy.sms.sdk.log.LogManager");
            Method error = log.getMethod("e", new Class[] {String.class, String.class, Throwable.class});
            if (error != null) {
                error.invoke(log, new Object[] {tag, msg, t});
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Reads the whole file into a buffer sized by File.length, decoded as UTF-8. A missing or
     * unreadable file gives null.
     */
    public static String readFile(String path) {
        FileInputStream input = null;
        try {
            File names = new File(path);
            Long filelength = names.length();
            byte[] filecontent = new byte[filelength.intValue()];
            input = new FileInputStream(names);
            input.read(filecontent);
            return new String(filecontent, CHARSETNAME);
        } catch (Throwable throwable) {
            e("xiaoyuan", "LogService readFile", throwable);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public static String sha256ToHexString(String src) {
        return sha256ToHexString(src, encoding);
    }

    /**
     * Returns the 64-character lowercase hex SHA-256 of the string's bytes in the given encoding,
     * or null when that encoding is not supported.
     */
    public static String sha256ToHexString(String src, String encoding) {
        String sha256HexString = null;
        try {
            byte[] encryptSHA256 = encryptSHA256(src.getBytes(encoding));
            sha256HexString = toHexString(encryptSHA256);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sha256HexString;
    }

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking removes the sign extension of the byte. Example: byte 0xAF gives (0xA0 >>>
            // 4) = 10 ('a') and 0x0F = 15 ('f'), so "af".
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    private static byte[] encryptSHA256(byte[] data) throws Exception {
        MessageDigest sha = MessageDigest.getInstance(KEY_SHA_256);
        sha.update(data);
        return sha.digest();
    }

    /**
     * Used by the "fn" rule: an 11-digit number starting with 1 followed by 3, 4, 5, 7 or 8,
     * optionally preceded by +86 or 0086 and the fixed optional group.
     */
    private static Pattern phonePattern = Pattern
            .compile("^(\\+86|0086)?(?:12583[123])?1[34578]\\d{9}$");

    /**
     * Cached debug state; "undefine" means the system property has not been read yet.
     */
    private static String logState  = "undefine";
    /**
     * Reads the property once, on the first call, and prints to the Android error log only when it
     * equals "open" in any case.
     */
    public static void Log(String tag, String msg){
        if("undefine".equalsIgnoreCase(logState)){
            logState = getProperty("xy_l_debug_state", "default");
        }
        if("open".equalsIgnoreCase(logState)){
            Log.e(tag, msg);
        }
    }

    /**
     * Calls the hidden android.os.SystemProperties.get through reflection and returns defaultValue
     * if that fails.
     */
    public static String getProperty(String key, String defaultValue){
        String value = defaultValue;
        try{
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get =  c.getMethod("get", String.class, String.class );
            value = (String)get.invoke(c, key , defaultValue);
        }catch(Throwable e){
        }
        return value ;
    }
}
