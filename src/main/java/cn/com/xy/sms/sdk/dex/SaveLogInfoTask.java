/*
 * Sends one log entry to LogService.saveLog, using the args that DexUtil.handleLogInfoArgs builds
 * from the map info, array JSON, execution time and log args. It finds the method the same way as
 * the other log tasks, by direct reflection or through InvokerCache depending on
 * CALL_DEX_IN_CACHE. Unlike the in/out tasks, it reports the outcome back to DexUtil:
 * initEnableLogTime on success, and onLogServiceUnavailable when the class or the saveLog method
 * is missing.
 */
package cn.com.xy.sms.sdk.dex;

import android.os.Process;

import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;
import cn.com.xy.sms.sdk.scheduler.SafeRunnable;
import cn.com.xy.sms.sdk.util.reflect.InvokerCache;

import java.lang.reflect.Method;

/**
 * 通过LogService保存log
 *
 */
final class SaveLogInfoTask extends SafeRunnable {
    private String module;
    private String action;
    private String tag;
    private String mapInfo;
    private String arrayJson;
    private long executeTime;
    private Object[] logArgs;

    SaveLogInfoTask(Runnable runnable, String module, String action, String tag, String mapInfo, String arrayJson,
            long executeTime, Object[] args) {
        // The runnable argument is dropped, and null goes to SafeRunnable.
        super(null);
        this.module = module;
        this.action = action;
        this.tag = tag;
        this.mapInfo = mapInfo;
        this.arrayJson = arrayJson;
        this.executeTime = executeTime;
        this.logArgs = args;
    }

    @Override
    public final void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            Class<?> cs = DexUtil.loadClassWithName("cn.com.xy.sms.sdk.Iservice.LogService");
            if (cs != null) {
                if (!OnlineConfigManager.getBoolean("CALL_DEX_IN_CACHE", false)) {
                    Method m = cs.getMethod("saveLog", String.class, String.class, String.class, Object[].class);
                    // handleLogInfoArgs runs here on the worker thread, not when the task is
                    // built.
                    m.invoke(cs, module, action, tag,
                            DexUtil.handleLogInfoArgs(mapInfo, arrayJson, executeTime, logArgs));
                } else {
                    InvokerCache.invokeStatic(cs, "saveLog", new Class<?>[] { String.class, String.class, String.class, Object[].class },
                            new Object[] { module, action, tag, DexUtil.handleLogInfoArgs(mapInfo, arrayJson, executeTime, logArgs) });
                }
                // Reached only after the call returns without throwing.
                DexUtil.initEnableLogTime();
            } else {
                DexUtil.onLogServiceUnavailable();
            }
        } catch (Throwable e) {
            // Only a missing method marks the service as unavailable. An exception thrown inside
            // saveLog reaches here wrapped in InvocationTargetException and is not treated that
            // way.
            if (e instanceof NoSuchMethodException) {
                DexUtil.onLogServiceUnavailable();
            }

            // The message is built and dropped, so nothing records it.
            new StringBuilder("DexUtil saveLogInfo run error:").append(e);
        }
    }
}
