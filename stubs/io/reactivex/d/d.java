/*
 * Stand-in for the obfuscated name of io.reactivex.functions.Consumer (RxJava 2.2.21):
 * a(T) is accept(T).
 */
package io.reactivex.d;

import io.reactivex.functions.Consumer;

public interface d<T> extends Consumer<T> {

    void a(T t) throws Exception;

    @Override
    default void accept(T t) throws Exception {
        a(t);
    }
}
