/*
 * Wraps Java reflection for looking up classes, methods, constructors and fields by name, caching
 * successful lookups in static maps keyed by class and then by name plus parameter types. The
 * helpers are layered: the public getters and the invoke helpers go through loadClass, findMethod
 * or findField, so repeated calls skip the reflective search. Methods and fields found by
 * findMethod and findField are made accessible, so non-public members can be used. The invoke
 * helpers turn every exception into IllegalArgumentException, while the class-based field-value
 * helpers return null on failure.
 */
package com.meizu.assistant.tools;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {
    /**
     * Each map goes from a class to a per-class map of lookup key to member. Method and
     * constructor keys append '#' and each parameter type name, while field keys are the bare
     * name.
     */
    private static final Map<Class<?>, Map<String, Constructor>> constructorCache = new HashMap<>();
    private static final Map<Class<?>, Map<String, Method>> declaredMethodCache = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> fieldCache = new HashMap<>();
    private static final Map<String, Class<?>> classCache = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> declaredFieldCache = new HashMap<>();
    private static final Map<Class<?>, Map<String, Method>> methodCache = new HashMap<>();

    /**
     * Caches the Class after the first Class.forName; a failed load is not cached and throws
     * ClassNotFoundException each time.
     */
    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        Class<?> cls = classCache.get(className);
        if (cls == null) {
            cls = Class.forName(className);
            classCache.put(className, cls);
        }
        return cls;
    }

    /**
     * When isDeclared is false the public lookup is tried first, and when it is true the declared
     * lookup is tried first. The other lookup follows, then the declared methods of each
     * superclass in turn. The method found is made accessible and cached under its key, so later
     * calls return it without searching.
     */
    private static Method findMethod(Class<?> clazz, String name, boolean isDeclared, Class<?>... parameterTypes) throws NoSuchMethodException {
        Map cache;
        if (isDeclared) {
            cache = declaredMethodCache;
        } else {
            cache = methodCache;
        }

        Map<String, Method> classCache = (Map) cache.get(clazz);
        if (classCache == null) {
            classCache = new HashMap<>();
            cache.put(clazz, classCache);
        }

        // The key is the name alone when there are no parameters, otherwise the name followed by
        // '#' and each parameter type's name. For example, getSubId with int gives "getSubId#int",
        // which keeps overloads apart.
        String methodKey = name;
        if (parameterTypes != null && parameterTypes.length > 0) {
            StringBuffer keyBuilder = new StringBuffer();
            keyBuilder.append(name);
            for (Class parameterType : parameterTypes) {
                keyBuilder.append('#');
                keyBuilder.append(parameterType.getName());
            }
            methodKey = keyBuilder.toString();
        }

        Method method = classCache.get(methodKey);
        if (method == null) {
            try {
                if (isDeclared) {
                    method = clazz.getDeclaredMethod(name, parameterTypes);
                 } else {
                    method = clazz.getMethod(name, parameterTypes);
                 }
                 method.setAccessible(true);
            } catch (NoSuchMethodException e) {
                try {
                    if (!isDeclared) {
                        method = clazz.getDeclaredMethod(name, parameterTypes);
                     } else {
                        method = clazz.getMethod(name, parameterTypes);
                     }
                     method.setAccessible(true);
                } catch (NoSuchMethodException e1) {
                    try {
                        method = findSuperclassMethod(clazz, name, parameterTypes);
                    } catch (NoSuchMethodException e2) {
                        // All three lookups failed; nothing is cached, so the search repeats on
                        // the next call.
                        throw new NoSuchMethodException(name + " not found at " + clazz.getName());
                    }
                }
            }
            classCache.put(methodKey, method);
        }
        return method;
    }

    /**
     * Walks from the direct superclass up to the root and returns the first declared match, made
     * accessible. Each miss prints its stack trace before moving up.
     */
    private static Method findSuperclassMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> superclass = clazz.getSuperclass(); superclass != null; superclass = superclass.getSuperclass()) {
            try {
                Method method = superclass.getDeclaredMethod(name, parameterTypes);
                if (method != null) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            }
        }
        throw new NoSuchMethodException("No method " + name + " in " + clazz.toString());
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return findMethod(clazz, name, false, parameterTypes);
    }

    public static Method getMethod(String className, String name, Class<?>... parameterTypes) throws NoSuchMethodException, ClassNotFoundException {
        return getMethod(loadClass(className), name, parameterTypes);
    }

    public static Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return findMethod(clazz, name, true, parameterTypes);
    }

    /**
     * Finds only public constructors, keyed by "con" plus '#' and each parameter type name. A
     * missing constructor throws NoSuchMethodException and is not cached, and constructors are not
     * made accessible here.
     */
    public static Constructor getConstructor(Class<?> clazz, Class<?>... parameterTypes) throws NoSuchMethodException {
        Map<String, Constructor> classCache = constructorCache.get(clazz);
        if (classCache == null) {
            classCache = new HashMap<>();
            constructorCache.put(clazz, classCache);
        }
        String constructorKey = "con";
        if (parameterTypes != null && parameterTypes.length > 0) {
            StringBuffer keyBuilder = new StringBuffer();
            keyBuilder.append("con");
            for (Class<?> parameterType : parameterTypes) {
                keyBuilder.append('#');
                keyBuilder.append(parameterType.getName());
            }
            constructorKey = keyBuilder.toString();
        }
        Constructor constructor = classCache.get(constructorKey);
        if (constructor == null) {
            constructor = clazz.getConstructor(parameterTypes);
            classCache.put(constructorKey, constructor);
        }
        return constructor;
    }

    /**
     * getField also finds inherited public fields, while getDeclaredField finds only fields
     * declared on clazz itself, at any access level. The field is made accessible and cached by
     * name alone, and a miss throws NoSuchFieldException.
     */
    private static Field findField(Class<?> clazz, String name, boolean isDeclared) throws NoSuchFieldException {
        Map cache;
        if (isDeclared) {
            cache = declaredFieldCache;
        } else {
            cache = fieldCache;
        }

        Map<String, Field> classCache = (Map) cache.get(clazz);
        if (classCache == null) {
            classCache = new HashMap<>();
            cache.put(clazz, classCache);
        }
        Field field = classCache.get(name);
        if (field == null) {
            if (isDeclared) {
                field = clazz.getDeclaredField(name);
            } else {
                field = clazz.getField(name);
            }
            field.setAccessible(true);
            classCache.put(name, field);
        }
        return field;
    }

    /**
     * Looks the field up on the instance's runtime class, so with isDeclared true a field declared
     * only on a superclass is not found. A null instance fails with NullPointerException.
     */
    public static Object getFieldValue(Object instance, String name, boolean isDeclared) throws NoSuchFieldException, IllegalAccessException {
        return findField(instance.getClass(), name, isDeclared).get(instance);
    }

    public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        return findField(clazz, name, false);
    }

    public static Field getField(String className, String name) throws NoSuchFieldException, ClassNotFoundException {
        return findField(loadClass(className), name, false);
    }

    public static Field getDeclaredField(Class<?> clazz, String name) throws NoSuchFieldException {
        return findField(clazz, name, true);
    }

    /**
     * Pass null as instance for a static field. Lookup and access failures print their stack trace
     * and return null, the same result as a field whose value is null.
     */
    public static Object getFieldValue(Class<?> clazz, Object instance, String name) {
        try {
            return findField(clazz, name, false).get(instance);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            return null;
        } catch (NoSuchFieldException ex3) {
            ex3.printStackTrace();
            return null;
        }
    }

    /**
     * Works like the Class-based variant but loads the class by name first; a missing class also
     * gives null.
     */
    public static Object getFieldValue(String className, Object instance, String name) {
        try {
            return findField(loadClass(className), name, false).get(instance);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            return null;
        } catch (NoSuchFieldException ex3) {
            ex3.printStackTrace();
            return null;
        } catch (ClassNotFoundException ex5) {
            ex5.printStackTrace();
            return null;
        }
    }

    public static Field getDeclaredField(String className, String name) throws NoSuchFieldException, ClassNotFoundException {
        return getDeclaredField(loadClass(className), name);
    }

    /**
     * Convenience form for a method that takes exactly one parameter.
     */
    public static Object invokeMethod(Object instance, Object arg, String name, Class<?> parameterType) throws NoSuchMethodException, IllegalArgumentException {
        return invokeMethod(instance,
                new Object[]{arg},
                name,
                new Class[]{parameterType});
    }

    /**
     * Passes null as the argument array, which reflection accepts for a method with no parameters.
     */
    public static Object invokeMethod(Object instance, String name) throws NoSuchMethodException, IllegalArgumentException {
        return invokeMethod(instance, null, name, new Class[0]);
    }

    public static Object invokeStaticMethod(String clazzname, Object arg, String name, Class<?> parameterType) throws NoSuchMethodException, IllegalArgumentException {
        return invokeStaticMethod(clazzname,
                new Object[]{arg},
                name,
                new Class[]{parameterType});
    }

    /**
     * Resolves the method on the runtime class of instance by reloading it through loadClass by
     * name. Every exception lands in a catch clause, including a failed lookup, a null instance or
     * an exception thrown by the target itself, so callers only ever see IllegalArgumentException
     * with the cause wrapped.
     */
    public static Object invokeMethod(Object instance,
            Object[] args,
            String name,
            Class<?>... parameterTypes) throws NoSuchMethodException, IllegalArgumentException {
        try {
            if (name == null) {
                throw new NoSuchMethodException();
            }
            Method method = getMethod(instance.getClass().getName(), name, parameterTypes);
            method.setAccessible(true);
            return method.invoke(instance, args);
        } catch (IllegalAccessException ex) {
            throw new IllegalArgumentException(ex);
        } catch (InvocationTargetException ex3) {
            throw new IllegalArgumentException(ex3);
        } catch (NullPointerException ex5) {
            throw new IllegalArgumentException(ex5);
        } catch (Exception ex6) {
            throw new IllegalArgumentException(ex6);
        }
    }

    /**
     * Has the same contract as invokeMethod, but loads clazzname and invokes with a null receiver,
     * so the target must be static.
     */
    public static Object invokeStaticMethod(String clazzname,
            Object[] args,
            String name,
            Class<?>... parameterTypes) throws NoSuchMethodException, IllegalArgumentException {
        try {
            if (name == null) {
                throw new NoSuchMethodException();
            }
            Method method = getMethod(clazzname, name, parameterTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (IllegalAccessException ex) {
            throw new IllegalArgumentException(ex);
        } catch (InvocationTargetException ex3) {
            throw new IllegalArgumentException(ex3);
        } catch (NullPointerException ex5) {
            throw new IllegalArgumentException(ex5);
        } catch (Exception ex6) {
            throw new IllegalArgumentException(ex6);
        }
    }

    /**
     * Fetches the named system service binder and converts it through the static asInterface of
     * the nested Stub class under path. A missing service, a missing class or any other failure
     * returns null after the message is logged.
     */
    public static Object getServiceInterface(String name, String path) {
        try {
            IBinder iBinder = ServiceManager.getService(name);
            Method method = Class.forName(path + "$Stub").getMethod("asInterface", new Class[]{IBinder.class});
            return (method == null || iBinder == null) ? null : method.invoke(null, new Object[]{iBinder});
        } catch (Exception ex) {
            Log.w("getCellLocationExt", "" + ex.getMessage());
            return null;
        }
    }
}
