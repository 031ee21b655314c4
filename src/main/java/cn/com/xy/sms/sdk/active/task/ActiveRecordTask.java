/*
 * Records at most one activity row per day in the local table and uploads pending rows to the log
 * server in batches of up to ten. The singleton's constructor posts the first run on a handler
 * over Schedulers.dispatcher() when enabled, and each execute reposts itself: after the cycle on
 * success, or after the retry cycle if an exception is thrown. The times of the last inserted row
 * and of the last execution persist as system params, so delays carry over between process starts.
 * A successful upload response deletes the sent rows by id and may chain the next batch.
 */
package cn.com.xy.sms.sdk.active.task;

import android.os.Handler;
import android.text.TextUtils;

import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.active.db.ActiveRecordManager;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.util.DateUtils;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActiveRecordTask extends SilenceRunnable {
    /**
     * Time of the last execute, which getNextDelay measures the cycle from.
     */
    private static final String executeTaskTimeKey = "ACTIVE_RECORD_EXECUTE_TASK_TIME";
    /**
     * Time of the last successfully inserted row, compared by calendar day to decide whether to
     * insert again.
     */
    private static final String lastRunTimeKey = "ACTIVE_RECORD_TIME";
    private static final String cycleKey = "ACTIVE_RECORD_CYCLE";
    private static final String retryCycleKey = "ACTIVE_RECORD_RETRY_CYCLE";
    private static final String recordKey = "ACTIVE_RECORD";
    /**
     * Six hours, 21,600,000 ms, used when no online cycle is configured.
     */
    private static final long defaultCycle = 6 * 60 * 60 * 1000;
    /**
     * Two hours, 7,200,000 ms, the fallback delay after a failed run.
     */
    private static final long defaultRetryCycle = 2 * 60 * 60 * 1000;
    /**
     * Package-visible so the config listener can remove and repost this runnable.
     */
    Handler handler;

    static final class InstanceHolder {
        private static final ActiveRecordTask INSTANCE = new ActiveRecordTask();

        private InstanceHolder() {

        }
    }

    private ActiveRecordTask() {
        handler = new Handler(Schedulers.dispatcher());
        boolean enabled = isActiveRecordEnabled();
        if (enabled) {
            schedule();
        }

        // isAidlClient defaults to true when the param is unset, so the listener is normally
        // registered even when the initial schedule was skipped.
        if (isAidlClient()) {
            OnlineConfigManager.registerProcessor(new ActiveRecordConfigListener(this));
        }
    }

    public static ActiveRecordTask getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void execute() {
        try {
            long now = System.currentTimeMillis();
            // 是否加入探测数据
            boolean insert = false;
            long lastRunTime =
                    SysParamEntityManager.getLongParam(lastRunTimeKey, 0, Constant.getContext());
            // A stored time equal to or later than now, for example after the clock moved back,
            // keeps insert false.
            if (lastRunTime < now) {
                insert = isNewDaySince(now);
            }

            if (insert) {
                JSONObject object = new JSONObject();
                object.put("cls_name", "05");
                object.put("method_name", "ITEM_BASE_ACTIVE_RECORD");
                object.put("read_type", "Statistics");
                object.put("dt", now);
                // The day's timestamp is saved only when the insert reports a positive result, so
                // a failed insert is tried again on the next run.
                if (ActiveRecordManager.getInstance().insertOrUpdate(object) > 0) {
                    setLastRunTime(now);
                }
            }

            // Upload runs on every execute, even without a new row, so rows left by earlier failed
            // uploads are retried.
            upload();
            // Saving now before getNextDelay makes the next delay almost a full cycle, for example
            // 6 h minus the few ms elapsed since.
            setExecuteTaskTime(now);
            scheduleTask(this, getNextDelay());
        } catch (Exception e) {
            new StringBuilder("ActiveRecordTask run error:").append(e.getMessage());
            // The retry cycle is used because setExecuteTaskTime was skipped and getNextDelay
            // could return 0.
            scheduleTask(this, getRetryCycle());
        }
    }

    private static void setLastRunTime(long now) {
        SysParamEntityManager.setParam(lastRunTimeKey, String.valueOf(now));
    }

    private static void setExecuteTaskTime(long now) {
        SysParamEntityManager.setParam(executeTaskTimeKey, String.valueOf(now));
    }

    final void schedule() {
        // With a 6 h cycle and a last execution 4 h ago the post waits 2 h; a stored time of 0
        // makes the difference negative, so the delay clamps to 0 and the task runs at once.
        handler.postDelayed(this, getNextDelay());
    }

    private void scheduleTask(SilenceRunnable task, long delay) {
        // resetCount and saveRunDataKeyValid("") are called only for a positive delay; a zero
        // delay posts without them.
        if (delay > 0) {
            task.resetCount();
            task.saveRunDataKeyValid("");
        }
        handler.postDelayed(task, delay);
    }

    private void cancel() {
        handler.removeCallbacks(this);
    }

    private boolean isNewDaySince(long timeStamp) {
        long lastRunTime = getLastRunTime();
        if (lastRunTime < timeStamp) {
            // The decision rests on DateUtils.compareDateString applied to the two yyyy-MM-dd day
            // strings, so times within the same day compare equal regardless of hour.
            return DateUtils.compareDateString(DateUtils.getTimeString("yyyy-MM-dd",
                    timeStamp), DateUtils.getTimeString("yyyy-MM-dd", lastRunTime),
                    "yyyy-MM-dd");
        }
        return false;
    }

    final void upload() {
        // The "10" limit caps each batch at ten rows; a null or empty result ends the upload
        // chain.
        List<JSONObject> records =
                ActiveRecordManager.getInstance().query(null, null, null, null, null, "10");
        if (records == null || records.size() == 0) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < records.size(); i++) {
            jsonArray.put(records.get(i));
        }
        NetUtil.requestNewTokenIfNeed(null);
        // The callback receives the same array that is sent, so exactly these rows can be deleted
        // by id when the server confirms.
        XyCallBack revokeCallBack = new ActiveRecordUploadCallback(this, jsonArray);
        NetUtil.executeNewServiceHttpRequest("logserver", jsonArray.toString(), revokeCallBack,
                false, false, true, null);
    }

    private boolean isActiveRecordEnabled() {
        return isAidlClient() && isActiveRecordConfigEnabled();
    }

    private static boolean isActiveRecordConfigEnabled() {
        String onlineConfigValue =
                OnlineConfigManager.getString(ActiveRecordTask.recordKey, "");
        // The online value takes precedence; only when it is empty does the SDK action config
        // supply the value, and a null from it yields false.
        String enabled =
                TextUtils.isEmpty(onlineConfigValue)
                        ? DuoquUtils.getSdkDoAction().getConfig(1905311138, null)
                        : onlineConfigValue;
        return Boolean.valueOf(enabled);
    }

    private static boolean isAidlClient() {
        return SysParamEntityManager.getBooleanParam(Constant.getContext(), "isAidlClient", true);
    }

    private long getNextDelay() {
        // Example: with a 6 h cycle and the last execution 7 h ago, 6 h minus 7 h is negative and
        // the delay clamps to 0.
        return Math.max(0, getCycle() - (System.currentTimeMillis() - getLastExecuteTime()));
    }

    private static long getLastExecuteTime() {
        return SysParamEntityManager.getLongParam(executeTaskTimeKey, 0, Constant.getContext());
    }

    private static long getLastRunTime() {
        return SysParamEntityManager.getLongParam(lastRunTimeKey, 0, Constant.getContext());
    }

    private static long getCycle() {
        // An online value overrides the 6 h default.
        return OnlineConfigManager.getLong(cycleKey, defaultCycle);
    }

    private static long getRetryCycle() {
        return OnlineConfigManager.getLong(retryCycleKey, defaultRetryCycle);
    }

    /**
     * Rows are deleted only when response[0] is "0", response[1] is non-empty and parses as JSON
     * whose result is "0"; a null or short response, any other code or a parse exception leaves
     * them for a later run.
     */
    final void handleUploadResponse(JSONArray puloads, Object[] response) {
        try {
            if (response != null) {
                if (response.length <= 0) {
                    return;
                }
                String stateCode = response[0].toString();
                if (!stateCode.equals("0")) {
                    return;
                }

                if (response.length < 2) {
                    return;
                }

                String responseStr = response[1].toString();
                if (StringUtils.isNull(responseStr)) {
                    return;
                }
                String result = new JSONObject(responseStr).optString("result");
                if (result.equals("0")) {
                    boolean deleted = true;
                    // deleted stays true only while every delete removes at least one row; after
                    // one fails the remaining rows are still deleted, but no further batch is
                    // uploaded.
                    for (int i = 0; i < puloads.length(); i++) {
                        JSONObject upload = puloads.optJSONObject(i);
                        int id = upload.optInt("id");
                        long delRows = ActiveRecordManager.getInstance().deleteById(String.valueOf(id));
                        if (deleted) {
                            deleted = (delRows > 0) ? true : false;
                        }
                    }
                    if (deleted) {
                        // Calling upload again drains the table ten rows at a time through
                        // repeated response handling until a query returns nothing.
                        upload();
                    }
                    return;
                }
                return;
            }
        } catch (Exception e) {
        }
    }
}
