/*
 * Runs IccidLocationUtil.locateIccidInfo for one IccidInfo with the app context and a false flag,
 * discarding any Throwable so no failure escapes run().
 */
package cn.com.xy.sms.sdk.iccid;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.IccidInfo;

final class IccidInfoLocateTask implements Runnable {
    private IccidInfo info;

    IccidInfoLocateTask(IccidInfo info) {
        this.info = info;
    }

    public final void run() {
        try {
            IccidLocationUtil.locateIccidInfo(Constant.getContext(), this.info, false);
        } catch (Throwable th) {
            th.getMessage();
        }
    }
}
