/*
 * Wraps a plugin-side MzAdSlot object, loaded through AdManager's class loader, so host code can
 * configure an ad slot without linking against the plugin class. create builds the wrapped
 * instance through the plugin class's static newInstance. Each setter forwards its value by method
 * name through invokeMethod, and unwrap hands the raw object back so it can be passed to plugin
 * calls. Setter failures are printed and swallowed, so a missing plugin method leaves the slot
 * unchanged and no error reaches the caller.
 */
package com.meizu.advertise.api;

import com.meizu.reflection.Reflect;
import com.meizu.reflection.ReflectionProvider;

import java.util.Map;

/**
 * 广告内容参数
 */

public interface AdSlotContainer {
     class ReflectAdSlot implements AdSlotContainer {

        /**
         * The plugin object that every setter targets; while it is null, the setters do nothing.
         */
        public Object slotObject;

        // 反射获取Class实例
        public static Class getSlotClass() throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            String className = "com.meizu.advertise.plugin.data.MzAdSlot";
            ReflectionProvider.ClassHandle handle = Reflect.getClassHandle(classLoader, className);
            return handle.getHandledClass();
        }

        public ReflectAdSlot(Object slotObject) {
            this.slotObject = slotObject;
        }

        public Object getSlotObject() {
            return slotObject;
        }


        /**
         * Accepts null and returns null; any non-null slot must be a ReflectAdSlot, or the cast
         * throws ClassCastException.
         */
        public static Object unwrap(AdSlotContainer slot) {
            if (slot == null) {
                return null;
            }
            return ((ReflectAdSlot) slot).getSlotObject();
        }

        // 反射创建AdSlot
        public static ReflectAdSlot create() throws Exception {
            // The class is looked up again by name through the loader of getSlotClass's result,
            // then its static no-argument newInstance is invoked with a null receiver.
            Object slotObject = Reflect.getClassHandle(getSlotClass().getClassLoader(),
                            "com.meizu.advertise.plugin.data.MzAdSlot")
                    .getMethod("newInstance", new Class[]{}).invoke(null);
            return new ReflectAdSlot(slotObject);
        }

        /**
         * Looks the method up on the runtime class of slotObject by name and the given parameter
         * types, which is why setTimeout and setAdType pass int.class rather than Integer.class.
         */
        private Object invokeMethod(String methodName, Class[] paramTypes, Object[] args) throws Exception {
            if (slotObject == null) {
                return null;
            }
            return Reflect.getClassHandle(slotObject)
                    .getMethod(methodName, paramTypes)
                    .invoke(slotObject, args);
        }

        public void setTimeout(int timeout) {
            try {
                invokeMethod("setTimeout", new Class[]{int.class}, new Object[]{timeout});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setCodeId(String codeId) {
            try {
                invokeMethod("setCodeId", new Class[]{String.class}, new Object[]{codeId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setTopics(Map<String,String> map){
            try {
                invokeMethod("setTopics", new Class[]{Map.class}, new Object[]{map});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setTypeInfos(String s) {
            try {
                invokeMethod("setTypeInfos", new Class[]{String.class}, new Object[]{s});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setAdType(int i) {
            try {
                invokeMethod("setAdType", new Class[]{int.class}, new Object[]{i});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
