/*
 * Maps one value of type T to a result of type R.
 */
package cn.com.xy.sms.sdk.functions;

public abstract interface Function<T, R> {
    public abstract R apply(T t);
}
