/*
 * RequestManager2 calls onStart on the calling thread, then onSuccess or onError on the main
 * thread.
 */
package com.meizu.flyme.quickcardsdk.network;

/**
 * Progress of one card server request: started, answered with T, or failed with a message.
 */
public interface DataCallback<T> {
    void onStart();

    void onSuccess(T result);

    void onError(String msg);
}
