/*
 * Wraps a Runnable so that any Throwable from its run is caught and discarded, and the executing
 * thread carries on.
 */
package cn.com.xy.sms.sdk.scheduler;

public class SafeRunnable implements Runnable {
    private Runnable delegate;
    
    public SafeRunnable(Runnable r) {
        delegate = r;
    }

    @Override
    public void run() {
        try {
            delegate.run();
        } catch (Throwable e) {
            new StringBuilder("call code exception: ").append(e.getMessage());
        }
    }
}
