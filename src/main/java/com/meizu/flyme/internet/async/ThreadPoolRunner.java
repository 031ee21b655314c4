/*
 * Runs Runnables on a shared pool of 1 to 6 threads with a 20-slot queue, and any task the pool
 * rejects runs on a new plain Thread.
 */
package com.meizu.flyme.internet.async;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolRunner {
    private static ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 6,
            60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(20), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            new Thread(r).start();
        }
    });

    /**
     * With create, adds one core thread only if every core thread is busy and the maximum allows
     * it; otherwise removes one if the core size is above zero. Returns whether the size changed.
     */
    private static boolean adjustPoolSize(boolean create) {
        boolean result = false;
        synchronized (pool) {
            if (create) {
                if (pool.getCorePoolSize() < pool.getMaximumPoolSize()
                        && pool.getCorePoolSize() <= pool.getActiveCount()) {
                    pool.setCorePoolSize(pool.getCorePoolSize() + 1);
                    result = true;
                }
            } else {
                if (pool.getCorePoolSize() > 0) {
                    pool.setCorePoolSize(pool.getCorePoolSize() - 1);
                    result = true;
                }
            }
        }
        return result;
    }

    public static void execute(Runnable runnable) {
        // Example: core 1 with 1 active thread becomes core 2, so execute starts a new thread
        // instead of queuing the task; the core size then drops back to 1.
        if (adjustPoolSize(true)) {
            pool.execute(runnable);
            adjustPoolSize(false);
        } else {
            pool.execute(runnable);
        }
    }
}
