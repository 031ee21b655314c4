/*
 * Looks up center-number location info by a seven-digit prefix of the phone number. If nothing is
 * found, it starts one network ICCID query per prefix, using the ICCID of the given SIM slot.
 */
package cn.com.xy.sms.sdk.iccid;

import cn.com.xy.sms.sdk.db.entity.AreaCodeInfo;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.StringUtils;

final class CenterNumLocationTask implements Runnable {
    private int simIndex;
    private String phoneNumber;
    CenterNumLocationTask(int simIndex,String phoneNumber){
        this.simIndex=simIndex;
        this.phoneNumber=phoneNumber;
    }
    public final void run() {
        String iccid = DuoquUtils.getSdkDoAction().getIccidBySimIndex(this.simIndex);
        String subString = StringUtils.getPhoneNumberNo86(this.phoneNumber);
        // Shorter numbers are used whole as the prefix; for example "13812345678" becomes
        // "1381234".
        if (subString.length() >= 7) {
            subString = subString.substring(0, 7);
        }
        AreaCodeInfo centerNumLocationInfo = IccidLocationUtil.getCenterNumLocationInfo(subString);
        StringBuilder stringBuilder = new StringBuilder("CenterNumLocationInfo info: ");
        stringBuilder.append(centerNumLocationInfo);
        // The prefix is recorded before querying, so a later task with the same prefix skips the
        // network query.
        if (centerNumLocationInfo == null && !IccidLocationUtil.queriedCenterNumPrefixes.contains(subString)) {
            IccidLocationUtil.queriedCenterNumPrefixes.add(subString);
            // The full phone number is sent, not the seven-digit prefix.
            IccidLocationUtil.queryIccid(this.phoneNumber, iccid, "", true, true);
        }
    }
}
