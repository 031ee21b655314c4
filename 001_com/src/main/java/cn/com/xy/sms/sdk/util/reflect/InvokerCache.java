package cn.com.xy.sms.sdk.util.reflect;

import cn.com.xy.sms.sdk.reflect.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches one ReflectionHelper per class name for reuse across calls.
 */
public class InvokerCache {
    private static final String TAG = "b";
    /**
     * Keyed by class name. Whichever getter creates an entry decides how that helper was built.
     */
    private static Map<String, ReflectionHelper> cache = new HashMap<String, ReflectionHelper>();

    private static ReflectionHelper getCallerForClass(Class<?> targetClass) {
        ReflectionHelper caller = null;
        String name = targetClass.getName();
        synchronized (InvokerCache.class) {
            if (cache.containsKey(name)) {
                caller = cache.get(name);
                new StringBuilder("getCaller has cache: ").append(name);
            } else {
                caller = new ReflectionHelper(targetClass);
                cache.put(name, caller);
                new StringBuilder("getCaller no cache: ").append(name);
            }
        }
        return caller;
    }

    private static ReflectionHelper getCallerForObject(Object target) {
        ReflectionHelper caller = null;
        String name = target.getClass().getName();
        synchronized (InvokerCache.class) {
            if (cache.containsKey(name)) {
                caller = cache.get(name);
                // The cached helper is shared, so each call replaces its target with the latest
                // object.
                caller.setTarget(target);
                new StringBuilder("getCaller has cache: ")
                        .append(name);
            } else {
                caller = new ReflectionHelper(target);
                cache.put(name, caller);
                new StringBuilder("getCaller no cache: ").append(name);
            }
        }
        return caller;
    }

    private static ReflectionHelper getCallerForName(String className) {
        ReflectionHelper ret = null;
        synchronized (InvokerCache.class) {
            if (cache.containsKey(className)) {
                ret = cache.get(className);
            } else {
                ret = new ReflectionHelper(className);
                cache.put(className, ret);
            }
        }
        return ret;
    }

    private static ReflectionHelper getCallerForNamePair(String className, String field) {
        ReflectionHelper ret = null;
        synchronized (InvokerCache.class) {
            // If the name is already cached by another getter, the field argument is ignored.
            if (cache.containsKey(className)) {
                ret = cache.get(className);
            } else {
                ret = new ReflectionHelper(className, field);
                cache.put(className, ret);
            }
        }
        return ret;
    }

    /**
     * Goes through the helper cached for this class name.
     */
    public static <T> T invokeStatic(Class<?> ownClass, String cmd, Class[] types, Object[] args) {
        ReflectionHelper caller = getCallerForClass(ownClass);
        return caller.staticInvoke(cmd, types, args);
    }

    public static <T> T invoke(Object ownObj, String cmd, Class[] types, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ReflectionHelper caller = getCallerForObject(ownObj);
        return caller.invoke(cmd, types, args);
    }

    private static <T> T invokeStaticByName(String className, String cmd,
                                            Class[] types, Object[] args) {
        ReflectionHelper caller = getCallerForName(className);

        return caller.staticInvoke(cmd, types, args);
    }

    /**
     * Drops all helpers, so later calls build new ones and look methods up again.
     */
    public static void clearCache() {
        cache.clear();
    }
}
