/*
 * Defines the host's callback for download, install, uninstall and launch events of an advertised
 * app, and a handler that receives those events from the plugin. createProxy loads the plugin's
 * IStatusChangeListener through the AdManager class loader and wraps the given listener in a
 * dynamic proxy of that type, which the plugin can hold as its own listener. Each plugin call
 * reaches invoke, which logs the method name, matches it against the listener's method names and
 * unpacks the arguments by position.
 */
package com.meizu.advertise.api;

import com.meizu.advertise.log.AdLog;
import com.meizu.reflection.Reflect;
import com.meizu.reflection.ReflectionProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 下载安装监听
 */
public interface StatusChangeListener {

    /**
     * 下载开始
     */
    void onDownloadStart(String packageName);

    /**
     * 下载进度
     */
    void onDownloadProgress(String packageName, int percent);

    /**
     * 下载暂停
     */
    void onDownloadPause(String packageName);

    /**
     * Receives the package name and the message that the plugin passed as its second argument.
     * invoke forwards both unchanged.
     */
    void onDownloadError(String packageName, String message);

    /**
     * 下载完成
     */
    void onDownloadSuccess(String packageName);

    /**
     * 安装完成
     */
    void onInstallSuccess(String packageName);

    /**
     * Filled the same way as onDownloadError: the package name comes from the first argument and
     * the message from the second.
     */
    void onInstallError(String packageName, String message);

    /**
     * 卸载
     */
    void onUninstall(String packageName);

    /**
     * 打开
     */
    void onLaunch(String packageName);

    /**
     * Presents a StatusChangeListener to the plugin as its IStatusChangeListener type and
     * dispatches each call by method name.
     */
    class StatusChangeProxy implements InvocationHandler {

        /**
         * Set once by the private constructor. When it is null, invoke returns before logging.
         */
        private StatusChangeListener listener;

        public static Class<?> getStatusChangeListenerClass() throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            String className = "com.meizu.advertise.plugin.views.listener.IStatusChangeListener";
            ReflectionProvider.ClassHandle handle = Reflect.getClassHandle(classLoader, className);
            return handle.getHandledClass();
        }

        /**
         * The interface lookup and newProxyInstance use the same AdManager loader, so the
         * interface is visible to that loader, as Proxy requires.
         */
        public static Object createProxy(StatusChangeListener listener) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> proxyClass = getStatusChangeListenerClass();
            Class<?>[] interfaces = new Class[]{proxyClass};
            InvocationHandler handler = new StatusChangeProxy(listener);
            return Proxy.newProxyInstance(classLoader, interfaces, handler);
        }

        private StatusChangeProxy(StatusChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // With no listener, every status call is dropped.
            if (listener == null) {
                return null;
            }
            String methodName = method.getName();
            // Every name is logged here, including names that match no branch below.
            AdLog.log("com.meizu.advertise.api AdListener invoke:" + methodName);
            // Arguments are read by position: package name first, then percent or message. The
            // plugin interface must keep these names and this parameter order, or calls are
            // silently ignored.
            if ("onDownloadStart".equals(methodName)) {
                // Each branch casts before it calls the listener, so a non-String first argument
                // throws ClassCastException back to the plugin's caller.
                String packageName = (String) args[0];
                listener.onDownloadStart(packageName);
            } else if ("onDownloadProgress".equals(methodName)) {
                String packageName = (String) args[0];
                // percent is unboxed, so the plugin must pass a non-null Integer.
                int percent = (Integer) args[1];
                listener.onDownloadProgress(packageName, percent);
            } else if ("onDownloadPause".equals(methodName)) {
                String packageName = (String) args[0];
                listener.onDownloadPause(packageName);
            } else if ("onDownloadError".equals(methodName)) {
                String packageName = (String) args[0];
                // The message is only cast, not unboxed, so a null message from the plugin reaches
                // the listener as null.
                String message = (String) args[1];
                listener.onDownloadError(packageName, message);
            } else if ("onDownloadSuccess".equals(methodName)) {
                String packageName = (String) args[0];
                listener.onDownloadSuccess(packageName);
            } else if ("onInstallSuccess".equals(methodName)) {
                String packageName = (String) args[0];
                listener.onInstallSuccess(packageName);
            } else if ("onInstallError".equals(methodName)) {
                String packageName = (String) args[0];
                String message = (String) args[1];
                listener.onInstallError(packageName, message);
            } else if ("onUninstall".equals(methodName)) {
                String packageName = (String) args[0];
                listener.onUninstall(packageName);
            } else if ("onLaunch".equals(methodName)) {
                String packageName = (String) args[0];
                listener.onLaunch(packageName);
            }
            // Names not matched above fall through and return null.
            return null;
        }
    }
}
