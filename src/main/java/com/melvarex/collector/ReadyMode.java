/*
 * Chooses whether a run needs every registered collector ready, or one.
 */
package com.melvarex.collector;

public enum ReadyMode {
    AT_LEAST_ONE_READY,
    NEED_ALL_READY
}
