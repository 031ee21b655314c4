/*
 * Process-wide event bus over a serialized PublishSubject. Subscribers see only events emitted
 * after they subscribe, filtered to ThemeMode, buffered without bound, and delivered on the
 * Android main thread. subscribe returns a Disposable that the caller must dispose to stop
 * delivery.
 */
package com.meizu.flyme.quickcardsdk.theme;

import io.reactivex.Flowable;
import io.reactivex.Observable;

public class RxBus {

    private final io.reactivex.subjects.Subject<Object> subject;

    private RxBus() {
        // toSerialized lets events be emitted from several threads without breaking the subject's
        // call order.
        subject = io.reactivex.subjects.PublishSubject.create().toSerialized();
    }

    public static RxBus getInstance() {
        return RxBusHolder.instance;
    }

    /**
     * 转换为指定类型
     */
    public Observable<ThemeMode> observeType(Class<ThemeMode> clazz) {
        return subject.ofType(clazz);
    }

    /**
     * 返回指定类型的带背压的Flowable实例
     */
    public Flowable<ThemeMode> observeBuffered(Class<ThemeMode> clazz) {
        // BUFFER keeps every undelivered event, so a slow consumer only delays delivery and
        // nothing is dropped.
        return observeType(clazz)
                .toFlowable(io.reactivex.BackpressureStrategy.BUFFER);
    }

    public io.reactivex.disposables.Disposable subscribe(Class<ThemeMode> clazz, io.reactivex.functions.Consumer<ThemeMode> onNext) {
        return observeBuffered(clazz)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(onNext);
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * once without locking.
     */
    private static class RxBusHolder {
        private static RxBus instance = new RxBus();
    }
}
