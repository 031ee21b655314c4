/*
 * Maps each one-letter code stored in a row's status column to its sync state and back.
 */
package com.meizu.syncsdk.model;

/**
 * Sync state of a local row, kept in the table's sync status column.
 */
public enum SyncStatus {

    NEW("N"), UPDATE("U"), DELETE("D"), SYNC("S");

    private final String mValue;

    SyncStatus(String value) {
        this.mValue = value;
    }

    public String value() {
        return mValue;
    }

    /**
     * Returns null for a value that is none of the four states.
     */
    public static SyncStatus toEnum(String value) {
        // Linear search over the four states by their stored letter. The match is case-sensitive,
        // so "n" yields null, and a null value also yields null.
        for (SyncStatus status : values()) {
            if (status.mValue.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
