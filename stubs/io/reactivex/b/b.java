/*
 * Stand-in for the obfuscated name of io.reactivex.disposables.Disposable (RxJava 2.2.21):
 * a() is dispose.
 */
package io.reactivex.b;

import io.reactivex.disposables.Disposable;

public interface b extends Disposable {

    default void a() {
        dispose();
    }

    static b of(final Disposable d) {
        return new b() {
            @Override
            public void dispose() {
                d.dispose();
            }

            @Override
            public boolean isDisposed() {
                return d.isDisposed();
            }
        };
    }
}
