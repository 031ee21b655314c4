/*
 * Holds a status code, a message and an optional payload, and is shared by both the parser and the
 * caches. Every constructor starts with code 0 and an empty message before applying its arguments.
 * The fluent setters return this, so calls can be chained.
 */
package cn.com.xy.sms.sdk.service.notification;

public class ParseResult<T> {
    public int code;
    public String message;
    public T result;

    public ParseResult(int code) {
        this.code = 0;
        this.message = "";
        this.code = code;
    }

    public ParseResult<T> code(int code) {
        this.code = code;
        return this;
    }

    public ParseResult<T> message(String message) {
        this.message = message;
        return this;
    }

    public ParseResult<T> result(T result) {
        this.result = result;
        return this;
    }

    /**
     * Payload-only construction always means success, with code 0.
     */
    public ParseResult(T result) {
        this.code = 0;
        this.message = "";
        this.result = result;
    }

    public ParseResult(int code, String message) {
        this.code = 0;
        this.message = "";
        this.code = code;
        this.message = message;
    }

    public ParseResult(int code, String message, T result) {
        this.code = 0;
        this.message = "";
        this.code = code;
        this.message = message;
        this.result = result;
    }
}
