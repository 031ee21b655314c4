/*
 * A callback with one method that hands a single value, such as a result, to whoever receives it.
 */
package com.xy.bizport.util;

/**
 * Receives one result, such as a server response.
 */
public interface Consumer<T> {
    void accept(T t);
}
