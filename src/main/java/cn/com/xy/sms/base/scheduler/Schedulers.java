/*
 * Holds the SDK's shared network and I/O executors plus one looper thread, all created when the
 * class loads.
 */
package cn.com.xy.sms.base.scheduler;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Schedulers {
    /**
     * With an unbounded queue, threads past the core of one are never started, so each pool runs
     * tasks one at a time in submission order.
     */
    private static ThreadPoolExecutor net = new ThreadPoolExecutor(1, 6, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("xy-sdk-net"));
    private static ThreadPoolExecutor io = new ThreadPoolExecutor(1, 6, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("xy-sdk-io"));
    private static HandlerThread dispatcher;

    static {
        // Lets the lone thread exit after 30 idle seconds; the next submit creates a new one.
        net.allowCoreThreadTimeOut(true);
        io.allowCoreThreadTimeOut(true);
        dispatcher = new HandlerThread("xy-sdk-dispatcher");
        dispatcher.start();
    }

    public static synchronized Looper dispatcher() {
        return dispatcher.getLooper();
    }

    public static ExecutorService io() {
        return io;
    }
    
    public static ExecutorService net() {
        return net;
    }
}
