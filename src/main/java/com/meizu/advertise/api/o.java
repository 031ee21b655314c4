package com.meizu.advertise.api;

/**
 * Short name of AdSlotParams as the app uses it: a(String) is setCodeId, a(int) setTimeout.
 */
public class o extends AdSlotParams {
    public o a(String codeId) {
        setCodeId(codeId);
        return this;
    }

    public o a(int timeout) {
        setTimeout(timeout);
        return this;
    }
}
