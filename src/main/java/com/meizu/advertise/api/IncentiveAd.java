/*
 * Wraps an incentive ad whose view is built by reflection from the plugin class loader and
 * attached to this FrameLayout. Each getter and setter forwards to the plugin instance by method
 * name. When pluginView is null or a call throws, the getters fall back to 0 or false and setters
 * do nothing. Exceptions go to AdManager.handleException and are never rethrown.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.advertise.log.AdLog;
import com.meizu.reflection.Reflect;

public class IncentiveAd extends FrameLayout {

    /**
     * Null when the plugin class could not be constructed. Each method checks it before
     * reflecting.
     */
    private Object pluginView;

    public IncentiveAd(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createPluginView(context);
    }

    public IncentiveAd(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPluginView(context);
    }

    /**
     * The plugin's (Context, ViewGroup) constructor receives a plugin context and this layout. A
     * failure leaves pluginView null instead of failing view inflation.
     */
    private void createPluginView(@NonNull Context context) {
        try {
            ClassLoader classMLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(context);
            pluginView = Reflect.getClassHandle(classMLoader, "com.meizu.advertise.plugin.views.IncentiveAd").getConstructor(Context.class, ViewGroup.class).newInstance(pluginContext, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * The plugin's boxed Long is unboxed with a (long) cast. A null or non-Long result throws
     * inside the try and yields 0.
     */
    public long getShowTime() {
        if (pluginView == null) return 0;
        try {
            return (long) Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.IncentiveAd").getMethod("getShowTime").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
            return 0;
        }
    }

    /**
     * Same fallback as getShowTime. Both the missing-plugin case and the failure case give 0, so 0
     * cannot tell "no time left" from "unknown".
     */
    public long getRemainTime() {
        if (pluginView == null) return 0;
        try {
            return (long) Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.IncentiveAd").getMethod("getRemainTime").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
            return 0;
        }
    }

    /**
     * 获取当前广告视频播放位置
     */
    public int getCurrentPosition() {
        AdLog.log("com.meizu.advertise.api.IncentiveAd.getCurrentPosition");
        if (pluginView == null) return 0;
        try {
            return (int)Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.IncentiveAd").getMethod("getCurrentPosition").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
            return 0;
        }
    }

    /**
     * 设置是否静音
     */
    public void setMuteMode(boolean muteMode) {
        // The requested mode is logged before the null check, so it is recorded even when the call
        // goes nowhere.
        AdLog.log("com.meizu.advertise.api.IncentiveAd.setMuteMode:" + muteMode);
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.IncentiveAd").getMethod("setMuteMode", boolean.class).invoke(pluginView, muteMode);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * 返回是否静音true-静音
     */
    public boolean getMuteMode() {
        AdLog.log("com.meizu.advertise.api.IncentiveAd.getMuteMode");
        if (pluginView == null) return false;
        try {
            // Falls back to false, meaning not muted, whenever the plugin is missing or the call
            // fails.
            return (boolean) Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.IncentiveAd").getMethod("getMuteMode").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs before forwarding, and the same holds on detach, so the plugin sees the
        // container already attached.
        super.onAttachedToWindow();
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.IncentiveAd").getMethod("onAttachedToWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.IncentiveAd").getMethod("onDetachedFromWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
