/*
 * Immutable carrier for one message: the three fields are final, set once in the constructor and
 * exposed only through getters; null strings are kept as given.
 */
package com.meizu.assistant.service.module.mms;

/**
 * One stored SMS waiting for a re-parse: its sender, body and SIM slot.
 */
public class MmsRecord {
    private final String phoneNum;
    private final String body;
    private final int slotId;

    public MmsRecord(String phoneNum, String body, int slotId) {
        this.phoneNum = phoneNum;
        this.body = body;
        this.slotId = slotId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getBody() {
        return body;
    }

    public int getSlotId() {
        return slotId;
    }
}
