/*
 * Wraps android.util.Log at the info and error levels under one shared tag, and a single static
 * flag gates both methods.
 */
package com.rendazo.sx;

import android.util.Log;

/**
 * 用于SDK运行时输出LOG，logDisabled 为 true 时不输出。
 */
public class SdkLog {

    private static boolean logDisabled = true;

    public static void logInfo(String msg){
        if(logDisabled) return;
        Log.i("SW_SUIXING_SDK",msg);
    }
    public static void logError(String msg){
        if(logDisabled) return;
        Log.e("SW_SUIXING_SDK",msg);
    }

}
