/*
 * Runnable that asks ReportCache to build the custom-event JSON for one event type, then hands it
 * to the CusUploadCallback along with isCustom and eventType.
 */
package com.valrerex.analitics.report;

import android.content.Context;

import com.valrerex.analitics.core.cache.CusUploadCallback;

/**
 * 自定义事件数据组包上报，在子线程中处理
 */
final class UploadRunnable implements Runnable {
    final ReportCache manager;
    final Context context;
    final boolean useFork;
    final String eventType;
    final CusUploadCallback callback;
    final boolean isCustom;

    UploadRunnable(ReportCache manager, Context context,boolean useFork,
                   String eventType, CusUploadCallback callback, boolean isCustom) {
        this.manager = manager;
        this.context = context;
        this.useFork = useFork;
        this.eventType = eventType;
        this.callback = callback;
        this.isCustom = isCustom;
    }
    @Override
    public final void run() {
        String customEventJson = manager.buildCustomEventJson(context,useFork,eventType);
        // Only an empty string skips the callback; any other result, null included, is passed to
        // upload.
        if (!"".equals(customEventJson)) {
            //生成最终的数据包，并进行上报
            callback.upload(customEventJson, isCustom,eventType);
        }else {
            Logger.log(eventType+"无自定义事件上报数据！");
        }
    }
}
