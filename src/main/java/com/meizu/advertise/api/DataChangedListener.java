/*
 * Defines a host data-change callback and wraps it in a dynamic proxy of the plugin's
 * AdDataChangedListener interface, so plugin code can call onChanged on host code. The handler
 * keeps the proxy it created. This makes every proxy compare equal only to itself, while it hashes
 * like the wrapped listener.
 */
package com.meizu.advertise.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.meizu.reflection.Reflect;

public interface DataChangedListener {

    void onChanged();

    class ListenerHandler implements InvocationHandler {
        private DataChangedListener listener;
        private Object proxy;

        private ListenerHandler(DataChangedListener listener) {
            this.listener = listener;
        }

        public static Class getListenerClass(ClassLoader classLoader) throws Exception {
            return Reflect.getClassHandle(classLoader,
                    "com.meizu.advertise.plugin.data.AdDataChangedListener").getHandledClass();
        }

        public static Object createProxy(ClassLoader classLoader, DataChangedListener listener) throws Exception {
            if (listener == null) return null;
            Class clz = getListenerClass(classLoader);
            Class<?>[] interfaces = new Class<?>[]{clz};
            ListenerHandler handler = new ListenerHandler(listener);
            handler.proxy = Proxy.newProxyInstance(classLoader, interfaces, handler);
            return handler.proxy;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            if ("onChanged".equals(methodName)) {
                listener.onChanged();
                return null;
            }
            // Other calls, such as equals, hashCode and toString on the proxy, run on this handler
            // itself, so proxy.equals(x) becomes this.equals(x).
            return method.invoke(this, args);
        }

        /**
         * True only when obj is this handler's own proxy; the later checks never return true.
         */
        @Override
        public boolean equals(Object obj) {
            if (proxy == obj) return true;
            if (obj == null || proxy == null || proxy.getClass() != obj.getClass()) return false;
            return obj == proxy ? true : false;
        }

        @Override
        public int hashCode() {
            return listener != null ? listener.hashCode() : 0;
        }
    }
}
