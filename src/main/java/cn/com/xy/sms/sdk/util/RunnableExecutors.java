/*
 * Keeps six shared runnables, created once when the class loads: three from a factory given 1, 2
 * and 3, and three from other classes' create methods. It hands a runnable to an executor only
 * when that runnable reports it is not already running.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.number.ClearRunnable;
import cn.com.xy.sms.sdk.number.RunnableFactory;
import cn.com.xy.sms.sdk.number.ScheduledRunnable;
import cn.com.xy.sms.sdk.number.SingleTaskRunnable;

import java.util.concurrent.ExecutorService;

public final class RunnableExecutors {
	public static final BaseRunnable lowPriorityRunnable = RunnableFactory.create(1);
	public static final BaseRunnable mediumPriorityRunnable = RunnableFactory.create(2);
	public static final BaseRunnable highPriorityRunnable = RunnableFactory.create(3);
	public static final BaseRunnable cleanupRunnable = SingleTaskRunnable.create();
	public static final BaseRunnable syncRunnable = ScheduledRunnable.create();
	public static final BaseRunnable flushRunnable = ClearRunnable.create();

	/**
	 * Returns silently on a null executor or null target. The isRunning check keeps a shared
	 * instance that is still busy from being handed to the executor a second time.
	 */
	public static void executeIfNotRunning(final ExecutorService executor, final BaseRunnable target) {
		if (executor == null)
			return;
		if (target == null)
			return;
		if (target.isRunning())
			return;
		executor.execute(target);
	}

}
