/*
 * Runs NumNameManager.parseNumNameAndEcForMsg on the parameters held by a ScenePuDataStore entry,
 * reading them when run executes rather than when the task is built.
 */
package cn.com.xy.sms.sdk.service.baseparse;

import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameManager;
import cn.com.xy.sms.sdk.queue.ScenePuDataStore;

final class NumNameParseTask implements Runnable {
    private ScenePuDataStore task;

    NumNameParseTask(ScenePuDataStore task){
        this.task = task;
    }

    public final void run() {
    	NumNameManager.parseNumNameAndEcForMsg(task.getParams());
    }
}
