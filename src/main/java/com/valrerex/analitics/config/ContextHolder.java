/*
 * Keeps the application context in the static CommonUtils2.appContext; setContext must run before
 * any manager constructor calls getContext.
 */
package com.valrerex.analitics.config;

import android.content.Context;

import com.valrerex.analitics.util.CommonUtils2;

/**
 * 简单封装，存取单例上下文
 */
public class ContextHolder {
    public static Context getContext() {
        return CommonUtils2.appContext;
    }

    public static void setContext(Context context) {
        CommonUtils2.appContext = context.getApplicationContext();
    }
}
