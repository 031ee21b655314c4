/*
 * Carries one run's id and ReadyMode to every collector's initInstance and collect calls.
 */
package com.melvarex.collector;

import com.melvarex.x.cache.MapCompat;

import java.util.Map;
import java.util.UUID;

public final class CollectRequest {
    public String id;
    public ReadyMode mode = ReadyMode.NEED_ALL_READY;
    private Map inputs = null;
    private Map outputs = null;

    /**
     * With no arguments, the id is a random UUID string and the mode is NEED_ALL_READY.
     */
    public CollectRequest() {
        this(UUID.randomUUID().toString());
    }

    public CollectRequest(String id) {
        this(id, ReadyMode.NEED_ALL_READY);
    }

    /**
     * A null mode passed here is kept, and startCollect then rejects the request.
     */
    public CollectRequest(String id, ReadyMode mode) {
        this.id = id;
        this.mode = mode;
        inputs = MapCompat.createMap(String.class, Object.class);
        outputs = MapCompat.createMap(String.class, Object.class);
    }

    public ReadyMode getMode() {
        return mode;
    }
}
