/*
 * Single-method callback that EventBus.post invokes on the posting thread.
 */
package com.xy.bizport.bus;

/**
 * Receives the events posted under the topic it is registered for.
 */
public interface Subscriber {
    void onEvent(Event event);
}
