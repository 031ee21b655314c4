/*
 * Exposes a host UrlLoader to the plugin as its IWebView type. createProxy wraps the loader in a
 * dynamic proxy in the given class loader, and the handler sends loadUrl to the loader while every
 * other method runs on the handler itself.
 */
package com.meizu.advertise.api;

import com.meizu.reflection.Reflect;
import com.meizu.reflection.ReflectionProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 网页加载接口，通过代理提供给插件的IWebView.
 */

public interface UrlLoader {

    /**
     * 加载指定的url
     */
    void loadUrl(String url);

    class WebViewProxyHandler implements InvocationHandler {

        private UrlLoader listener;

        private Object proxy;

        private WebViewProxyHandler(UrlLoader listener) {
            this.listener = listener;
        }

        // 反射获取IWebView.class
        public static Class<?> getIWebViewClass(ClassLoader loader) throws Exception {
            String className = "com.meizu.advertise.plugin.js.IWebView";
            ReflectionProvider.ClassHandle handle = Reflect.getClassHandle(loader, className);
            return handle.getHandledClass();
        }

        /**
         * Returns null for a null listener, so invoke never sees a null listener. The proxy is
         * stored in the handler after creation because equals compares against it.
         */
        public static Object createProxy(UrlLoader listener, ClassLoader loader) throws Exception {
            if (listener == null) {
                return null;
            }
            Class<?>[] classes = new Class[]{getIWebViewClass(loader)};
            WebViewProxyHandler handler = new WebViewProxyHandler(listener);
            Object proxy = Proxy.newProxyInstance(loader, classes, handler);
            handler.proxy = proxy;
            return proxy;
        }

        /**
         * For example, proxy.equals(proxy) reaches the handler's equals with the proxy as argument
         * and returns true, while hashCode on the proxy returns the listener's hash.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            if ("loadUrl".equals(methodName)) {
                String url = (String) args[0];
                listener.loadUrl(url);
            } else {
                return method.invoke(this, args);
            }
            return null;
        }

        /**
         * True only for the very proxy instance this handler serves; null, a different class or
         * another proxy gives false.
         */
        @Override
        public boolean equals(Object obj) {
            if (proxy == obj) {
                return true;
            }

            if (obj == null || proxy == null || (proxy.getClass() != obj.getClass())) {
                return false;
            }
            return (obj == proxy);
        }

        @Override
        public int hashCode() {
            return listener != null ? listener.hashCode() : 0;
        }
    }
}
