/*
 * Immutable crash record holding a name, a reason and a long timestamp, all stored as passed; no
 * unit is fixed for the timestamp here.
 */
package com.valrerex.analitics.model;

/**
 * A crash: name, reason and time.
 */
public class CrashReport {

    private final String name;
    private final String reason;
    private final long timestamp;

    public CrashReport(String name, String reason, long timestamp) {
        this.name = name;
        this.reason = reason;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
