/*
 * Load step that resets DebugFlags state and increments the shared retry counter. While the status
 * is -1, it requests another load attempt.
 */
package cn.com.xy.sms.sdk.util;

import android.content.Context;

import java.util.Map;

final class RetryTask extends DebugFlags.LoadTask {
    RetryTask(Context context, String name, Map map) {
        super(context, name, map);
    }

    @Override
    public final void execute() {
        DebugFlags.resetState();
        ++DebugFlags.retryCount;
        if(DebugFlags.getStatus() == -1) {
            DebugFlags.retryLoad(DebugFlags.retryCount, this.context, this.name, this.map);
            // Once the count passes 5, clear is called even though a retry was just requested. Any
            // status other than -1 clears at once.
            if(DebugFlags.retryCount > 5) {
                this.clear();
            }

        } else {
            this.clear();
        }
    }
}
