package com.meizu.flyme.quickcardsdk.theme;

import io.reactivex.c_2;
import io.reactivex.f_2;

/**
 * One bus shared by every ThemeBinder. It is created on first use through the holder class.
 */
public class RxBus {

    private final io.reactivex.g.c<Object> subject;

    private RxBus() {
        subject = io.reactivex.g.a_2.e().f();
    }

    public static RxBus getInstance() {
        return RxBusHolder.instance;
    }

    /**
     * 转换为指定类型
     */
    public f_2<ThemeMode> observeType(Class<ThemeMode> clazz) {
        return subject.b(clazz);
    }

    /**
     * 返回指定类型的带背压的Flowable实例
     */
    public c_2<ThemeMode> observeBuffered(Class<ThemeMode> clazz) {
        return observeType(clazz)
                .a(io.reactivex.a_2.BUFFER);
    }

    /**
     * Callers must keep the returned handle. ThemeBinder stores it so that unbind can end
     * delivery.
     */
    public io.reactivex.b.b subscribe(Class<ThemeMode> clazz, io.reactivex.d.d<ThemeMode> onNext) {
        return observeBuffered(clazz)
                .a(io.reactivex.a.b.a_2.a())
                .a(onNext);
    }

    private static class RxBusHolder {
        private static RxBus instance = new RxBus();
    }
}
