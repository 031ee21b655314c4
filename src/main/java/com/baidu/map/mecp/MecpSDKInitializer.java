/*
 * Stores the application context in MecpHelper, then applies the channel configuration; it must
 * run before MecpHelper.getContext is read.
 */
package com.baidu.map.mecp;

import android.content.Context;

import com.baidu.map.mecp.util.MecpHelper;

/**
 * Entry point of the SDK: keeps the application context and picks the channel's keys.
 */
public class MecpSDKInitializer {

    public static void initialize(Context context) {
        MecpHelper.setContext(context.getApplicationContext());
        MecpHelper.applyChannelConfig();
    }
}
