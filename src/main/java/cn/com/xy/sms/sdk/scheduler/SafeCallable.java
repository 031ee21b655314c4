/*
 * Wraps a Callable so that any Throwable it raises is caught and call returns null instead, which
 * is what a Future built on it then yields.
 */
package cn.com.xy.sms.sdk.scheduler;

import java.util.concurrent.Callable;

public final class SafeCallable<T> implements Callable<T> {
    private Callable<T> delegate;
    
    public SafeCallable(Callable<T> c) {
        delegate = c;
    }

    @Override
    public final T call() {
        try {
            return delegate.call();
        } catch (Throwable e) {
            new StringBuilder("call code exception:").append(e.getMessage());
        }
        return null;
    }
}
