/*
 * Creates threads named prefix-N. N comes from a counter shared by every instance, so two
 * factories with the same prefix still give distinct names, e.g. x-0 from one and then x-1 from
 * the other.
 */
package cn.com.xy.sms.sdk.scheduler;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory2 implements ThreadFactory {
    private static AtomicInteger counter = new AtomicInteger();
    private String namePrefix;
    
    public NamedThreadFactory2(String prefix) {
        namePrefix = prefix;
    }

    @Override
    public final synchronized Thread newThread(Runnable r) {
        return new Thread(r, String.format("%s-%d", namePrefix, counter.getAndIncrement()));
    }
}
