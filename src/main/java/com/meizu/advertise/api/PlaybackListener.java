/*
 * Receives visibility and full-screen changes from the plugin. createProxy wraps a host
 * PlaybackListener in a dynamic proxy that implements the plugin's IPlaybackControllListener type,
 * and the handler translates calls by method name.
 */
package com.meizu.advertise.api;

import com.meizu.advertise.log.AdLog;
import com.meizu.reflection.Reflect;
import com.meizu.reflection.ReflectionProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 可视化与全屏回调接口
 */
public interface PlaybackListener {

    void onVisibilityChange(int visibility);

    void onFullScreenChange(boolean fullScreen);

    class PlaybackListenerProxy implements InvocationHandler {

        private PlaybackListener listener;

        public static Class<?> getPlaybackListenerClass() throws Exception {
            ClassLoader loader = AdManager.getClassLoader();
            String className = "com.meizu.advertise.plugin.views.listener.IPlaybackControllListener";
            ReflectionProvider.ClassHandle handle = Reflect.getClassHandle(loader, className);
            return handle.getHandledClass();
        }

        /**
         * Both the interface lookup and the proxy use AdManager's class loader, so the proxy
         * implements the plugin's copy of the interface.
         */
        public static Object createProxy(PlaybackListener listener) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> listenerCls = getPlaybackListenerClass();
            InvocationHandler handler = new PlaybackListenerProxy(listener);
            Class<?>[] interfaces = new Class[]{listenerCls};
            return Proxy.newProxyInstance(classLoader, interfaces, handler);
        }

        private PlaybackListenerProxy(PlaybackListener listener) {
            this.listener = listener;
        }

        /**
         * Logs each method name, then unboxes args[0] to boolean for onFullScreenChange or to int
         * for onVisibilityChange. Every call returns null, and a null listener returns before
         * anything is logged.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (listener == null) {
                return null;
            }
            String methodName = method.getName();
            AdLog.log("com.meizu.advertise.api PlaybackControllListener invoke:" + methodName);
            // The two checks are separate ifs; because one name cannot match both, at most one
            // branch runs.
            if ("onFullScreenChange".equals(methodName)) {

                boolean fullScreen = (Boolean) args[0];
                listener.onFullScreenChange(fullScreen);
            }
            if ("onVisibilityChange".equals(methodName)) {

                int visibility = (Integer) args[0];
                listener.onVisibilityChange(visibility);
            }
            return null;
        }
    }
}
