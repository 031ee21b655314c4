/*
 * Callback taking two arguments, of types T1 and T2, returning nothing.
 */
package cn.com.xy.sms.sdk.functions;

public abstract interface Action2<T1,T2> {
    public abstract void call(T1 t1,T2 t2);
}
