/*
 * Receives each MSG_ERROR record: name key, type, message, log text, extra.
 */
package com.melvarex.collector.log;

public interface LogListener {
    void onLog(String who, int reason, String msg, String LOG, Object data);
}
