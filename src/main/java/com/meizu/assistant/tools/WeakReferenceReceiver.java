/*
 * Drops broadcasts whose intent or action is null and forwards the rest, together with the
 * still-reachable target, to dispatchReceive. Only a WeakReference is stored, so this receiver
 * does not keep its target alive.
 */
package com.meizu.assistant.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 弱引用持有目标的广播接收器，目标被回收后不再分发广播
 * </p>
 */
public abstract class WeakReferenceReceiver<T> extends BroadcastReceiver {

    private WeakReference<T> targetRef;

    public WeakReferenceReceiver(T t) {
        targetRef = new WeakReference<T>(t);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Once the target has been collected, every later broadcast is ignored silently.
        T target = targetRef.get();
        if (target == null)
            return;

        dispatchReceive(target, context, intent);
    }

    protected abstract void dispatchReceive(T target, Context context, Intent intent);
}
