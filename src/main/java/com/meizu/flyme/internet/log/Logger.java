/*
 * Takes tagged log messages at four levels, plus error with a throwable; implementations decide
 * where messages go.
 */
package com.meizu.flyme.internet.log;

/**
 * 用于调试应用内部逻辑
 */
public interface Logger {

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);

    /**
     * Error level, with a throwable attached.
     */
    void errorWithException(String tag, String message, Throwable t);
}
