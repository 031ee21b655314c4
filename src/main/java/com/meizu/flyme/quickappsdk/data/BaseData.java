/*
 * Subclasses decide what getValue returns; QuickAppApi reads code and message from here and hands
 * the value on only when code is 200.
 */
package com.meizu.flyme.quickappsdk.data;

/**
 * Envelope of a platform server answer: code 200 with a value, or an error code and message.
 */
public abstract class BaseData {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public abstract Object getValue();
}
