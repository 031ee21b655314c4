/*
 * Wraps a Looper in a Handler so callers can post Runnables onto that looper's thread and read its
 * thread id; Type names the threads Schedulers2 hands out.
 */
package com.meizu.flyme.internet.async;

import android.os.Handler;
import android.os.Looper;

public class Schedule {
    private Handler handler;
    private Looper looper;

    public Schedule(Looper looper) {
        this.looper = looper;
        handler = new Handler(this.looper);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public long getThreadId() {
        return looper.getThread().getId();
    }

    public Handler getHandler() {
        return handler;
    }

    public enum Type {
        MAIN,
        IO,
        EVENT,
        COMPUTATION
    }
}
