/*
 * Keeps a blacklist of phone numbers, RIDs and scene ids, held as one ";"-terminated string per
 * black_type in the BlacklistDao table and in a SparseArray cache. Add and delete commands merge
 * into the stored string, write it back and then update the cache. RID entries (type 2) are never
 * cached as such: they are resolved through the public-account tables to phone numbers, which are
 * merged into the number slot (type 1). Every lookup first calls refreshIfStale, which re-resolves
 * the RID list in the background at most once every ten minutes, and reloadBlacklist rebuilds the
 * whole cache from the table.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import android.util.SparseArray;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import com.xy.bizport.db.dao.BlacklistDao;
import com.xy.bizport.db.dao.ParseRecordDao;
import com.xy.bizport.db.dao.PublicInfoDao;
import com.xy.bizport.db.dao.PublicNumberDao;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class BlacklistManager {

    /**
     * Cache keyed by black_type: 1 holds numbers, including numbers resolved from RIDs, and 3
     * holds scene ids. Every access goes through a block synchronized on this object.
     */
    private final static SparseArray<String> blacklistCache = new SparseArray<String>();
    /**
     * Time in ms of the last reload or stale check. Because it starts at 0, the first
     * refreshIfStale call always schedules a refresh.
     */
    public static long lastRefreshTime = 0l;

    static class InstanceHolder {
        private final static BlacklistManager instance = new BlacklistManager();
    }

    public static BlacklistManager getInstance() {
        return InstanceHolder.instance;
    }

    private String getBlacklistValue(int black_type) {
        synchronized (blacklistCache) {
            return blacklistCache.get(black_type);
        }
    }

    /**
     * Reads the stored value from the database, not from the cache, and returns the whole new
     * value. Type 1 appends each ";"-separated item that is not yet present, type 3 removes each
     * item that is present, and any other type returns "". Items are matched with a leading ";" so
     * that "12" does not match inside "312;". Example: old "a;b;" plus "b;c" gives "a;b;c;";
     * deleting "a" turns ";a;b;" into ";b;" and then into "b;".
     */
    private String mergeBlacklistValue(int black_type, String dataValue, int type) { // add
        String oldValues = findValueByType(black_type);
        StringBuilder sb = new StringBuilder(oldValues);
        String mergeValue = "";
        switch (type) { // 1、插入 3、删除
            case 1: //插入
                if (StringUtils.isNull(oldValues)) { // 旧值没有其它 直接添加
                    // When nothing is stored, the input is kept as given and only made to end with
                    // ";", so duplicates inside it are not removed.
                    mergeValue = dataValue.endsWith(";") ? dataValue : dataValue + ";";
                } else {
                    // 旧的存在就把新的值合并进去
                    String[] datas = dataValue.split(";");
                    for (String data : datas) { // 按;截取需要添加的场景号或者号码
                        if (!StringUtils.isNull(data)) { // 非空
                            data = data + ";";
                            if (!(";" + sb).contains(";" + data)) { // 旧的不包含的情况下添加
                                sb.append(data);
                            }
                        }
                    }
                    mergeValue = sb.toString(); // 合并旧的值
                }
                break;
            case 3: //删除
                if (StringUtils.isNull(oldValues)) {
                    mergeValue = "";
                } else {
                    // 旧的存在就对比新的值 删除匹配的
                    String[] datas = dataValue.split(";");
                    for (String data : datas) { // 按;截取需要删除的场景号或者号码
                        if (!StringUtils.isNull(data)) {
                            data = data + ";";
                            if ((";" + oldValues).contains(";" + data)) { //如果查询到就删除
                                oldValues = (";" + oldValues).replace(";" + data, ";").substring(1);
                            }
                        }
                    }
                    mergeValue = oldValues;
                }
                break;
            default:
                break;
        }
        return mergeValue;
    }

    /**
     * Saves the merged value with insertOrUpdate keyed on black_type, then updates the cache. A
     * null or empty input is only logged, and types other than 1 (insert) and 3 (delete) do
     * nothing. For RIDs (data_type 2), the database keeps the RID list, while the cache only has
     * the resolved numbers added to or removed from slot 1; slot 2 is never set.
     */
    public void addBlacklist(int data_type, int type, String dataValue) {
        try {
            if (StringUtils.isNull(dataValue)) {
                LogManager.d("PublicService", LogUtils.format(15102, "the blacklist data_value is null"));
                return;
            }
            // 1、增加 3、删除
            if (type == 1 || type == 3) {
                JSONObject values = new JSONObject();
                String oldValues = mergeBlacklistValue(data_type, dataValue, type); // 保存增量后的整体数据
                values.put("black_value", oldValues);
                values.put("black_type", data_type);
                BlacklistDao.getInstance().insertOrUpdate(values, "black_type=?"); // 修改或新增
                LogManager.d("PublicService", LogUtils.format(15103, "insert blacklist success，data_value：" + dataValue + ",data:" + oldValues));
                if (data_type == 2) { // 公众号RID 黑名单查询对应的号码并缓存和号码黑名单合并
                    String oldnum = getBlacklistValue(1); //获取号码缓存黑名单
                    String newNumStr = applyPublicNumbers(type, oldnum, dataValue);//获取新的结果加入缓存
                    LogManager.d("PublicService", LogUtils.format(15180, "insert blacklist success，data_value：" + dataValue + ",data:" + newNumStr));
                    putBlacklistValue(1, newNumStr); // 储存缓存黑名单
                } else {
                    putBlacklistValue(data_type, oldValues); // 储存缓存黑名单
                }
            }
        } catch (Throwable t) {
            // A JSONException from put is rethrown unchanged without being declared, so callers
            // such as CommandHandler catch it as a plain Exception.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns true only if the list for this type is non-empty and every non-empty ";"-separated
     * part of value is in it. Example: the list "a;b;" gives true for "a;b" and false for "a;c"; a
     * null or empty value gives false. The check reads the current cache, so any refresh it
     * triggers only takes effect later on the io scheduler.
     */
    public boolean isBlacklisted(int type, String value) {
        refreshIfStale(); //刷新缓存黑名单
        boolean flag = false;
        String blackValue = getBlacklistValue(type);
        if (blackValue != null && !blackValue.isEmpty() && !StringUtils.isNull(value)) {
            flag = true;
            String[] values = value.split(";");
            for (String val : values) {
                if (!val.isEmpty() && !(";" + blackValue).contains(";" + val + ";")) { //分割判断都是黑名单
                    flag = false;
                }
            }
        }
        return flag;
    }

    public boolean isNumBlacklisted(String num) {
        boolean flag = isBlacklisted(1, num);
        LogManager.d("PublicService", LogUtils.format(15150, "the num " + num + "is in blacklist" + flag));
        return flag;
    }

    /**
     * Each lookup runs only when its argument is present, and each can trigger the stale check.
     * The result is true if either the number list (type 1) or the scene list (type 3) matches.
     */
    public boolean isNumOrSceneBlacklisted(String num, String sceneId) {
        boolean rs = false;
        boolean flag = false;
        boolean flag2 = false;
        if (!StringUtils.isNull(num)) {
            flag = isBlacklisted(1, num);
        }
        if (!StringUtils.isNull(sceneId)){
            flag2 = isBlacklisted(3, sceneId);
        }
        LogManager.d("PublicService", LogUtils.format(15152, "the num " + num + "is in blacklist" + flag));
        LogManager.d("PublicService", LogUtils.format(15153, "the SceneId " + sceneId + "is in blacklist" + flag2));
        rs =  flag | flag2;
        return rs;
    }

    /**
     * Resolves RIDs to phone numbers, then adds (type 1) or removes (any other type) each number
     * in oldValues, using the same ";"-delimited whole-entry matching as mergeBlacklistValue. A
     * null oldValues counts as "". Example: the RIDs "r1;r2;" become "r1','r2','", so the query
     * reads rid in ('r1','r2',''), with a trailing empty item.
     */
    private String applyPublicNumbers(int type, String oldValues, String dataValue) {
        if (oldValues == null) {
            oldValues = "";
        }
        StringBuilder sb = new StringBuilder(oldValues);
        dataValue = normalizeNumbers(dataValue);
        dataValue = dataValue.replace(";", "','");
        List<JSONObject> list = queryPublicNumbers(dataValue); // 查询rid对应的公众号
        for (JSONObject json : list) {
            String result = json.optString("num") + ";";
            if (type == 1) {
                if (!(";" + sb).contains(";" + result)) {
                    sb.append(result);
                }
            } else {
                if ((";" + sb).contains(";" + result)) {
                    sb = new StringBuilder((";" + sb).replace(";" + result, ";").substring(1));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Strips brackets and spaces, so "[a, b]" becomes "a,b", and doubles single quotes so each
     * value stays inside the SQL string literals built around it.
     */
    private String normalizeNumbers(String dataValue) {
        return StringUtils.isNull(dataValue) ? "" : dataValue.replace("[", "").replace("]", "").replace(" ", "").replace("'", "''");
    }

    /**
     * Scans every row and returns the black_value of the first row with a matching black_type.
     * Returns "" when nothing matches or the table is empty.
     */
    private String findValueByType(int type) {
        List<JSONObject> list = BlacklistDao.getInstance().queryAll();
        if (list != null && list.size() != 0) {
            for (JSONObject json : list) {
                if (type == json.optInt("black_type")) {
                    return json.optString("black_value");
                }
            }
        }
        return "";
    }

    /**
     * Looks the RIDs up in PublicInfoDao; on a hit, their pubIds are mapped to rows of
     * PublicNumberDao. With no hit it falls back to ParseRecordDao rows for the same RIDs. Either
     * way, the caller reads the number from each row's "num" field.
     */
    private List<JSONObject> queryPublicNumbers(String dataValue) {
        List<JSONObject> list = PublicInfoDao.getInstance().query("rid in ('" + dataValue + "')", new String[0]);
        if (CommonUtils.isEmpty(list)) {
            list = queryParseRecords(dataValue);
        } else {
            String pubId = joinField(list, "pubId");
            list = PublicNumberDao.getInstance().query("pubId in ('" + pubId + "')", new String[0]);
        }
        return list;
    }

    private List<JSONObject> queryParseRecords(String dataValue) {
        List<JSONObject> list = ParseRecordDao.getInstance().query("rid in ('" + dataValue + "')", new String[0]);
        return list;
    }

    /**
     * Joins one field of all rows into a list for an SQL IN clause: rows "p1" and "p2" give
     * "p1,p2" and then "p1','p2". Empty values are skipped and quotes are doubled. Commas become
     * separators only after joining, so a value that contains a comma counts as several items.
     */
    private String joinField(List<JSONObject> list, String field) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (JSONObject json : list) {
            i++;
            String value = json.optString(field);
            if (!StringUtils.isNull(value)) {
                value = value.replace("'", "''");
                if (i == 1) {
                    sb.append(value);
                } else {
                    sb.append(",").append(value);
                }
            }
        }
        String str = sb.toString().replace(",", "','");
        return str;
    }

    private void clearCache() {
        synchronized (blacklistCache) {
            blacklistCache.clear();
        }
    }

    /**
     * Clears the cache and refills it from every table row, adding a trailing ";" where it is
     * missing. The RID row is held back and resolved only after the loop, so its numbers merge
     * into the number list already loaded instead of being overwritten by it. When the table is
     * empty, the cache stays empty and lastRefreshTime is not updated.
     */
    public void reloadBlacklist() {
        List<JSONObject> list = BlacklistDao.getInstance().queryAll();
        LogManager.d("PublicService", LogUtils.format(15101, "init blacklist" + (list == null ? 0 : list.size())));
        String token = "";
        clearCache();
        if (list != null && list.size() != 0) {
            for (JSONObject json : list) { // 遍历开始保存
                int type = json.optInt("black_type");
                String value = json.optString("black_value");
                value = value.endsWith(";") ? value : value + ";"; //不是以;结束 拼接;
                if (type == 2) { // RID黑名单 保存到token等待查询
                    token = value;
                } else {
                    // 1、像号码黑名单和场景黑名单直接保存
                    // 2、获取rid对应的号码缓存起来等待下一次去匹配
                    putBlacklistValue(type, value);
                }
            }
            if (!StringUtils.isNull(token)) {
                String oldnum = getBlacklistValue(1);
                String newNumStr = applyPublicNumbers(1, oldnum, token); // 获取新的后缓存起来
                putBlacklistValue(1, newNumStr);
            }
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    private void putBlacklistValue(int type, String value) {
        synchronized (blacklistCache) {
            blacklistCache.put(type, value);
        }
    }

    public void refreshIfStale() {
        // Ten minutes in ms (600000). The timestamp is set before scheduling, so calls that arrive
        // while the task runs do not schedule it again.
        if ((System.currentTimeMillis() - lastRefreshTime) >= 10 * 60 * 1000) {
            lastRefreshTime = System.currentTimeMillis();

            // Only adds: numbers resolved from the stored RID list are merged into the cached
            // number list, and nothing is removed from that list here.
            Schedulers.io().execute(new SilenceRunnable() {
                @Override
                public void execute() {
                    String dataValue = String.valueOf(2);
                    List<JSONObject> list = BlacklistDao.getInstance().query("black_type = ?", dataValue);
                    LogManager.d("PublicService", LogUtils.format(15606, "init rid blacklist" + list.size()));
                    if (list.size() != 0) {
                        JSONObject json = list.get(0);
                        String value = json.optString("black_value");
                        if (!value.endsWith(";")) {
                            value += ";";
                        }
                        if (!StringUtils.isNull(value)) {
                            String oldnum = getBlacklistValue(1);
                            String newNumStr = applyPublicNumbers(1, oldnum, value); // 获取新的后缓存起来
                            putBlacklistValue(1, newNumStr);
                        }
                    }
                }
            });
        }
    }

    // Rethrows any throwable without wrapping or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
