/*
 * Answers switch type 2 with "true" and leaves every other switch to the default service.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo.huawei;

import cn.com.xy.sms.sdk.datamanagement.publicinfo.DefaultPublicService;

import org.json.JSONObject;

public class HuaweiPublicService extends DefaultPublicService {

    @Override
    public String getSwitchValue(long type, JSONObject commondata) {
        if (2L == type) {
            return "true";
        }
        return super.getSwitchValue(type, commondata);
    }
}
