package com.meizu.syncsdk.api;

import com.meizu.syncsdk.SyncException;

/**
 * Receives sync progress. onError accepts any number of exceptions.
 */
public interface SyncListener {
    // on start
    void onStart();

    // on message
    void onMessage(String msg);

    // on error
    void onError(SyncException... error);

    // on finish
    void onFinish();
}
