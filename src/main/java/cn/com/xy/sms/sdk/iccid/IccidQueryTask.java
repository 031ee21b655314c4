/*
 * Second stage of IccidQueryDispatchTask: reads its phone number, ICCID and SIM index and passes
 * them to IccidLocationUtil.queryAreaCodeFromNet.
 */
package cn.com.xy.sms.sdk.iccid;

import cn.com.xy.sms.base.scheduler.SilenceRunnable;

final class IccidQueryTask extends SilenceRunnable{
    private IccidQueryDispatchTask dispatchTask;

    IccidQueryTask(IccidQueryDispatchTask dispatchTask){
        this.dispatchTask=dispatchTask;
    }
    @Override
    public final void execute() {
        IccidLocationUtil.queryAreaCodeFromNet(dispatchTask.phoneNumber,dispatchTask.iccid,dispatchTask.simIndex);
    }

}
