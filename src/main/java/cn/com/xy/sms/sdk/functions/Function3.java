/*
 * Maps two arguments, of types T1 and T2, to one result R.
 */
package cn.com.xy.sms.sdk.functions;

public abstract interface Function3<T1, T2,R> {
    public abstract R apply(T1 t1,T2 t2);
}
