/*
 * Static facade that forwards log calls to one file logger, which init builds with a cache count
 * of 1. Until a delegate is set, every logging call is dropped.
 */
package com.meizu.syncsdk.storage;

import android.content.Context;

import com.meizu.flyme.internet.log.FileLogger;
import com.meizu.flyme.internet.log.Logger;

/**
 * 同步日志保存到文件
 */
public class SyncLog {
    private static Logger delegate;

    public static void init(Context context) {
        FileLogger.LoggerBuilder builder=FileLogger.LoggerBuilder.create(context);
        builder.setCacheCount(1);
        setDelegate(builder.build());
    }

    public static void setDelegate(FileLogger delegate) {
        // Only the first delegate is kept, so later setDelegate or init calls have no effect.
        if(SyncLog.delegate ==null){
            SyncLog.delegate = delegate;
        }
    }

    /**
     * Each method passes messages on at a different level than its name: info writes debug, warn
     * writes info, and debug writes error.
     */
    public static void info(String tag, String msg) {
        if(delegate !=null) {
            delegate.debug(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if(delegate !=null) {
            delegate.info(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if(delegate !=null) {
            delegate.error(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        if(delegate !=null) {
            delegate.errorWithException(tag, msg, e);
        }
    }

}
