/*
 * Immutable holder of the two longs and two strings passed to the constructor, read through
 * getters; nothing is validated, so null strings are kept as given.
 */
package com.valrerex.analitics.model;

/**
 * A stream (playback) event.
 */
public class StreamEvent {

    private final long ct;
    private final String lc;
    private final String stid;
    private final long ts;

    public StreamEvent(long ct, String lc, String stid, long ts) {
        this.ct = ct;
        this.lc = lc;
        this.stid = stid;
        this.ts = ts;
    }

    public long getCt() {
        return ct;
    }

    public String getLc() {
        return lc;
    }

    public String getStid() {
        return stid;
    }

    public long getTs() {
        return ts;
    }
}
