/*
 * One process-wide bus, and getInstance and getDefault both return it; register and post share a
 * concurrent map from topic name to subscriber list, and posting to a topic nobody registered does
 * nothing.
 */
package com.xy.bizport.bus;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Topics and their subscribers within the process. post hands the event to each subscriber of the
 * topic on the posting thread, in registration order.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final ConcurrentHashMap<String, List<Subscriber>> subscribers = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public void register(String topic, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(topic);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            // putIfAbsent keeps a single list per topic when two threads register the same new
            // topic at once, because the losing thread adopts the winner's list and no subscriber
            // is lost.
            List<Subscriber> old = subscribers.putIfAbsent(topic, list);
            if (old != null) {
                list = old;
            }
        }
        // There is no duplicate check, so a subscriber registered twice receives each event twice.
        list.add(subscriber);
    }

    public void post(String topic, Event event) {
        List<Subscriber> list = subscribers.get(topic);
        if (list != null) {
            // The copy-on-write list lets registrations happen during this loop without disturbing
            // it; an exception from a subscriber ends the loop and reaches the poster.
            for (Subscriber subscriber : list) {
                subscriber.onEvent(event);
            }
        }
    }
}
