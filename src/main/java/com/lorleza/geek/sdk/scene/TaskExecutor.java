/*
 * Runs submitted tasks on one shared cached thread pool, created with the lazily built singleton,
 * whose threads come from PriorityThreadFactory.
 */
package com.lorleza.geek.sdk.scene;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor
{
    private static TaskExecutor instance;
    private ExecutorService executor = null;

    private TaskExecutor()
    {
        executor = Executors.newCachedThreadPool(new PriorityThreadFactory());
    }

    /**
     * Double-checked lazy singleton; the pool is created once, with the first instance.
     */
    public static TaskExecutor getInstance()
    {
        if(instance == null)
        {
            synchronized(TaskExecutor.class)
            {
                if(instance == null)
                {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public final void execute(Runnable runnable)
    {
        // The cached pool reuses an idle thread or creates a new one, so a task never waits behind
        // others.
        executor.execute(runnable);
    }

    // creates the executor's worker threads with maximum priority
    private final class PriorityThreadFactory implements ThreadFactory
    {

        @Override
        public final Thread newThread(@NonNull Runnable r)
        {
            Thread thread = new Thread(r);
            // 10 is Thread.MAX_PRIORITY.
            thread.setPriority(10);
            return thread;
        }
    }

}
