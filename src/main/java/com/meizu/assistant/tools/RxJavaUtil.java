/*
 * Wraps RxJava 1 Observables so callbacks run on schedulers held by WorkerScheduler. Each method
 * emits a single value, either 0 or the caller's object. Some methods first map that value on one
 * scheduler via subscribeOn and then deliver the result on another via observeOn. Every method
 * passes its own onError action, so a failure is logged as a warning and does not reach RxJava's
 * OnErrorNotImplementedException path. Only subscribeMappedOnIoObserveOnMain returns its
 * Subscription; the other methods cannot be cancelled once called.
 */
package com.meizu.assistant.tools;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class RxJavaUtil {
    /**
     * The emitted 0 only triggers the subscription; action1 runs once on the main-thread scheduler
     * and receives that 0.
     */
    public static void postRunOnMainThread(rx.functions.Action1<? super Integer> action1) {
        Observable.just(Integer.valueOf(0)).observeOn(WorkerScheduler.mainThread).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                Log.w("RxJavaUtil", "postRunOnMainThread", th);
            }
        });
    }

    public static void postRunOnIOThread(rx.functions.Action1<? super Integer> action1) {
        Observable.just(Integer.valueOf(0)).observeOn(WorkerScheduler.io).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                Log.w("RxJavaUtil", "postRunOnIOThread", th);
            }
        });
    }

    /**
     * Unlike the other post methods, the action receives the caller's own value, delivered on the
     * single scheduler.
     */
    public static <T> void postRunOnSingleThread(T t, rx.functions.Action1<T> action1) {
        Observable.just(t).observeOn(WorkerScheduler.single).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                Log.w("RxJavaUtil", "postRunOnSingleThread", th);
            }
        });
    }

    public static void postRunOnSingleThreadDefault(rx.functions.Action1<? super Integer> action1) {
        postRunOnSingleThread(Integer.valueOf(0), action1);
    }

    public static void postDelayRunOnSingleThread(long delayMillis, rx.functions.Action1<? super Integer> action1) {
        // delay waits on RxJava's default computation scheduler, and observeOn then hops to the
        // single scheduler, so the action starts no sooner than delayMillis ms after the call.
        Observable.just(Integer.valueOf(0)).delay(delayMillis, TimeUnit.MILLISECONDS).observeOn(WorkerScheduler.single).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                Log.w("RxJavaUtil", "postDelayRunOnSingleThread", th);
            }
        });
    }

    public static void postRunOnCardThread(rx.functions.Action1<? super Integer> action1) {
        Observable.just(Integer.valueOf(0)).observeOn(WorkerScheduler.cards).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                Log.w("RxJavaUtil", "postRunOnCardThread", th);
            }
        });
    }

    public static void postRunOnSingleObserveOnCard(rx.functions.Func1 func, rx.functions.Action1 action1) {
        // subscribeOn makes both the emission and func run on the single scheduler, and observeOn
        // hands func's result to action1 on the card scheduler. If func throws, action1 is skipped
        // and the warning handler runs instead.
        Observable.just(Integer.valueOf(0)).map(func).subscribeOn(WorkerScheduler.single).observeOn(WorkerScheduler.cards).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                Log.w("RxJavaUtil", "postRunOnSingleObserveOnCard", th);
            }
        });
    }

    public static void postRunOnIoObserveOnCard(rx.functions.Func1 func, rx.functions.Action1 action1) {
        // Same shape as the single-to-card variant, but func runs on the io scheduler.
        Observable.just(Integer.valueOf(0)).map(func).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.cards).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                Log.w("RxJavaUtil", "postRunOnIoObserveOnCard", th);
            }
        });
    }

    public static void postRunOnIoObserveOnMain(rx.functions.Func1 func, rx.functions.Action1 action1) {
        // func runs on io and action1 receives its result on the main thread.
        Observable.just(Integer.valueOf(0)).map(func).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.mainThread).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                Log.w("RxJavaUtil", "postRunOnIoObserveOnMain", th);
            }
        });
    }

    public static void postRunOnSingleObserveOnMain(rx.functions.Func1 func, rx.functions.Action1 action1) {
        // func runs on the single scheduler and its result is delivered on the main thread.
        Observable.just(Integer.valueOf(0)).map(func).subscribeOn(WorkerScheduler.single).observeOn(WorkerScheduler.mainThread).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                Log.w("RxJavaUtil", "postRunOnIoObserveOnMain", th);
            }
        });
    }

    /**
     * Maps t with func on io and delivers func(t) to action1 on the main thread. The returned
     * Subscription lets the caller unsubscribe so a late result is dropped.
     */
    public static <T, R> Subscription subscribeMappedOnIoObserveOnMain(T t, rx.functions.Func1<T, R> func, rx.functions.Action1<R> action1, rx.functions.Action1<Throwable> onError) {
        Observable observable = Observable.just(t).map(func).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.mainThread);
        // With no caller-supplied handler, errors from func or action1 are logged as warnings.
        if (onError == null) {
            onError = new Action1<Throwable>() {
                @Override
                public void call(Throwable th) {
                    Log.w("RxJavaUtil", "postRunOnIoObserveOnMain", th);
                }
            };
        }
        return observable.subscribe(action1, onError);
    }
}
