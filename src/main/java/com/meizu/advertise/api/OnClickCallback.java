/*
 * Defines a one-method click callback and a handler that lets the plugin call it through a dynamic
 * proxy of the plugin's IOnClickListener interface. createProxy resolves that interface through
 * the AdManager class loader and builds the proxy with the same loader. Each plugin call goes to
 * invoke, which logs the method name and forwards only onClick.
 */
package com.meizu.advertise.api;

import com.meizu.advertise.log.AdLog;
import com.meizu.reflection.Reflect;
import com.meizu.reflection.ReflectionProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 点击回调
 */
public interface OnClickCallback {
    void onClick();

    /**
     * Presents an OnClickCallback to the plugin as its IOnClickListener type. Every call is
     * logged, but only onClick reaches the callback. Other calls, and any call made when there is
     * no callback, return null.
     */
    class OnClickProxy implements InvocationHandler {

        private OnClickCallback callback;

        public static Class<?> getOnClickListenerClass() throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            String className = "com.meizu.advertise.plugin.views.listener.IOnClickListener";
            ReflectionProvider.ClassHandle handle = Reflect.getClassHandle(classLoader, className);
            return handle.getHandledClass();
        }

        /**
         * The interface is looked up through the same AdManager loader passed to newProxyInstance,
         * so it is visible to that loader, as Proxy requires.
         */
        public static Object createProxy(OnClickCallback callback) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> proxyClass = getOnClickListenerClass();
            Class<?>[] interfaces = new Class[]{proxyClass};
            InvocationHandler handler = new OnClickProxy(callback);
            return Proxy.newProxyInstance(classLoader, interfaces, handler);
        }

        private OnClickProxy(OnClickCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // A null callback returns here, before the log line, so such calls leave nothing in
            // AdLog.
            if (callback == null) {
                return null;
            }

            String methodName = method.getName();
            AdLog.log("com.meizu.advertise.api OnClickListener invoke:" + methodName);
            if ("onClick".equals(methodName)) {

                callback.onClick();
            }

            return null;
        }
    }
}
