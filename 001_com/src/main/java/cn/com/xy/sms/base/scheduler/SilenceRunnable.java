package cn.com.xy.sms.base.scheduler;

import android.text.TextUtils;

/**
 * Subclasses implement execute(); run() catches every Throwable so nothing reaches the calling
 * thread.
 */
public abstract class SilenceRunnable implements Runnable {

    public abstract void execute();

    private int runCount = 0;
    
    /**
     * Returns the count before the increment: 0 on the first call.
     */
    public int count() {
        return (runCount++);
    }

    public void resetCount() {
        runCount = 0;
    }
    
    private String runDataKey="";
    
    /**
     * True when no key is saved yet or the given key differs from the saved one.
     */
    public boolean checkRunDataKeyValid(String key){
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
