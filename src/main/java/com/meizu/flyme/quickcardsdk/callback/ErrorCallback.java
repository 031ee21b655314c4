/*
 * Single-method contract for reporting a failure as a message string; the other callbacks extend
 * it.
 */
package com.meizu.flyme.quickcardsdk.callback;

public interface ErrorCallback {
    void onError(String msg);
}
