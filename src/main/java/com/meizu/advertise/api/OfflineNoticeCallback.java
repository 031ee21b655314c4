/*
 * Lets the plugin ask the host to show or cancel an offline notice. createProxy builds a dynamic
 * proxy that implements the plugin's OfflineNoticeFactory type, loaded through AdManager's class
 * loader, and OfflineNoticeProxy routes the proxy's calls to a host OfflineNoticeCallback.
 */
package com.meizu.advertise.api;

import com.meizu.reflection.Reflect;
import com.meizu.reflection.ReflectionProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 断网信息回调
 */
public interface OfflineNoticeCallback {
    void showNotice(String msg);

    void cancelNotice();

    class OfflineNoticeProxy implements InvocationHandler {

        private OfflineNoticeCallback callback;

        public static Class<?> getOfflineNoticeClass() throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            String className = "com.meizu.advertise.plugin.download.OfflineNoticeFactory";
            ReflectionProvider.ClassHandle handle = Reflect.getClassHandle(classLoader, className);
            return handle.getHandledClass();
        }

        /**
         * The proxy class is defined in AdManager's class loader, the same loader
         * getOfflineNoticeClass uses to resolve the interface.
         */
        public static Object createProxy(OfflineNoticeCallback callback) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> proxyClass = getOfflineNoticeClass();
            Class<?>[] interfaces = new Class[]{proxyClass};
            InvocationHandler handler = new OfflineNoticeProxy(callback);
            return Proxy.newProxyInstance(classLoader, interfaces, handler);
        }

        private OfflineNoticeProxy(OfflineNoticeCallback callback) {
            this.callback = callback;
        }

        /**
         * Dispatches by method name only: showNotice passes its first argument as the message,
         * cancelNotice takes none, and any other method is invoked reflectively on the callback.
         * With a null callback, every call returns null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (callback == null) {
                return null;
            }

            String methodName = method.getName();
            if ("showNotice".equals(methodName)) {

                String msg = (String) args[0];
                callback.showNotice(msg);
            } else if ("cancelNotice".equals(methodName)) {

                callback.cancelNotice();
            } else {
                return method.invoke(callback, args);
            }
            return null;
        }
    }
}
