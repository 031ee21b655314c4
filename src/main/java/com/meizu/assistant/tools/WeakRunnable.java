/*
 * A Runnable that holds its target weakly; execute receives null once the target has been
 * collected, so implementations must check for it.
 */
package com.meizu.assistant.tools;

import java.lang.ref.WeakReference;

/**
 * 弱引用的Runnable用法
 *
 */
public abstract class WeakRunnable<E> implements Runnable {
    private WeakReference<E> targetRef;

    public WeakRunnable(E target) {
        this.targetRef = new WeakReference<E>(target);
    }

    @Override
    public final void run() {
        execute(targetRef.get());
    }

    public abstract void execute(E target);
}
