/*
 * Does no loading itself: it builds a DebugFlags load task from the stored context, name and map
 * and queues it on the algorithm background executor.
 */
package cn.com.xy.sms.sdk.util;

import android.content.Context;

import cn.com.xy.sms.sdk.threads.ThreadPools;

import java.util.Map;

final class ExecuteTask implements Runnable {
    private Context context;
    private String name;
    private Map map;

    ExecuteTask(Context context, String name, Map map) {
        this.context = context;
        this.name = name;
        this.map = map;
    }

    @Override
    public final void run() {
        ThreadPools.getAlgBgExecutor().execute(DebugFlags.buildLoadTask(this.context, this.name, this.map));
    }
}
