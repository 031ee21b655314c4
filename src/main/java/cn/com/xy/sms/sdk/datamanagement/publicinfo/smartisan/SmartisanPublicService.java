/*
 * Turns switch 201908071052 off without reading online config and defers other switches to the
 * default service; the reparse flag reads REPARSE_SUPPORT with default false, the same as the
 * default service.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo.smartisan;

import cn.com.xy.sms.sdk.datamanagement.publicinfo.DefaultPublicService;

import com.xy.bizport.util.OnlineConfigUtils;

import org.json.JSONObject;

public class SmartisanPublicService extends DefaultPublicService {
    @Override
    public String getSwitchValue(long type, JSONObject commondata) {
        if (type == 201908071052L) {
            return "false";
        }
        return super.getSwitchValue(type, commondata);
    }

    @Override
    public boolean isReparseSupported() {
        return OnlineConfigUtils.getBooleanValue("REPARSE_SUPPORT", false);
    }
}
