/*
 * Names each thread from a fixed prefix plus a counter, e.g. "xy-sdk-net-0".
 */
package cn.com.xy.sms.base.scheduler;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    /**
     * Static, so one count runs across all factories.
     */
    private static int threadNumber = 0;

    private String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }
    
    @Override
    public synchronized Thread newThread(Runnable r) {
        return new Thread(r, name + "-" + (threadNumber++));
    }
}
