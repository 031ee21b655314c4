/*
 * Holds one unbounded, process-wide blocking queue of ScenePuDataStore items and lazily starts a
 * single ScenePuDataQueueThread. start2 is synchronized on the class, so concurrent callers create
 * and start at most one thread.
 */
package cn.com.xy.sms.sdk.queue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class ScenePuDataQueue {
	private static int defaultCount = 10;
	public static final BlockingQueue<ScenePuDataStore> queue = new LinkedBlockingQueue<>();
	private static Thread workerThread;

	public static synchronized void start2() {
		if (workerThread == null) {
			workerThread = new ScenePuDataQueueThread();
			workerThread.start();
		}
	}

	public static void enqueue(ScenePuDataStore dataStore) {
	    try {
	        // Any Throwable from put, including an interrupt, is caught here, and the item is then
	        // not queued.
	        queue.put(dataStore);
	    } catch (Throwable e) {
	    }
	}
}
