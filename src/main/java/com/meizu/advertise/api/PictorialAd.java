/*
 * Hosts a pictorial ad whose view is constructed by reflection from the plugin class loader, with
 * this FrameLayout as its parent. Its only other job is forwarding the window attach and detach
 * callbacks to that instance by method name. When construction failed, pluginView is null and
 * forwarding is skipped. Reflective failures go to AdManager.handleException.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.reflection.Reflect;

public class PictorialAd extends FrameLayout {

    private Object pluginView;

    public PictorialAd(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createPluginView(context);
    }

    public PictorialAd(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPluginView(context);
    }

    private void createPluginView(@NonNull Context context) {
        try {
            ClassLoader mClassLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(context);
            // The plugin's (Context, ViewGroup) constructor receives a plugin context and this
            // layout. Any failure leaves pluginView null.
            pluginView = Reflect.getClassHandle(mClassLoader, "com.meizu.advertise.plugin.views.PictorialAd").getConstructor(Context.class, ViewGroup.class).newInstance(pluginContext, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // super is called first, so this layout's own attach handling runs even when forwarding is
        // skipped or fails.
        super.onAttachedToWindow();
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.PictorialAd").getMethod("onAttachedToWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.PictorialAd").getMethod("onDetachedFromWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
