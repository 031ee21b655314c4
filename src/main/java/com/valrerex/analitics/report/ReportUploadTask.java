/*
 * Runnable that asks the ReportCache to build the report JSON for the given exit flag, then passes
 * a non-empty result, with the same flag, to the upload callback.
 */
package com.valrerex.analitics.report;

import android.content.Context;

import com.valrerex.analitics.core.cache.ReportUploadCallback;

/**
 * 报告数据组包上报，在子线程中处理
 */
final class ReportUploadTask implements Runnable {
    final ReportCache manager;
    final Context context;
    final boolean forceUpload;
    final ReportUploadCallback callback;
    final boolean isExit;

    ReportUploadTask(ReportCache manager, Context context, boolean forceUpload,
                     ReportUploadCallback callback, boolean isExit) {
        this.manager = manager;
        this.context = context;
        this.forceUpload = forceUpload;
        this.callback = callback;
        this.isExit = isExit;
    }

    @Override
    public final void run() {
        String reportJson = manager.buildReportJson(context, isExit);
        // An empty string from buildReportJson means there is nothing to send, so the callback is
        // skipped and only a log line is written.
        if (!"".equals(reportJson)) {
            callback.upload(reportJson, isExit);
        } else {
            Logger.log("无报告上报数据！");
        }
    }
}
