/*
 * In QuickAppApi each query ends in exactly one of these two calls, made on the main thread.
 */
package com.meizu.flyme.quickappsdk.callback;

/**
 * Answer of a quick-app platform query: the value, or the failure.
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
