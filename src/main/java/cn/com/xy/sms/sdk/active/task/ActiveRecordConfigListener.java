/*
 * Reacts to online config changes for the active-record switch by rescheduling or cancelling the
 * shared task's runnable on that task's handler.
 */
package cn.com.xy.sms.sdk.active.task;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;
import cn.com.xy.sms.sdk.functions.Action1;

final class ActiveRecordConfigListener implements Action1 {

    private ActiveRecordTask task;

    ActiveRecordConfigListener(ActiveRecordTask task) {
        this.task = task;
    }

    @Override
    public final void call(Object arg) {
        // The argument is cast to String, so a non-String argument throws ClassCastException here.
        final String key = (String) arg;
        if ("ACTIVE_RECORD".equals(key)) {
            String onlineConfigValue =
                    OnlineConfigManager.getString("ACTIVE_RECORD", "");
            // An empty value leaves the current schedule untouched rather than disabling the task.
            if (!TextUtils.isEmpty(onlineConfigValue)) {
                // Boolean.valueOf is true only for "true" ignoring case, so any other text, such
                // as "1", disables recording.
                Boolean enabled = Boolean.valueOf(onlineConfigValue);
                if (enabled) {
                    // Removing the pending post first ensures that rescheduling never leaves two
                    // copies of the task queued.
                    task.handler.removeCallbacks(task);
                    task.schedule();
                } else {
                    task.handler.removeCallbacks(task);
                }
            }
        }
    }

    private void handleConfig(String config) {
        if ("ACTIVE_RECORD".equals(config)) {
            String onlineConfigValue =
                    OnlineConfigManager.getString("ACTIVE_RECORD", "");
            if (!TextUtils.isEmpty(onlineConfigValue)) {
                Boolean enabled = Boolean.valueOf(onlineConfigValue);
                if (enabled) {
                    task.handler.removeCallbacks(task);
                    task.schedule();
                } else {
                    task.handler.removeCallbacks(task);
                }
            }
        }
    }
}
