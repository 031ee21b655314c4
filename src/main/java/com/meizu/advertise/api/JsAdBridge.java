/*
 * Bridges ad actions from web content to a plugin-side JsAdBridge loaded by reflection. The
 * constructor wraps the caller's UrlLoader in a proxy of the plugin's web view interface and
 * builds the delegate with it and a plugin context. Each public method then looks up the
 * delegate's method by name and argument types and invokes it. Each method returns quietly when
 * the delegate is null, and all exceptions go to AdManager.handleException.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.meizu.reflection.Reflect;

public class JsAdBridge {

    public static final String OBJECT_NAME = "mzAd";

    /**
     * The single plugin class name shared by the constructor and every method lookup.
     */
    private static final String DELEGATE_CLASS_NAME = "com.meizu.advertise.plugin.js.JsAdBridge";

    /**
     * Null when construction failed. Each method returns early in that case.
     */
    private Object mDelegate;
    private OnClickCallback mOnClickListener;

    public JsAdBridge(Context context, UrlLoader urlLoader) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(context);
            // The constructor's second parameter type is resolved from the same class loader as
            // the proxy, so both refer to one plugin interface.
            mDelegate = Reflect.getClassHandle(classLoader, DELEGATE_CLASS_NAME)
                    .getConstructor(Context.class, UrlLoader.WebViewProxyHandler.getIWebViewClass(classLoader))
                    .newInstance(pluginContext, UrlLoader.WebViewProxyHandler.createProxy(urlLoader, classLoader));
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void call(String action, @Nullable String param, @Nullable String callback) {
        if (mDelegate == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), DELEGATE_CLASS_NAME)
                    .getMethod("call", String.class, String.class, String.class).invoke(mDelegate, action, param, callback);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * The listener is stored before the null check, and this is returned for chaining.
     */
    public JsAdBridge setClickListener(@Nullable OnClickCallback listener) {
        mOnClickListener = listener;
        if (mDelegate == null) return this;
        try {
            Class onClickListenerClass = OnClickCallback.OnClickProxy.getOnClickListenerClass();
            // The plugin expects its own listener type, so the host callback is wrapped in a proxy
            // of the class returned by getOnClickListenerClass.
            Object onClickListenerIn = OnClickCallback.OnClickProxy.createProxy(listener);
            Reflect.getClassHandle(AdManager.getClassLoader(), DELEGATE_CLASS_NAME)
                    .getMethod("setClickListener", onClickListenerClass).invoke(mDelegate, onClickListenerIn);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return this;
    }

    public void mzAdCallback(String callback, @Nullable String param) {
        if (mDelegate == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), DELEGATE_CLASS_NAME)
                    .getMethod("mzAdCallback", String.class, String.class).invoke(mDelegate, callback, param);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void mzAdCall(String action, @Nullable String param) {
        if (mDelegate == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), DELEGATE_CLASS_NAME)
                    .getMethod("mzAdCall", String.class, String.class).invoke(mDelegate, action, param);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * mDelegate is not cleared here, so later calls still forward to the released delegate.
     */
    public void release() {
        if (mDelegate == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), DELEGATE_CLASS_NAME)
                    .getMethod("release").invoke(mDelegate);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
