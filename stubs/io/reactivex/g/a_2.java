/*
 * Stand-in for the obfuscated name of io.reactivex.subjects.PublishSubject (RxJava 2.2.21), wrapping
 * a real one: static e() is create, f() is toSerialized.
 */
package io.reactivex.g;

import io.reactivex.subjects.PublishSubject;

public class a_2<T> {
    private final PublishSubject<T> subject;

    private a_2(PublishSubject<T> subject) {
        this.subject = subject;
    }

    public static <T> a_2<T> e() {
        return new a_2<T>(PublishSubject.<T>create());
    }

    public c<T> f() {
        return new c<T>(subject.toSerialized());
    }
}
