/*
 * Contract for fire-and-forget execution of tasks and for submitting tasks that return a Future.
 */
package cn.com.xy.sms.sdk.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Scheduler {
    void execute(Runnable task);
    <T> Future<T> submit(Callable<T> task);
}
