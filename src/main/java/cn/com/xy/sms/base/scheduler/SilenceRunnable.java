/*
 * Base for background tasks whose failures are caught rather than thrown: subclasses put their
 * work in execute, and run wraps it. Tasks built with watchNetwork true join a shared list and
 * receive each network change through notifyAvailabilityChanged.
 */
package cn.com.xy.sms.base.scheduler;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SilenceRunnable implements Runnable {

    private static final List<SilenceRunnable> NETWORK_WATCHERS = new CopyOnWriteArrayList<SilenceRunnable>();

    public SilenceRunnable() {
    }

    /**
     * With watchNetwork true, onAvailabilityChanged is called whenever the network comes or goes.
     */
    public SilenceRunnable(boolean watchNetwork) {
        if (watchNetwork) {
            NETWORK_WATCHERS.add(this);
        }
    }

    public abstract void execute();

    protected void onAvailabilityChanged(boolean available) {
    }

    /**
     * Tells every network-watching runnable that the network became available (true) or was lost.
     */
    public static void notifyAvailabilityChanged(boolean available) {
        // A throwing watcher is caught so the rest still get notified; the copy-on-write list lets
        // tasks register during iteration.
        for (SilenceRunnable runnable : NETWORK_WATCHERS) {
            try {
                runnable.onAvailabilityChanged(available);
            } catch (Throwable e) {
                new StringBuilder("onAvailabilityChanged exception: ").append(e.getMessage());
            }
        }
    }

    private int runCount = 0;
    
    public int count() {
        // Post-increment: the first call returns 0, the next 1.
        return (runCount++);
    }

    public void resetCount() {
        runCount = 0;
    }
    
    private String runDataKey="";
    
    public boolean checkRunDataKeyValid(String key){
        // True unless the same non-empty key was saved before; e.g. after
        // saveRunDataKeyValid("a"), "a" gives false and "b" gives true.
        if(TextUtils.isEmpty(runDataKey)||!runDataKey.equals(key)){
            return true;
        }
        return false;
    }
    public void saveRunDataKeyValid(String key){
        runDataKey=key;
    }
    
    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable e) {
            new StringBuilder("execute exception: ").append(e.getMessage());
        }
    }

}
