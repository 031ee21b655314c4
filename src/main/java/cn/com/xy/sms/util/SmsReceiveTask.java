/*
 * Handles one newly received SMS. When the AIDL action is supported, it sends the message fields
 * plus an "extend" map with the SIM's iccid and imsi through callAction "ON_NEW_MSG_FEATURE_AIDL".
 * Then, for senders that StringUtils.isPhoneNumber rejects, it saves card location and signature
 * info.
 */
package cn.com.xy.sms.util;

import android.text.TextUtils;

import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameManager;
import cn.com.xy.sms.sdk.service.pubInfo.NumAreaCodeService;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.util.HashMap;
import java.util.Map;

final class SmsReceiveTask extends SilenceRunnable
{

    private String phoneNum;
    private String cardNum;
    private int simIndex;
    private String smsContent;
    private long receiveTime;
    private Map extend;

    SmsReceiveTask(String s, String s1, int i, String s2, long l, Map map)
    {
        phoneNum = s;
        cardNum = s1;
        simIndex = i;
        smsContent = s2;
        receiveTime = l;
        extend = map;
    }

    @Override
    public final void execute()
    {
        if(DuoquUtils.getAidlAction().supportAidlAction())
        {
            HashMap hashmap = new HashMap();
            hashmap.put("phoneNum", phoneNum);
            hashmap.put("cnum", cardNum);
            hashmap.put("simIndex", Integer.valueOf(simIndex));
            hashmap.put("smsContent", smsContent);
            hashmap.put("smsReceiveTime", Long.valueOf(receiveTime));
            Map map;
            // A map passed by the caller is changed in place, so its iccid and imsi entries also
            // reach the two save calls below. When the caller passes null, a new map is used only
            // for the AIDL call, and the save calls still get null.
            if(extend == null)
                map = new HashMap();
            else
                map = extend;
            // iccid is null when no SdkDoAction is available.
            String s = DuoquUtils.getSdkDoAction() == null ? null : DuoquUtils.getSdkDoAction().getIccidBySimIndex(simIndex);
            map.put("iccid", s);
            // imsi is derived from the iccid with XyUtil.getMid, and is null when the iccid is
            // null or empty.
            map.put("imsi", !TextUtils.isEmpty(s) ? XyUtil.getMid(s) : null);
            hashmap.put("extend", map);
            DuoquUtils.getAidlAction().callAction("ON_NEW_MSG_FEATURE_AIDL", hashmap);
        }
        // Location and signature info is stored only for senders that are not ordinary phone
        // numbers.
        if(!StringUtils.isPhoneNumber(phoneNum))
        {
            NumAreaCodeService.getInstance().saveCardLocationInfo(phoneNum, simIndex, cardNum, receiveTime, extend);
            NumNameManager.saveSignInfo(phoneNum, smsContent, cardNum, receiveTime, extend);
        }
    }
}
