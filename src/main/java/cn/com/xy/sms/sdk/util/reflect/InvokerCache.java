/*
 * Keeps one process-wide map from class name to ReflectInvoker so reflective lookups and their
 * per-invoker method caches are reused. Each getter checks and fills the map under the
 * InvokerCache class lock. The key is only the class name, so whichever getter first creates an
 * entry decides its initial target. An entry built from a class has no target. A name-built one
 * holds a new instance or the result of a static method.
 */
package cn.com.xy.sms.sdk.util.reflect;


import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches one ReflectInvoker per class name for reuse across calls.
 */
public class InvokerCache {
    private static final String TAG = "b";
    private static Map<String, ReflectInvoker> cache = new HashMap<String, ReflectInvoker>();

    /**
     * Entries made here have a null target. They still serve static calls, and an instance call
     * first needs getCallerForObject to set a target.
     */
    private static ReflectInvoker getCallerForClass(Class<?> targetClass) {
        ReflectInvoker caller = null;
        String name = targetClass.getName();
        synchronized (InvokerCache.class) {
            if (cache.containsKey(name)) {
                caller = cache.get(name);
                new StringBuilder("getCaller has cache: ").append(name);
            } else {
                caller = new ReflectInvoker(targetClass);
                cache.put(name, caller);
                new StringBuilder("getCaller no cache: ").append(name);
            }
        }
        return caller;
    }

    private static ReflectInvoker getCallerForObject(Object target) {
        ReflectInvoker caller = null;
        String name = target.getClass().getName();
        synchronized (InvokerCache.class) {
            if (cache.containsKey(name)) {
                caller = cache.get(name);
                // The cached invoker is shared by every object of this class, so its target is
                // overwritten with the given object. This is why invoke keeps the lock until its
                // call returns.
                caller.setTarget(target);
                new StringBuilder("getCaller has cache: ")
                        .append(name);
            } else {
                caller = new ReflectInvoker(target);
                cache.put(name, caller);
                new StringBuilder("getCaller no cache: ").append(name);
            }
        }
        return caller;
    }

    /**
     * A new entry gets a freshly constructed instance as its target. If the class cannot be
     * loaded, the failed invoker is still cached under this name.
     */
    private static ReflectInvoker getCallerForName(String className) {
        ReflectInvoker ret = null;
        synchronized (InvokerCache.class) {
            if (cache.containsKey(className)) {
                ret = cache.get(className);
            } else {
                ret = new ReflectInvoker(className);
                cache.put(className, ret);
            }
        }
        return ret;
    }

    /**
     * field goes to the two-argument constructor, which calls a static method of that name to
     * obtain the target. When the class is already cached, field is ignored and the existing entry
     * is returned.
     */
    private static ReflectInvoker getCallerForNamePair(String className, String field) {
        ReflectInvoker ret = null;
        synchronized (InvokerCache.class) {
            if (cache.containsKey(className)) {
                ret = cache.get(className);
            } else {
                ret = new ReflectInvoker(className, field);
                cache.put(className, ret);
            }
        }
        return ret;
    }

    public static <T> T invokeStatic(Class<?> ownClass, String cmd, Class[] types, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ReflectInvoker caller = getCallerForClass(ownClass);
        // staticInvoke uses only the invoker's class, so an entry first created for an instance
        // works here as well.
        return caller.staticInvoke(cmd, types, args);
    }

    public static <T> T invoke(Object ownObj, String cmd, Class[] types, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The lock spans both the target swap and the call, so another thread cannot replace the
        // target before this call finishes.
        synchronized (InvokerCache.class) {
            ReflectInvoker caller = getCallerForObject(ownObj);
            return caller.invoke(cmd, types, args);
        }
    }

    private static <T> T invokeStaticByName(String className, String cmd,
                                            Class[] types, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ReflectInvoker caller = getCallerForName(className);

        return caller.staticInvoke(cmd, types, args);
    }

    public static void clearCache() {
        // Drops every invoker, so later lookups rebuild them along with their method and field
        // caches.
        cache.clear();
    }
}
