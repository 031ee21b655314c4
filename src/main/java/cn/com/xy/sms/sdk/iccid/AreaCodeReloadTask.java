/*
 * When IccidLocationUtil.access$4200() returns true, reloads the ICCID area code and records the
 * current time under AREA_CODE_RELOAD_TIME.
 */
package cn.com.xy.sms.sdk.iccid;

import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;

final class AreaCodeReloadTask extends SilenceRunnable{
    private IccidCycleEvent cycleEvent;
    AreaCodeReloadTask(IccidCycleEvent cycleEvent){
        this.cycleEvent=cycleEvent;
    }
    @Override
    public final void execute() {
        if(IccidLocationUtil.access$4200()){
            IccidLocationUtil.changeIccidAreaCode(true);
            // Written only after a reload, so it marks when the last reload ran.
            SysParamEntityManager.setParam("AREA_CODE_RELOAD_TIME",  String.valueOf(System.currentTimeMillis()));
        }
    }
}
