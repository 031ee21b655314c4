/*
 * Callback taking one argument of type T and returning nothing.
 */
package cn.com.xy.sms.sdk.functions;

public abstract interface Action1<T> {
    public abstract void call(T t);
}
