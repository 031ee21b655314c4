/*
 * Hosts a splash ad whose view is constructed by reflection from the plugin class loader and
 * parented to this FrameLayout. Its timing getters and the window attach and detach callbacks
 * forward to that instance by method name. When pluginView is null or a call throws, the getters
 * return 0, the callbacks do nothing, and the exception goes to AdManager.handleException.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.reflection.Reflect;

public class SplashAd extends FrameLayout {

    /**
     * Null if the plugin class could not be constructed. The getters then return 0 without any
     * reflective call.
     */
    private Object pluginView;

    public SplashAd(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createPluginView(context);
    }

    public SplashAd(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createPluginView(context);
    }

    private void createPluginView(@NonNull Context context) {
        try {
            ClassLoader mClassLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(context);
            // The plugin constructor takes (Context, ViewGroup). It is given a plugin context and
            // this layout as the parent.
            pluginView = Reflect.getClassHandle(mClassLoader, "com.meizu.advertise.plugin.views.SplashAd").getConstructor(Context.class, ViewGroup.class).newInstance(pluginContext, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public long getShowTime() {
        if (pluginView == null) return 0;
        try {
            // The boxed Long from the plugin is unboxed with a (long) cast. A null or wrong-typed
            // result throws inside the try, so the method returns 0.
            return (long) Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SplashAd").getMethod("getShowTime").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
            return 0;
        }
    }

    public long getRemainTime() {
        if (pluginView == null) return 0;
        try {
            // Same fallback as getShowTime, so 0 covers no plugin, a failed call and a genuinely
            // zero remaining time.
            return (long) Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SplashAd").getMethod("getRemainTime").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
            return 0;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs before forwarding, and the same holds on detach.
        super.onAttachedToWindow();
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SplashAd").getMethod("onAttachedToWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SplashAd").getMethod("onDetachedFromWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
