/*
 * Single-method listener that receives a new boolean state each time it changes.
 */
package com.meizu.assistant.remote.callback;

public interface BooleanCallback {
    void onStateChanged(boolean value);
}
