/*
 * Callback with no arguments and no result, run through call().
 */
package cn.com.xy.sms.sdk.functions;

public abstract interface Action {
    public abstract void call();
}
