/*
 * Handler that calls DeviceInfoManager.flushTempRecords for every message it receives, on the
 * thread whose Looper it was created with.
 */
package com.valrerex.analitics.report;

import android.os.Handler;
import android.os.Message;

/**
 * 使用Handler来处理任务的执行顺序
 */
final class CleanHandler extends Handler {
    final DeviceInfoManager manager;

    CleanHandler(DeviceInfoManager manager){
        super();
        this.manager = manager;
    }
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        manager.flushTempRecords();
    }
}
