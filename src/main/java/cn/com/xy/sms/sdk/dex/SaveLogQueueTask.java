/*
 * Passes a batch of queued log strings to LogService.saveLogByQueue in a single call, found
 * through DexUtil.loadClassWithName and invoked by plain reflection or by InvokerCache depending
 * on CALL_DEX_IN_CACHE. A successful call resets the log time through DexUtil.initEnableLogTime.
 * If the class is absent or a NoSuchMethodException is raised, DexUtil.onLogServiceUnavailable is
 * called.
 */
package cn.com.xy.sms.sdk.dex;

import android.os.Process;

import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;
import cn.com.xy.sms.sdk.scheduler.SafeRunnable;
import cn.com.xy.sms.sdk.util.reflect.InvokerCache;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 通过LogService批量保存队列中的log
 *
 */
final class SaveLogQueueTask extends SafeRunnable {
    private List<String> queueLogList;

    SaveLogQueueTask(Runnable runnable, List<String> queueLogList) {
        super(null);
        // Only the list reference is stored, so the task sees the list's contents as they stand
        // when it runs.
        this.queueLogList = queueLogList;
    }

    @Override
    public final void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            Class<?> cs = DexUtil.loadClassWithName("cn.com.xy.sms.sdk.Iservice.LogService");
            if (cs != null) {
                if (!OnlineConfigManager.getBoolean("CALL_DEX_IN_CACHE", false)) {
                    // getMethod matches parameter types exactly, so the lookup finds
                    // saveLogByQueue only if it is declared with a List parameter.
                    Method m = cs.getMethod("saveLogByQueue", List.class);

                    m.invoke(cs, queueLogList);
                } else {
                    InvokerCache.invokeStatic(cs, "saveLogByQueue", new Class<?>[] { List.class }, new Object[] { queueLogList });
                }
                DexUtil.initEnableLogTime();
            } else {
                DexUtil.onLogServiceUnavailable();
            }
        } catch (Throwable e) {
            if (e instanceof NoSuchMethodException) {
                DexUtil.onLogServiceUnavailable();
            }

            // The text is built and never used, so nothing else reports the error.
            new StringBuilder("DexUtil saveLogByQueue run error:").append(e);
        }
    }
}
