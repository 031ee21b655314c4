package com.xy.bizport.bus;

/**
 * Something posted on the EventBus under a topic.
 */
public interface Event {
}
