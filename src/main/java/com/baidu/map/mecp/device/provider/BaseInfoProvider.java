/*
 * Abstract base for data providers: each subclass builds a BaseParams snapshot in collect() and,
 * as an Observer, reacts to notifications.
 */
package com.baidu.map.mecp.device.provider;

import android.content.Context;

import com.baidu.map.mecp.params.BaseParams;

import java.util.Observer;

public abstract class BaseInfoProvider implements Observer {
    protected Context context;

    public abstract BaseParams collect();

    public BaseInfoProvider(Context context) {
        this.context = context;
    }
}
