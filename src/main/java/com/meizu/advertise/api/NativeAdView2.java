/*
 * Declares a self-rendered native ad view that the host fills with its own views and notifies when
 * it is attached or detached. ReflectNativeAdView forwards every call to the plugin's NativeAdView
 * instance by reflection. create loads that class through AdManager's class loader and builds the
 * target with its static newInstance(Context, ViewGroup); each interface method then invokes the
 * same-named method on the target. A null target turns every call into a no-op, and any exception
 * is printed and dropped rather than thrown.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.reflection.Reflect;
import com.meizu.reflection.ReflectionProvider;

/**
 * 通用的，样式定制的自渲染View.
 */
public interface NativeAdView2 {
    /**
     * 设置普通可点击view
     */
    void setOtherClickableViews(View... views);

    /**
     * 设置功能点击按钮
     */
    void setFunctionViews(View... views);

    /**
     * 设置关闭按钮
     */
    void setCloseView(View view);

    /**
     * 设置广告监听
     */
    void setAdListener(AdListener2 listener);

    /**
     * 通知Sdk广告展示了。
     */
    void onAttachedToWindow();

    /**
     * 通知Sdk广告不再展示了
     */
    void onDetachedFromWindow();

     class ReflectNativeAdView implements NativeAdView2 {

        /**
         * Plugin view instance, set once in the constructor; it may be null.
         */
        private final Object target;

        public ReflectNativeAdView(Object target) {
            this.target = target;
        }

        // 反射获取NativeAdView的Class实例
        public static Class getViewClass() throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            String className = "com.meizu.advertise.plugin.nativead.NativeAdView";
            ReflectionProvider.ClassHandle handle = Reflect.getClassHandle(classLoader, className);
            return handle.getHandledClass();
        }

        /**
         * 反射创建NativeAdView
         */
        public static ReflectNativeAdView create(Context context, ViewGroup adViewGroup) throws Exception {
            // Calls the static newInstance with the context and the ad container group, resolving
            // the class through the loader that loaded getViewClass's result.
            Object view = Reflect.getClassHandle(getViewClass().getClassLoader(),
                    "com.meizu.advertise.plugin.nativead.NativeAdView")
                    .getMethod("newInstance", new Class[]{Context.class, ViewGroup.class})
                    .invoke(null, context, adViewGroup);
            return new ReflectNativeAdView(view);
        }

        private Object invokeMethod(String methodName, Class[] paramTypes, Object[] args) throws Exception {
            if (target == null) {
                return null;
            }
            return Reflect.getClassHandle(target)
                    .getMethod(methodName, paramTypes)
                    .invoke(target, args);
        }

        /**
         * Same as invokeMethod but with an empty parameter-type list, used for the attach and
         * detach notifications.
         */
        private Object invokeNoArgMethod(String methodName) throws Exception {
            if (target == null) {
                return null;
            }
            return Reflect.getClassHandle(target)
                    .getMethod(methodName, new Class[]{})
                    .invoke(target);
        }

        @Override
        public void setOtherClickableViews(View... views) {
            try {
                // The views array is wrapped as the single element of the argument array, so it is
                // passed as one View[] argument instead of being spread into separate arguments.
                invokeMethod("setOtherClickableViews", new Class[]{View[].class}, new Object[]{views});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setFunctionViews(View... views) {
            try {
                invokeMethod("setFunctionViews", new Class[]{View[].class}, new Object[]{views});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setCloseView(View view) {
            try {
                invokeMethod("setCloseView", new Class[]{View.class}, new Object[]{view});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setAdListener(AdListener2 listener) {
            try {
                // The listener becomes a proxy of the plugin's listener type, and that type is
                // used as the parameter type so the lookup matches the plugin's setAdListener
                // signature.
                Class listenerClz = AdListener.AdListenerHandler.getListenerClass();
                Object listenerProxy = AdListener.AdListenerHandler.createProxy(listener);
                invokeMethod("setAdListener", new Class[]{listenerClz}, new Object[]{listenerProxy});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAttachedToWindow() {
            try {
                invokeNoArgMethod("onAttachedToWindow");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            try {
                invokeNoArgMethod("onDetachedFromWindow");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
