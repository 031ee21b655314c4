/*
 * Defines the host's ad callbacks and bridges them to the plugin's listener interface. createProxy
 * builds a dynamic proxy for the plugin's IAdListener class, loaded through AdManager's class
 * loader, and the handler routes each plugin call by method name to the host listener. Calls the
 * handler does not route, and all calls when the listener is null, do nothing, and invoke always
 * returns null.
 */
package com.meizu.advertise.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.meizu.advertise.log.AdLog;
import com.meizu.reflection.Reflect;

public interface AdListener {
    void onLoadFinished();

    void onNoAd(long ts);

    void onError(String errorMsg);

    void onExposed();

    void onClick();

    class AdListenerHandler implements InvocationHandler {
        private AdListener listener;

        public static Class<?> getListenerClass() throws Exception {
            return Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.listener.IAdListener").getHandledClass();
        }

        private AdListenerHandler(AdListener listener) {
            this.listener = listener;
        }

        public static Object createProxy(AdListener listener) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> listenerClass = getListenerClass();
            AdListenerHandler handler = new AdListenerHandler(listener);
            Object proxy = Proxy.newProxyInstance(classLoader, new Class<?>[]{listenerClass}, handler);
            return proxy;
        }

        /**
         * Arguments are read by position and cast to the type each host method expects; for
         * example, args[0] is unboxed to long for onNoAd.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (listener == null) return null;
            String methodName = method.getName();
            AdLog.log("com.meizu.advertise.api AdListener invoke:" + methodName);
            if ("onLoadFinished".equals(methodName)) {
                listener.onLoadFinished();
            } else if ("onNoAd".equals(methodName)) {
                long ts = (long) args[0];
                listener.onNoAd(ts);
            } else if ("onError".equals(methodName)) {
                String errorMsg = (String) args[0];
                listener.onError(errorMsg);
            } else if ("onExposed".equals(methodName)) {
                listener.onExposed();
            } else if ("onClick".equals(methodName)) {
                listener.onClick();
            } else if ("onClose".equals(methodName)) {
                // An onClose call serves two kinds of host listener. A CountdownListener gets the
                // int first argument through onCountdown, which is skipped when the call carries
                // no arguments. Otherwise an AdInteraction is released, so a CountdownListener is
                // never released here.
                if (listener instanceof CountdownListener) {
                    if (args != null) {
                        int countdown = (int) args[0];
                        ((CountdownListener) listener).onCountdown(countdown);
                    }
                }else if (listener instanceof AdInteraction) {
                    ((AdInteraction) listener).release();
                }
            } else if ("onAdButtonClick".equals(methodName)) {
                // Only an AdListener2 hears this call; it receives the int first argument through
                // onError(int).
                if (listener instanceof AdListener2){
                    AdListener2 listener2 = (AdListener2) this.listener;
                    if(args!=null){
                        listener2.onError((int)args[0]);
                    }
                }
            } else if ("onDataLoadFinished".equals(methodName)) {
            }
            return null;
        }
    }
}
