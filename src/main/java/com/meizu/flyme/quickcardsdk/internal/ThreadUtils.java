/*
 * runOnMainThread always posts, even from the main thread, so the runnable runs later rather than
 * inline. runOnBackground uses a cached pool that creates threads as needed and reuses idle ones.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
