/*
 * A background task that looks up LogService through DexUtil.loadClassWithName and calls its
 * static saveLogOut with module, action, tag and the params after
 * DexUtil.handlerParamsToJSONObjectIfNeed. CALL_DEX_IN_CACHE chooses between a new getMethod
 * lookup and InvokerCache.invokeStatic. A missing class means nothing is called, and any Throwable
 * stops inside run without any other effect.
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
final class SaveLogOutTask extends SafeRunnable {
    private String module;
    private String action;
    private String tag;
    private Object[] params;

    SaveLogOutTask(Runnable runnable, String module, String action, String tag, Object[] params) {
        // The runnable parameter is ignored, and SafeRunnable gets null.
        super(null);
        this.module = module;
        this.action = action;
        this.tag = tag;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            Class<?> cs = DexUtil.loadClassWithName("cn.com.xy.sms.sdk.Iservice.LogService");
            if (cs != null) {
                // When the flag is false, which is the default, the Method is looked up again on
                // every run.
                if (!OnlineConfigManager.getBoolean("CALL_DEX_IN_CACHE", false)) {
                    Method m = cs.getMethod("saveLogOut", String.class, String.class, String.class, Object[].class);

                    m.invoke(cs, module, action, tag,
                            DexUtil.handlerParamsToJSONObjectIfNeed(params));
                } else {
                    InvokerCache.invokeStatic(cs, "saveLogOut", new Class<?>[] { String.class, String.class, String.class, Object[].class },
                            new Object[] { module, action, tag, DexUtil.handlerParamsToJSONObjectIfNeed(params) });
                }
            }
        } catch (Throwable e) {
            // The builder is discarded, so failures leave no record.
            new StringBuilder("DexUtil saveLogOut run error:").append(e);
        }
    }
}
