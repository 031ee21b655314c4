/*
 * Stand-in for the obfuscated name of io.reactivex.subjects.Subject (RxJava 2.2.21), wrapping a real
 * one: b(class) is ofType.
 */
package io.reactivex.g;

import io.reactivex.f_2;
import io.reactivex.subjects.Subject;

public class c<T> {
    private final Subject<T> subject;

    c(Subject<T> subject) {
        this.subject = subject;
    }

    public <U> f_2<U> b(Class<U> clazz) {
        return new f_2<U>(subject.ofType(clazz));
    }
}
