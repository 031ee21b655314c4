/*
 * Maps the two sync modes to the integer codes 200 (fast) and 201 (slow), and maps those codes
 * back to the enum.
 */
package com.meizu.syncsdk.model;

import java.util.HashMap;
import java.util.Map;

public enum SyncType {

    FAST(200),SLOW(201);

    private int mValue = 0;

    public static final int SYNC_TYPE_FAST = 200;
    public static final int SYNC_TYPE_SLOW = 201;

    private static Map<Integer,SyncType> SYNC_TYPE_MAP = new HashMap<Integer,SyncType>(){{
        put(SYNC_TYPE_FAST,FAST);
        put(SYNC_TYPE_SLOW,SLOW);
    }};

    SyncType(int value) {
        this.mValue = value;
    }

    public int value() {
        return mValue;
    }

    /**
     * Looks the code up in the static map, so any value other than 200 or 201 yields null.
     */
    public static SyncType toEnum(int value) {
        return SYNC_TYPE_MAP.get(value);
    }
}
