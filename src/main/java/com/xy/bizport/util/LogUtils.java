/*
 * Joins an event code and a message into one log line: format(3, "done") gives "[3] done".
 */
package com.xy.bizport.util;

/**
 * Log lines of the public-number service: a numbered event and its message.
 */
public class LogUtils {

    public static String format(int code, String message) {
        return "[" + code + "] " + message;
    }
}
