/*
 * Hosts a suspension ad in a RelativeLayout, with its view constructed by reflection from the
 * plugin class loader and parented to this layout. The only calls forwarded are the window attach
 * and detach callbacks. Construction and forwarding failures go to AdManager.handleException and
 * are not rethrown.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meizu.reflection.Reflect;

public class SuspensionAd extends RelativeLayout {

    private Object pluginView;

    public SuspensionAd(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createPluginView(context);
    }

    public SuspensionAd(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPluginView(context);
    }

    /**
     * The plugin's (Context, ViewGroup) constructor receives a plugin context and this layout. A
     * failure leaves pluginView null.
     */
    private void createPluginView(@NonNull Context context) {
        try {
            ClassLoader classMLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(context);
            pluginView = Reflect.getClassHandle(classMLoader, "com.meizu.advertise.plugin.views.SuspensionAd").getConstructor(Context.class, ViewGroup.class).newInstance(pluginContext, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs first, so the RelativeLayout's attach handling completes before the plugin
        // view is notified.
        super.onAttachedToWindow();
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SuspensionAd").getMethod("onAttachedToWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // super runs first here too, and any exception from the reflective call is caught so
        // detaching never throws.
        super.onDetachedFromWindow();
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SuspensionAd").getMethod("onDetachedFromWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
