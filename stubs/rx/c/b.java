/*
 * Stand-in for the obfuscated name of rx.functions.Action1 (RxJava 1.3.8): a(T) is call(T).
 */
package rx.c;

import rx.functions.Action1;

public interface b<T> extends Action1<T> {

    void a(T t);

    @Override
    default void call(T t) {
        a(t);
    }
}
