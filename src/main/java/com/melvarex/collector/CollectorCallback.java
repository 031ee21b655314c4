/*
 * Receives CollectorManager's run events; name-key and tag arrays line up, one entry per
 * collector.
 */
package com.melvarex.collector;

public interface CollectorCallback {
    void onStart();

    void onProgress(float progress);

    void onPending(String[] nameKeys, String[] tags);

    void onReady(String[] nameKeys, String[] tags);

    void onError(String nameKey, String message);

    void onFinish();
}
