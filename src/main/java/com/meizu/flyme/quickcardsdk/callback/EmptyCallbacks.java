/*
 * Callback contract for a load that yields a card, no data, or an error.
 */
package com.meizu.flyme.quickcardsdk.callback;

public interface EmptyCallbacks {
    public interface EmptyCallback<T> extends ErrorCallback {
        void onNoData();
        void onLoaded(T card);
    }
}
