/*
 * Sends one airport or train-station lookup to the staticData service on a pool thread. run builds
 * a body with a single request entry and the type name, for example
 * {"reqDatas":[{"reqData":"X","city":""}],"type":"airport","allData":"0"} for type 0, and hands
 * the reply to the given callback.
 */
package cn.com.xy.sms.sdk.service.staticdata;

import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AirportTrainRequestTask  implements Runnable {
    private String reqData;
    private int type;
    private Map headers;
    private SdkCallBack callBack;

    AirportTrainRequestTask(String reqData, int type, Map headers, SdkCallBack callBack) {
        this.reqData = reqData;
        this.type = type;
        this.headers = headers;
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray reqDatas = new JSONArray();
            reqDatas.put(new JSONObject().put("reqData", this.reqData).put("city", ""));
            jsonObject.put("reqDatas", reqDatas);
            // Any type other than 0 is sent as train; StaticDataService only passes 0 or 1.
            jsonObject.put("type", this.type == 0 ? "airport" : "train");
            jsonObject.put("allData", "0");
            NetUtil.executeServiceHttpRequest("staticData", jsonObject.toString(), this.headers, false, false, true, this.callBack);
        } catch (Throwable e) {
            // A failure while building or sending reports -10 with the exception message to the
            // callback.
            XyUtil.doXycallBackResult(this.callBack, -10, "error:" + e.getMessage());
        }
    }
}
