/*
 * Stand-in for the obfuscated name of io.reactivex.Observable (RxJava 2.2.21), wrapping a real one:
 * a(strategy) is toFlowable.
 */
package io.reactivex;

public class f_2<T> extends Observable<T> {
    private final Observable<T> source;

    public f_2(Observable<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    public c_2<T> a(a_2 strategy) {
        return new c_2<T>(toFlowable(BackpressureStrategy.valueOf(strategy.name())));
    }
}
