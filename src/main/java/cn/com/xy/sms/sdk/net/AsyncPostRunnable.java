/*
 * Runs one POST request off the caller's thread. It keeps the URL, body and callback, and when run
 * it sets the thread priority through ThreadPools and then blocks in the synchronous sender with
 * those values.
 */
package cn.com.xy.sms.sdk.net;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.threads.ThreadPools;

final class AsyncPostRunnable implements Runnable {
    private XyCallBack callback;
    private String params;
    private String url;

    AsyncPostRunnable(String url, String params, XyCallBack xyCallBack) {
        this.url = url;
        this.params = params;
        this.callback = xyCallBack;
    }

    public final void run() {
        try {
            ThreadPools.setThreadPriority(10);
            NetWebUtil.sendPostRequestSync(this.url, this.params, this.callback);
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
