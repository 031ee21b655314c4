/*
 * Base for loaders that turn fetched data into controllers or RemoteViews and pass them to a
 * ResultCallback. With the callback-only constructor contextRef stays null, so subclasses built
 * that way must not read it.
 */
package com.meizu.flyme.quickcardsdk.view.loader.remote;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.network.DataCallback;
import com.meizu.flyme.quickcardsdk.callback2.ResultCallback;

import java.lang.ref.WeakReference;

public abstract class BaseRemoteLoader<T, K> implements DataCallback<T> {
    protected WeakReference<Context> contextRef;
    protected ResultCallback<K> callback;

    protected BaseRemoteLoader(Context context, ResultCallback<K> callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    protected BaseRemoteLoader(ResultCallback<K> callback) {
        this.callback = callback;
    }
}
