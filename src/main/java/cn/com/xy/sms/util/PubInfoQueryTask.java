/*
 * Captures the arguments of a public-info query so it can run on an executor thread. When run, it
 * passes all six of them, timeout included, unchanged to ParseNotificationManager.queryPubInfo.
 * The callback receives the outcome.
 */
package cn.com.xy.sms.util;

import android.content.Context;

import java.util.HashMap;

final class PubInfoQueryTask implements Runnable {
    private Context context;
    private String phoneNumber;
    private String msgContent;
    private long timeout;
    private HashMap params;
    private SdkCallBack callBack;

    PubInfoQueryTask(Context context, String phoneNumber, String msgContent, long timeout, HashMap params, SdkCallBack callBack) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.msgContent = msgContent;
        this.timeout = timeout;
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        ParseNotificationManager.queryPubInfo(this.context, this.phoneNumber, this.msgContent, this.timeout, this.params, this.callBack);
    }
}
