/*
 * Keeps a table of failed public-info requests keyed by phone number, sign and area code, and
 * drives their retries. saveRequestRecordByResponse deletes the row on success, or records the
 * failure with a count and the error JSON. getRetryRecords selects rows still eligible,
 * retryRequests re-sends them through DataManagement, and deleteExpireRecords purges old or
 * already retried rows. Writes in saveRequestRecordByResponse run on the io scheduler; the query
 * and delete in the other methods run on the caller's thread.
 */
package cn.com.xy.sms.sdk.publicservice.pull;

import cn.com.xy.sms.sdk.datamanagement.DataManagement;
import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.db.dao.PublicInfoDataRecordDao;
import com.xy.bizport.net.HttpResponse;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.OnlineConfigUtils;

import java.util.List;

import org.json.JSONObject;

public class PublicInfoDataRecordRepository {

    public static PublicInfoDataRecordRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PublicInfoDataRecordRepository INSTANCE = new PublicInfoDataRecordRepository();
    }

    private PublicInfoDataRecordRepository() {
    }

    /**
     * A null or empty list does nothing. Each record is re-sent with its stored md5 and no
     * callback.
     */
    public void retryRequests(List<JSONObject> recordList) {
        if (recordList != null && !recordList.isEmpty()) {
            for (JSONObject record : recordList) {
                requestPublicInfo(record);
            }
        }
    }

    private void requestPublicInfo(JSONObject record) {
        String phoneNumber = record.optString("phone_num");
        String sign = record.optString("sign");
        String areaCode = record.optString("area_code");
        String currentMd5 = record.optString("md5");
        DataManagement.queryPublicInfoFromNet(phoneNumber, sign, areaCode, currentMd5, null);
    }

    public void saveRequestRecordByResponse(final String phoneNumber, final String sign, final String areaCode, final String md5, final HttpResponse response) {
        // A null response is ignored. The work runs on the io scheduler, and any throwable inside
        // it is logged and dropped.
        if (response != null) {
            Schedulers.io().execute(new SilenceRunnable() {
                @Override
                public void execute() {
                    try {
                        if (response.isSuccess()) {
                            LogManager.e("PublicService", "PublicInfoDataRecordRepository delete record phoneNumber: " + phoneNumber + " sign:" + sign + " areaCode:" + areaCode);
                            PublicInfoDataRecordDao.getInstance().delete("phone_num=? AND sign=? AND area_code=?", phoneNumber, sign, areaCode);
                        } else {
                            List<JSONObject> recordList = PublicInfoDataRecordDao.getInstance().query("phone_num=? AND sign=? AND area_code=?", phoneNumber, sign, areaCode);
                            JSONObject record;
                            if (recordList != null && !recordList.isEmpty()) {
                                // Only the first matching row is updated: request_count goes up by
                                // one and the error text is replaced. For example, a row created
                                // with 0 becomes 1 after a second failure.
                                record = recordList.get(0);
                                record.put("request_count", record.optInt("request_count") + 1);
                                record.put("last_error_msg", response.getJson().toString());
                            } else {
                                record = new JSONObject();
                                record.put("phone_num", phoneNumber);
                                record.put("sign", sign);
                                record.put("area_code", areaCode);
                                record.put("md5", md5);
                                // A first failure is stored with count 0, which getRetryRecords
                                // selects through request_count < 1. After one failed retry the
                                // count is 1, so the row is no longer retried and
                                // deleteExpireRecords removes it.
                                record.put("request_count", 0);
                                record.put("last_error_msg", response.getJson().toString());
                            }
                            LogManager.e("PublicService", "PublicInfoDataRecordRepository save record phoneNumber: " + phoneNumber + " sign:" + sign + " areaCode:" + areaCode);
                            PublicInfoDataRecordDao.getInstance().insertOrUpdate(record, "phone_num=? AND sign=? AND area_code=?");
                        }
                    } catch (Throwable e) {
                        LogManager.e("PublicService", "PublicInfoDataRecordRepository saveRequestRecordByResponse e: " + e);
                    }
                }
            });
        }
    }

    public void deleteExpireRecords() {
        // The window defaults to 518400000 ms, which is six days. Rows with created_at before now
        // minus the window, or with request_count of at least 1, are deleted. Exceptions are
        // logged and leave the table as it was.
        final long expireMs = OnlineConfigUtils.getLongValue("CYCLE_RE_REQUEST_STOP", 518400000L);
        try {
            long expireTime = System.currentTimeMillis() - expireMs;
            String sql = "created_at<? OR request_count>=?";
            long delete = PublicInfoDataRecordDao.getInstance().delete(sql, String.valueOf(expireTime), String.valueOf(1));
            LogManager.e("PublicService", "PublicInfoDataRecordRepository ---- delete expire: " + delete);
        } catch (Exception e) {
            LogManager.e("PublicService", "PublicInfoDataRecordRepository deleteExpireRecords ----  exception: " + e);
        }
    }

    public List<JSONObject> getRetryRecords() {
        // The TYPE_RE_REQUEST_LIMIT value, default 10, is appended as a LIMIT clause, so each call
        // returns at most that many rows whose request_count is below 1.
        long retryLimit = OnlineConfigUtils.getLongValue("TYPE_RE_REQUEST_LIMIT", 10L);
        String limitSql = "request_count < ?" + " LIMIT " + retryLimit;
        return PublicInfoDataRecordDao.getInstance().query(limitSql, String.valueOf(1));
    }
}
