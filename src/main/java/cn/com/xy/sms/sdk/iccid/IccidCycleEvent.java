/*
 * On each network cycle event, queues an AreaCodeReloadTask on the update executor so the reload
 * runs there.
 */
package cn.com.xy.sms.sdk.iccid;

import cn.com.xy.sms.sdk.service.cycleservice.CycleEvent;
import cn.com.xy.sms.sdk.threads.ThreadPools;

final class IccidCycleEvent extends CycleEvent{
    @Override
    public final void onCycleEventNet() {
        ThreadPools.getIUpdateExecutor().execute(new AreaCodeReloadTask(this));
    }
}
