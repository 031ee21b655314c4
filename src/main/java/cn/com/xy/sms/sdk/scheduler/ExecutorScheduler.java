/*
 * Runs tasks on a pool fetched by name from ThreadPools. Each Runnable or Callable is wrapped in
 * its Safe wrapper unless it already is one, so nothing a task throws reaches the pool.
 */
package cn.com.xy.sms.sdk.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import cn.com.xy.sms.sdk.threads.ThreadPools;

final class ExecutorScheduler implements Scheduler {
    private ExecutorService executor;
    
    public ExecutorScheduler(String executorName, int size, boolean flag) {
        // The pool is always created with a single thread.
        executor = ThreadPools.getExecutorByNameAndSize(executorName, 1);
    }

    @Override
    public final void execute(Runnable r) {
        // The instanceof check keeps an already wrapped task from being wrapped a second time.
        executor.execute(!(r instanceof SafeRunnable) ? new SafeRunnable(r) : r);
    }

    @Override
    public final <T> Future<T> submit(Callable<T> c) {
        return executor.submit(!(c instanceof SafeCallable) ? new SafeCallable(c) : c);
    }
}
