/*
 * Runnable that sets the thread priority, waits two seconds, then runs the upload task of the
 * given type.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import cn.com.xy.sms.sdk.db.entity.PubInfoUploadType;
import cn.com.xy.sms.sdk.threads.ThreadPools;

final class PubInfoDelayTask implements Runnable {
    private PubInfoUploadType.TaskType taskType;
    private String key;

    PubInfoDelayTask(PubInfoUploadType.TaskType taskType, String key) {
        this.taskType = taskType;
        this.key = key;
    }

    @Override
    public final void run() {
        try {
            ThreadPools.setThreadPriority(10);
            Thread.sleep(2000L);
            PubInfoUploadType.executeTask(taskType);
        } catch (Throwable e) {
        } finally {
            // Runs in finally under the shared lock, so the key is marked not pending in
            // PubInfoService.pendingTasks even if the sleep or the task throws.
            synchronized (PubInfoSync.lock) {
                PubInfoService.pendingTasks.put(key, false);
            }

        }

    }
}
