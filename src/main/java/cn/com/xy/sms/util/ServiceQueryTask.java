/*
 * Captures a service query for one phone number and message content so it can run on an executor
 * thread. When run, it forwards the number, content, params and callback unchanged to
 * ServiceCallbackManager.queryService, which answers through the callback.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.service.callback.ServiceCallbackManager;

import java.util.HashMap;

final class ServiceQueryTask implements Runnable {
    private String phoneNumber;
    private String msgContent;
    private HashMap params;
    private SdkCallBack callBack;

    ServiceQueryTask(String phoneNumber, String msgContent, HashMap params, SdkCallBack callBack) {
        this.phoneNumber = phoneNumber;
        this.msgContent = msgContent;
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        ServiceCallbackManager.queryService(this.phoneNumber, this.msgContent, this.params, this.callBack);
    }
}
