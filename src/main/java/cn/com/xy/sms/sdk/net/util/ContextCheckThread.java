/*
 * Runs ContextTaskHelper.runTask for the given Context on its own thread, swallowing any Throwable
 * so the thread ends quietly.
 */
package cn.com.xy.sms.sdk.net.util;

import android.content.Context;

final class ContextCheckThread extends Thread {
    private Context context;
    ContextCheckThread(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            ContextTaskHelper.runTask(this.context);
        } catch (Throwable th) {
        }
    }
}
