/*
 * Logs caught exceptions in two places: a numbered warning in the system log and the stack trace
 * string in LogBuffer. The counter is a static field reset by release().
 */
package com.lorleza.geek.sdk.scene;

import android.util.Log;

import com.lorleza.geek.sdk.util.LogBuffer;

/**
 * 记录 SDK 内部捕获的异常：写入系统日志和 SDK 日志缓冲。
 */
public final class ErrorReporter {
    private static final String TAG = "GeekSdk";
    private static volatile ErrorReporter instance;
    private static int count;

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        if (instance == null) {
            synchronized (ErrorReporter.class) {
                if (instance == null) {
                    instance = new ErrorReporter();
                }
            }
        }
        return instance;
    }

    /** 在静态上下文中上报前确保实例存在 */
    public static void prepare() {
        getInstance();
    }

    public static void report(Throwable e) {
        // Null is ignored and does not advance the counter.
        if (e == null) {
            return;
        }
        // Counts from 1 since the last release, e.g. the third report is logged as error #3.
        count++;
        Log.w(TAG, "error #" + count, e);
        LogBuffer.log(Log.getStackTraceString(e));
    }

    public static synchronized void release() {
        instance = null;
        count = 0;
    }
}
