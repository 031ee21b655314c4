/*
 * Uploads public-account feedback records in batches, then deletes each uploaded row. It drains
 * the feedback table first and the action feedback table second. Only records dated before today
 * are sent, oldest first, up to PUBLIC_INFO_FK_REQ_LIMIT per batch. A successful, fully deleted
 * batch schedules the next run immediately, and a failed batch waits PUBLIC_INFO_FK_RETRY_CYCLE.
 * When both tables are empty, the run time is saved and the next run waits PUBLIC_INFO_FK_CYCLE
 * (default 25 hours). The static handler is shared by all calls to schedule and is replaced by
 * each new instance.
 */
package cn.com.xy.sms.sdk.publicservice.refer;

import android.os.Handler;

import cn.com.xy.sms.sdk.log.LogManager;

import cn.com.xy.sms.sdk.publicservice.command.PDataManager;

import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.dao.PublicInfoActionFkDao;
import com.xy.bizport.db.dao.PublicInfoFkDao;
import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.ServerAPI;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 公众号反馈
 */
public class PublicInfoFkTask extends SilenceRunnable {
    private static Handler handler;

    public PublicInfoFkTask() {
        super(true);
        handler = new Handler(Schedulers.dispatcher());
        schedule(this, getNextDelay());
    }

    /**
     * type 1 查找公众号反馈表，2 查找公众号行为反馈表
     */
    private List<JSONObject> loadPendingRecords(int type) {
        // Today's date as yyyyMMdd is the upper bound, so records from today are held back until a
        // later day.
        String today = CommonUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        int limit = (int) getRequestLimit();
        String sql = null;
        if (type == 1) {
            sql = "SELECT * FROM " + PublicInfoFkDao.getInstance().getTableName() + " WHERE dt < ? ORDER BY dt ASC LIMIT " + limit;
        } else if (type == 2) {
            sql = "SELECT * FROM " + PublicInfoActionFkDao.getInstance().getTableName() + " WHERE dt < ? ORDER BY dt ASC LIMIT " + limit;
        }
        return PublicServiceDBManager.getInstance().rawQuery(sql, new String[]{today});
    }

    /**
     * 复制记录并去掉 id 和 created_at 字段
     */
    private List<JSONObject> sanitizeRecords(List<JSONObject> records, int type) {
        // The uploaded records are copies without id and created_at, while the caller keeps the
        // originals, whose ids deleteSuccessRecords needs to delete the rows. On a null or empty
        // list, or a parse error, the input list itself is returned.
        try {
            if (records != null && records.size() > 0) {
                List<JSONObject> formated = new ArrayList<>();
                for (int i = 0; i < records.size(); i++) {
                    JSONObject json = new JSONObject(records.get(i).toString());
                    if (type == 1) {
                        json.remove("id");
                    } else if (type == 2) {
                        json.remove("id");
                    }
                    json.remove("created_at");
                    formated.add(json);
                }
                records = formated;
            }
        } catch (Throwable e) {
            LogManager.d("DataManagement", "dataFAT error:" + e);
        }
        return records;
    }

    private void uploadRecords(final int type, final List<JSONObject> records) {
        ServerAPI.queryPubInfoBatch(sanitizeRecords(records, type), new Consumer<HttpResponse>() {
            @Override
            public void accept(HttpResponse response) {
                boolean hasClean = false;
                long delay = OnlineConfigUtils.getLongValue("PUBLIC_INFO_FK_RETRY_CYCLE", 60 * 60 * 1000);
                if (response.isSuccess()) {
                    // The immediate rerun happens only when every row was deleted. A successful
                    // upload where any delete failed waits the retry delay, just like a failure.
                    hasClean = deleteSuccessRecords(type, records);
                }
                if (hasClean) {
                    delay = 0;
                }
                schedule(PublicInfoFkTask.this, delay);
            }
        });
    }

    public static void saveExecTime(long value) {
        LocalConfigUtils.putValueSimple("PUBLIC_INFO_FK_EXE_AT", String.valueOf(value));
    }

    /**
     * 获取距离下次执行的时间差
     */
    public static long getNextDelay() {
        long lastExeDelay = LocalConfigUtils.getLongValue("PUBLIC_INFO_FK_EXE_AT", 0);
        long publidInfoCycle = OnlineConfigUtils.getLongValue("PUBLIC_INFO_FK_CYCLE", 25 * 60 * 60 * 1000);
        // Example: with the last run at T, a 25 h cycle and now at T+24 h, the delay is 1 h. A
        // never-saved time of 0 clamps to 0.
        long nextDelay = lastExeDelay + publidInfoCycle - System.currentTimeMillis();
        return Math.max(0, nextDelay);
    }

    private static void schedule(SilenceRunnable runnable, long delay) {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * 删除已经发送成功的数据
     */
    private boolean deleteSuccessRecords(final int type, final List<JSONObject> records) {
        // Deletes row by row and stops at the first id that deletes nothing. An exception also
        // ends the loop, returning the last result. An empty list returns false.
        int count = -1;
        String value = null;
        boolean result = false;
        try {
            for (int i = 0; i < records.size(); i++) {
                String where = "";
                if (type == 1) {
                    value = records.get(i).optString("id");
                    where = "id = ?";
                    count = PublicInfoFkDao.getInstance().delete(where, value);
                } else if (type == 2) {
                    value = records.get(i).optString("id");
                    where = "id = ?";
                    count = PublicInfoActionFkDao.getInstance().delete(where, value);
                }
                if (count > 0) {
                    result = true;
                } else {
                    result = false;
                }
                LogManager.d("DataManagement", "delete fk Data:" + value + " ** result:" + result);
                if (!result) {
                    return result;
                }
            }
        } catch (Exception e) {
            LogManager.e("PublicInfoFk", "delReqSuccessData exception: " + e);
        }
        return result;
    }

    public static long getRequestLimit() {
        return LocalConfigUtils.getLongValue("PUBLIC_INFO_FK_REQ_LIMIT", 30);
    }

    /**
     * 上传未发送完的剩余的数据
     */
    private void uploadPending() {
        // Holds the PDataManager instance's lock while choosing and sending the batch, which
        // excludes other code that synchronizes on that instance.
        synchronized (PDataManager.getInstance()) {
            int type = 1;
            List<JSONObject> records = loadPendingRecords(1);
            if (records == null || records.isEmpty()) {
                type = 2;
                records = loadPendingRecords(2);
            }
            if (records != null && records.size() > 0) {
                uploadRecords(type, records);
            } else {
                // Both tables are drained, so the cycle restarts from now.
                saveExecTime(System.currentTimeMillis());
                schedule(this, getNextDelay());
            }
        }
    }

    private boolean isSwitchOn() {
        return OnlineConfigUtils.getBooleanValue("PUBLIC_INFO_FK_EXE_SWITCH", false);
    }

    @Override
    public void execute() {
        // With the switch off (its default), the task keeps polling at the retry cycle (default
        // one hour), so turning the switch on takes effect without a restart.
        if (!isSwitchOn()) {
            schedule(this, OnlineConfigUtils.getLongValue("PUBLIC_INFO_FK_RETRY_CYCLE", 60 * 60 * 1000));
            return;
        }
        uploadPending();
    }

    @Override
    protected void onAvailabilityChanged(boolean flag) {
        // Recomputes the cycle delay when availability returns with an enhanced network, replacing
        // whatever post is pending, including a short retry.
        if (flag && SdkCompatUtils.isNetEnhanced()) {
            schedule(this, getNextDelay());
        }
    }
}
