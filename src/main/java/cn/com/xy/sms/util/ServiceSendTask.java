/*
 * Captures a service-send request so it can run on an executor thread. The constructor stores
 * context, message id, type, timeout and params. When run, the task hands the phone number,
 * content, params and callback to ServiceCallbackManager.sendService, and the outcome reaches the
 * caller only through that callback.
 */
package cn.com.xy.sms.util;

import android.content.Context;

import cn.com.xy.sms.sdk.service.callback.ServiceCallbackManager;

import java.util.HashMap;

final class ServiceSendTask implements Runnable {
    private Context context;
    private String msgId;
    private String phoneNumber;
    private String msgType;
    private String msgContent;
    private long timeout;
    private HashMap params;
    private SdkCallBack callBack;

    ServiceSendTask(Context context, String msgId, String phoneNumber, String msgType, String msgContent, long timeout, HashMap params, SdkCallBack callBack) {
        this.context = context;
        this.msgId = msgId;
        this.phoneNumber = phoneNumber;
        this.msgType = msgType;
        this.msgContent = msgContent;
        this.timeout = timeout;
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        ServiceCallbackManager.sendService(this.phoneNumber, this.msgContent, this.params, this.callBack);
    }
}
