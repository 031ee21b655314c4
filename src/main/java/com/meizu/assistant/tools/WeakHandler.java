/*
 * A Handler that holds its target only through a weak reference and drops any message that arrives
 * after the target is collected; subclasses handle live messages in dispatchMessage(target, msg).
 */
package com.meizu.assistant.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 使用弱引用的 Handler 用法
 *
 */
public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> targetRef;

    public WeakHandler(Looper looper, T target) {
        super(looper);
        this.targetRef = new WeakReference<>(target);
    }

    @Override
    public final void handleMessage(Message msg) {
        T t = targetRef.get();
        if (t == null) {
            return;
        }
        dispatchMessage(t, msg);
    }

    protected abstract void dispatchMessage(T target, Message msg);
}
