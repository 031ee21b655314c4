/*
 * Holds one process-wide Scheduler, created when the class loads, over the pool named xy-log.
 */
package cn.com.xy.sms.sdk.scheduler;

public final class Schedulers2 {
    private static Scheduler instance;
    
    static {
        instance = new ExecutorScheduler("xy-log", 1, false);
    }
    
    public static Scheduler getScheduler() {
        return instance;
    }
}
