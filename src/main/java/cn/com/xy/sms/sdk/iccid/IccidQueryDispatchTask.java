/*
 * Carries a phone number, ICCID and SIM index. When executed, it hands itself to an IccidQueryTask
 * on the update executor, which reads these fields there.
 */
package cn.com.xy.sms.sdk.iccid;

import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import cn.com.xy.sms.sdk.threads.ThreadPools;

final class IccidQueryDispatchTask extends SilenceRunnable{
    final String phoneNumber;
    final String iccid;
    final String simIndex;
    IccidQueryDispatchTask(String phoneNumber,String iccid,String simIndex){
        this.phoneNumber=phoneNumber;
        this.iccid = iccid;
        this.simIndex = simIndex;
    }
    @Override
    public final void execute() {
        ThreadPools.getIUpdateExecutor().execute(new IccidQueryTask(this));
    }

}
