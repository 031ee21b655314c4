/*
 * Sends an enterprise information lookup for one email address to the entInfo service on a pool
 * thread, passing the reply to the given callback. The service header config named by
 * StaticDataService.headerConfigName is used alone or merged over the caller's map.
 */
package cn.com.xy.sms.sdk.service.staticdata;

import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

import org.json.JSONObject;

final class EnterpriseInfoRequestTask implements Runnable {
    private Map headers;
    private String emailAddress;
    private SdkCallBack callBack;

    EnterpriseInfoRequestTask(Map headers, String emailAddress, SdkCallBack callBack) {
        this.headers = headers;
        this.emailAddress = emailAddress;
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        try {
            Map<String, String> headers = this.headers;
            if (headers == null) {
                headers = NetUtil.getServiceHeaderConfig(StaticDataService.headerConfigName);
            } else {
                // putAll writes into the caller's map, so configured values replace caller entries
                // with the same names.
                headers.putAll(NetUtil.getServiceHeaderConfig(StaticDataService.headerConfigName));
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("emailAddress", this.emailAddress);
            NetUtil.executeServiceHttpRequest("entInfo", jsonObject.toString(), headers, false, false, true, this.callBack);
        } catch (Throwable e) {
            // Any failure while building or sending reports -10 with the exception message.
            XyUtil.doXycallBackResult(this.callBack, -10, "error:" + e.getMessage());
        }
    }
}
