/*
 * Hands out background Handlers keyed by an integer index. The first request for an index creates
 * a dedicated HandlerThread, which is reused afterwards. removeAllTasks drops pending work but
 * keeps the threads. release() also quits each looper and forgets the singleton, so the next
 * getHandler call starts new threads.
 */
package com.lorleza.geek.sdk.scene;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

/**
 * SDK 的工作线程：每个编号一个 HandlerThread，按需创建。
 */
public final class HandlerHolder {
    private static volatile HandlerHolder instance;
    private final SparseArray<Handler> handlers = new SparseArray<>();

    private HandlerHolder() {
    }

    public static HandlerHolder getInstance() {
        if (instance == null) {
            synchronized (HandlerHolder.class) {
                if (instance == null) {
                    instance = new HandlerHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so two callers asking for the same index cannot start two threads; index 2
     * yields a thread named geek-sdk-2.
     */
    public synchronized Handler getHandler(int index) {
        Handler handler = handlers.get(index);
        if (handler == null) {
            HandlerThread thread = new HandlerThread("geek-sdk-" + index);
            // The thread must be started before getLooper(), which waits until that thread's
            // looper exists.
            thread.start();
            handler = new Handler(thread.getLooper());
            handlers.put(index, handler);
        }
        return handler;
    }

    /** 移除所有线程上等待执行的任务 */
    public synchronized void removeAllTasks() {
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).removeCallbacksAndMessages(null);
        }
    }

    /** 停止所有工作线程 */
    public static synchronized void release() {
        if (instance != null) {
            // Also locks the instance, which getHandler and removeAllTasks synchronize on, so the
            // map is not changed mid-loop.
            synchronized (instance) {
                for (int i = 0; i < instance.handlers.size(); i++) {
                    Handler handler = instance.handlers.valueAt(i);
                    handler.removeCallbacksAndMessages(null);
                    // quitSafely lets messages already due finish before the thread ends.
                    handler.getLooper().quitSafely();
                }
                instance.handlers.clear();
            }
            instance = null;
        }
    }
}
