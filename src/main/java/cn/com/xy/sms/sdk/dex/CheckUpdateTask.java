/*
 * A background task that records a file as downloaded once its modification time is more than
 * DexUtil.checkUpdateInterval old, writing the path and current time into
 * Constant.checkUpdateFileMap and passing the date to VersionInfoManager. It then starts the
 * online update thread if the shared DexUtil.lastCheckUpdateTime is at least one interval old. Any
 * exception is handed to DexUtil.saveExceptionLog.
 */
package cn.com.xy.sms.sdk.dex;

import android.os.Process;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.VersionInfoManager;
import cn.com.xy.sms.sdk.util.OnlineUpdater;

/**
 * 检查更新任务
 *
 */
final class CheckUpdateTask implements Runnable {
    private long modifyTime;
    private String filePath;
    private String modifyDate;

    CheckUpdateTask(long modifyTime, String filePath, String modifyDate) {
        this.modifyTime = modifyTime;
        this.filePath = filePath;
        this.modifyDate = modifyDate;
    }

    @Override
    public final void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            if (System.currentTimeMillis() > modifyTime + DexUtil.checkUpdateInterval) {
                Constant.checkUpdateFileMap.put(filePath, System.currentTimeMillis());
                VersionInfoManager.recordDownloadedFile(filePath, modifyDate);
            }

            if (System.currentTimeMillis() >= DexUtil.lastCheckUpdateTime + DexUtil.checkUpdateInterval) {
                // The stamp is set before the thread starts, so other tasks that run within the
                // same interval skip the update.
                DexUtil.lastCheckUpdateTime = System.currentTimeMillis();
                OnlineUpdater.startUpdateThread();
            }
        } catch (Exception e) {
            DexUtil.saveExceptionLog(e);
        }
    }
}
