/*
 * Names the numeric codes the server returns; value() gives the number back for comparison.
 */
package com.meizu.syncsdk.model;

/**
 * Return codes of the sync server's answer envelope.
 */
public enum SyncCode {

    SUCCESS(200), CODE_DEVICES_CONFLICT(409);

    private final int mValue;

    SyncCode(int value) {
        this.mValue = value;
    }

    public int value() {
        return mValue;
    }
}
