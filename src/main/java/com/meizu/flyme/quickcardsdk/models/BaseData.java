/*
 * Unlike the quick-app envelope, this one is concrete and holds the value itself, typed by T. Any
 * field never set stays at its default: code 0 and the rest null.
 */
package com.meizu.flyme.quickcardsdk.models;

/**
 * Envelope of every card server answer: code, message, redirect and the value.
 */
public class BaseData<T> {
    private int code;
    private String message;
    private String redirect;
    private T value;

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

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
