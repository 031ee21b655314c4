/*
 * Callback that receives either a typed result or a failure message.
 */
package com.meizu.flyme.quickcardsdk.callback2;

public interface ResultCallback<K> {
    void onSuccess(K result);

    void onFailure(String msg);
}
