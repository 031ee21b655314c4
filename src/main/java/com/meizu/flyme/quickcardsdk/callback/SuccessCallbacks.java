/*
 * Generic callback reporting a result, an empty result, or, through ErrorCallback, an error
 * message.
 */
package com.meizu.flyme.quickcardsdk.callback;

public interface SuccessCallbacks {
    interface SuccessCallback<T> extends ErrorCallback {
        void onSuccess(T t);
        void onEmpty();
    }
}
