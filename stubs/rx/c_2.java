/*
 * Stand-in for the obfuscated name of rx.Observable (RxJava 1.3.8). It is an Observable, and each
 * short method hands on to the real operator, so values pass between the short and the real names.
 */
package rx;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class c_2<T> extends Observable<T> {

    protected c_2(OnSubscribe<T> f) {
        super(f);
    }

    private static <T> c_2<T> wrap(final Observable<T> source) {
        return new c_2<T>(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                source.unsafeSubscribe(subscriber);
            }
        });
    }

    /** just */
    public static <T> c_2<T> b(T value) {
        return wrap(Observable.just(value));
    }

    /** timer */
    public static c_2<Long> b(long delay, TimeUnit unit) {
        return wrap(Observable.timer(delay, unit));
    }

    /** asObservable */
    public c_2<T> a() {
        return wrap(asObservable());
    }

    /** observeOn */
    public c_2<T> a(Scheduler scheduler) {
        return wrap(observeOn(scheduler));
    }

    /** subscribeOn */
    public c_2<T> b(Scheduler scheduler) {
        return wrap(subscribeOn(scheduler));
    }

    /** map */
    public <R> c_2<R> b(Func1<? super T, ? extends R> func) {
        return wrap(map(func));
    }

    /** filter */
    public c_2<T> a(Func1<? super T, Boolean> predicate) {
        return wrap(filter(predicate));
    }

    /** doOnSubscribe */
    public c_2<T> a(Action0 action) {
        return wrap(doOnSubscribe(action));
    }

    /** delay */
    public c_2<T> c(long delay, TimeUnit unit) {
        return wrap(delay(delay, unit));
    }

    /** delay on a scheduler */
    public c_2<T> b(long delay, TimeUnit unit, Scheduler scheduler) {
        return wrap(delay(delay, unit, scheduler));
    }

    /** subscribe() */
    public i b() {
        return i.of(subscribe());
    }

    /** subscribe(onNext) */
    public i a(Action1<? super T> onNext) {
        return i.of(subscribe(onNext));
    }

    /** subscribe(onNext, onError) */
    public i a(Action1<? super T> onNext, Action1<Throwable> onError) {
        return i.of(subscribe(onNext, onError));
    }

    /** subscribe(subscriber) */
    public i b(Subscriber<? super T> subscriber) {
        return i.of(subscribe(subscriber));
    }
}
