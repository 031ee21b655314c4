/*
 * Deletes stored data tied to the numbers, RIDs or scene ids named in a directive. Each public
 * method turns the ";"-separated input into a quoted SQL IN list and resolves RIDs to phone
 * numbers through PublicInfoDao and PublicNumberDao, or through ParseRecordDao. It then deletes
 * matching rows from the match cache, effect info, public info, menu and number tables; the
 * deleted counts are only logged.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import com.xy.bizport.db.dao.EffectInfoDao;
import com.xy.bizport.db.dao.MatchCacheDao;
import com.xy.bizport.db.dao.ParseRecordDao;
import com.xy.bizport.db.dao.PublicInfoDao;
import com.xy.bizport.db.dao.PublicMenuDao;
import com.xy.bizport.db.dao.PublicNumberDao;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class HistoryCleaner {

    static class InstanceHolder {
        private final static HistoryCleaner instance = new HistoryCleaner();
    }

    public static HistoryCleaner getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Type 1 deletes match-cache rows by phonenum, 2 by numbers resolved from RIDs and 3 by
     * scene_id; other types do nothing. Example: "a;b" becomes "a','b", giving phonenum
     * in('a','b').
     */
    public void clearMatchCache(String dataValue, int type) {
        String numbers = normalizeValue(dataValue);
        numbers = numbers.replace(";", "','");
        // normalizeValue returns "" for null, so the conversion above cannot fail before this
        // check.
        if (StringUtils.isNull(dataValue)) {
            return;
        }

        switch (type) {
            case 1:
                LogManager.d("PublicService", LogUtils.format(16301, "the history =num== delete num value ：" + numbers
                        + ",delete size :" + MatchCacheDao.getInstance().delete("phonenum in('" + numbers + "')")));
                break;
            case 2:
                String rid_numbers = resolveNumbersByRid(numbers);
                LogManager.d("PublicService", LogUtils.format(16303,
                        "the history =pubId== delete pubId value ：" + numbers + ",number:" + rid_numbers
                                + ",delete size:" + MatchCacheDao.getInstance().delete("phonenum in('" + rid_numbers + "')")));
                break;
            case 3:
                LogManager.d("PublicService",
                        LogUtils.format(16304, "the history =scene== delete scene value ：" + numbers + ",delete size :"
                                + MatchCacheDao.getInstance().delete("scene_id in('" + numbers + "')")));
                break;
            default:
                break;
        }
    }

    /**
     * Deletes effect info and menus for numbers (type 1) or for numbers resolved from RIDs (type
     * 2). Other types, such as scene ids, are ignored.
     */
    public void stopMenu(String dataValue, int type) {
        String numbers = normalizeValue(dataValue);
        numbers = numbers.replace(";", "','");
        if (StringUtils.isNull(dataValue)) {
            LogManager.d("PublicService", LogUtils.format(16100, "the delete menu data_value is null"));
            return;
        }
        switch (type) {
            case 1:
                LogManager.d("PublicService", LogUtils.format(18001, "the history =num== delete num value ：" + dataValue));
                deleteMenuByNum(numbers);
                break;
            case 2:
                String phonenum_rid = resolveNumbersByRid(numbers);
                LogManager.d("PublicService", LogUtils.format(18002, "the history =num== delete num value ：" + dataValue + ",numbers:" + phonenum_rid));
                deleteMenuByNum(phonenum_rid);
                break;
            default:
                break;
        }
    }

    /**
     * Selects numbers the same way as stopMenu, but deleteEnterpriseByRid also removes public info
     * and public number rows.
     */
    public void clearEnterprise(String dataValue, int type) {
        String numbers = normalizeValue(dataValue);
        numbers = numbers.replace(";", "','");
        if (StringUtils.isNull(dataValue)) {
            return;
        }
        switch (type) {
            case 1:
                LogManager.d("PublicService", LogUtils.format(17001, "the history =num== delete num value ：" + dataValue));
                deleteEnterpriseByRid(numbers);
                break;
            case 2:
                String phonenum_rid = resolveNumbersByRid(numbers);
                LogManager.d("PublicService", LogUtils.format(17001, "the history =num== delete num value ：" + numbers + ",number" + phonenum_rid));
                deleteEnterpriseByRid(phonenum_rid);
                break;
            default:
                break;
        }
    }

    /**
     * Strips brackets and spaces and doubles single quotes, so each value stays inside the quoted
     * IN list.
     */
    private String normalizeValue(String dataValue) {
        return StringUtils.isNull(dataValue) ? "" : dataValue.replace("[", "").replace("]", "").replace(" ", "").replace("'", "''");
    }

    /**
     * The pubIds are read from PublicNumberDao before its rows are deleted at the end. Deleting
     * those rows first would leave no pubIds, and the public info and menu deletes would match
     * nothing.
     */
    private void deleteEnterpriseByRid(String phonenums) {
        LogManager.d("PublicService", LogUtils.format(18100,
                "the delete rid data_value is :" + phonenums + ",del size:" + EffectInfoDao.getInstance().delete("num in('" + phonenums + "')")));
        String pubIds = resolvePubIdsByNum(phonenums);
        LogManager.d("PublicService", LogUtils.format(18100,
                "the delete rid data_value is :" + phonenums + ",del size:" + PublicInfoDao.getInstance().delete("pubId in('" + pubIds + "')")));
        LogManager.d("PublicService", LogUtils.format(18100,
                "the delete rid data_value is :" + phonenums + ",del size:" + PublicMenuDao.getInstance().delete("pubId in('" + pubIds + "')")));
        LogManager.d("PublicService", LogUtils.format(18100,
                "the delete rid data_value is :" + phonenums + ",del size:" + PublicNumberDao.getInstance().delete("num in('" + phonenums + "')")));
    }

    /**
     * Removes effect info and menus only; the public info and public number rows stay.
     */
    private void deleteMenuByNum(String phonenums) {
        LogManager.d("PublicService", LogUtils.format(17100,
                "the delete menu data_value is :" + phonenums + ",del size:" + EffectInfoDao.getInstance().delete("num in('" + phonenums + "')")));
        String pubIds = resolvePubIdsByNum(phonenums);
        LogManager.d("PublicService", LogUtils.format(17101,
                "the delete menu data_value is :" + phonenums + ",del size:" + PublicMenuDao.getInstance().delete("pubId in('" + pubIds + "')")));
    }

    /**
     * Returns the numbers as a quoted list ready for an IN clause. If PublicInfoDao knows none of
     * the RIDs, ParseRecordDao rows supply the numbers instead.
     */
    private String resolveNumbersByRid(String rid) {
        String phonenums = "";
        List<JSONObject> list = PublicInfoDao.getInstance().query("rid in ('" + rid + "')", new String[0]);
        if (CommonUtils.isEmpty(list)) {
            phonenums = resolveNumbersFromRecords(rid);
        } else {
            String pubIds = joinField(list, "pubId");
            LogManager.d("PublicService", LogUtils.format(15901, "obtainPubIdByRid pubId::" + pubIds));
            phonenums = joinField(PublicNumberDao.getInstance().query("pubId in ('" + pubIds + "')", new String[0]), "num");
            LogManager.d("PublicService", LogUtils.format(15902, "obtainPubIdByRid  number::" + phonenums));
        }
        return phonenums;
    }

    private String resolveNumbersFromRecords(String rid) {
        List<JSONObject> list;
        list = ParseRecordDao.getInstance().query("rid in ('" + rid + "')", new String[0]);
        String str = joinField(list, "num");
        return str;
    }

    private String resolvePubIdsByNum(String phonenum) {
        List<JSONObject> list = PublicNumberDao.getInstance().query("num in ('" + phonenum + "')", new String[0]);
        String pubIds = joinField(list, "pubId");
        return pubIds;
    }

    /**
     * Same join as in BlacklistManager: "p1" and "p2" become "p1','p2", with empty values skipped
     * and quotes doubled. Commas inside a value also become separators.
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
}
