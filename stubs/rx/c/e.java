/*
 * Stand-in for the obfuscated name of rx.functions.Func1 (RxJava 1.3.8): a(T) is call(T).
 */
package rx.c;

import rx.functions.Func1;

public interface e<T, R> extends Func1<T, R> {

    R a(T t);

    @Override
    default R call(T t) {
        return a(t);
    }
}
