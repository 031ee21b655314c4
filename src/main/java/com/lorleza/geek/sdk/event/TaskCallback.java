/*
 * Single-method result callback; LocationProvider always passes null.
 */
package com.lorleza.geek.sdk.event;

/**
 * 异步任务（如定位）的结果回调
 */
public interface TaskCallback {
    void onResult(String result);
}
