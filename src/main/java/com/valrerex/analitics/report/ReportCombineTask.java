/*
 * Runnable that merges one ReportData into a ReportCache by calling its combineInto, so the merge
 * runs on whichever thread executes the task.
 */
package com.valrerex.analitics.report;

import com.valrerex.analitics.model.ReportData;

/**
 * 合并提交的数据到缓存，在子线程中处理
 */
final class ReportCombineTask implements Runnable {
    final ReportCache manager;
    final ReportData reportData;

    ReportCombineTask(ReportCache manager, ReportData reportData) {
        this.manager = manager;
        this.reportData = reportData;
    }

    @Override
    public final void run() {
        reportData.combineInto(manager);
    }
}
