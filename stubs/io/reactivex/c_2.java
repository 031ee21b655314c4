/*
 * Stand-in for the obfuscated name of io.reactivex.Flowable (RxJava 2.2.21), wrapping a real one:
 * a(scheduler) is observeOn, a(consumer) is subscribe.
 */
package io.reactivex;

import org.reactivestreams.Subscriber;

public class c_2<T> extends Flowable<T> {
    private final Flowable<T> source;

    public c_2(Flowable<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        source.subscribe(subscriber);
    }

    public c_2<T> a(Scheduler scheduler) {
        return new c_2<T>(observeOn(scheduler));
    }

    public io.reactivex.b.b a(io.reactivex.d.d<? super T> onNext) {
        return io.reactivex.b.b.of(subscribe(onNext));
    }
}
