/*
 * Single-method callback that hands one result of type T to its receiver.
 */
package com.meizu.assistant.api;

public interface ResultCallback<T> {
    void onResult(T t);
}
