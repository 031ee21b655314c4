/*
 * Hosts a plug-in ad view inside this FrameLayout and reaches the plug-in class only through
 * reflection on AdManager's class loader. The constructor builds the plug-in view with a plug-in
 * context and this frame as its parent. If that fails, pluginView stays null and every later call
 * does nothing. bindData and setAdListener turn host objects into plug-in types before invoking:
 * AdData is unwrapped and the listener becomes a proxy.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.reflection.Reflect;

/**
 * A feed ad item: the plug-in's ad view for one AdData, inside this frame. create(context) makes one,
 * bindData(adData) binds the ad (null when the plug-in has no view for it), setAdListener(listener) listens to it.
 */
public class AdView extends FrameLayout {
    /**
     * This is null when construction failed, and it is checked before each reflective call.
     */
    private Object pluginView;

    private AdView(Context context) {
        super(context);
        try {
            pluginView = Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.AdView")
                    .getConstructor(Context.class, ViewGroup.class)
                    .newInstance(AdManager.newPluginContext(context), this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public static AdView create(Context context) {
        return new AdView(context);
    }

    public AdView bindData(AdData adData) {
        if (pluginView == null) {
            return null;
        }
        try {
            Reflect.getClassHandle(pluginView).getMethod("bindData", AdData.PluginAdData.getDataClass(AdManager.getClassLoader()))
                    .invoke(pluginView, AdData.PluginAdData.unwrap(adData));
            // The method returns this frame only after the plug-in call succeeds, so a null result
            // always means no ad was bound.
            return this;
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return null;
    }

    public void setAdListener(AdInteraction listener) {
        if (pluginView == null) {
            return;
        }
        try {
            Reflect.getClassHandle(pluginView).getMethod("setAdListener", AdListener.AdListenerHandler.getListenerClass())
                    .invoke(pluginView, AdListener.AdListenerHandler.createProxy(listener));
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
