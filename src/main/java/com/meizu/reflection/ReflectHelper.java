/*
 * Calls methods and reads fields by name. classCache maps a class name to its Class, and
 * methodCache maps a "class#method" or "class#method(types)#bestmatch" key to its Method. Method
 * lookup and invocation both run inside the methodCache lock, and the static entry points take the
 * classCache lock before it, so method calls made through this class run one at a time. Field
 * reads are not cached.
 */
package com.meizu.reflection;

import android.os.Build;
import android.util.ArrayMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectHelper {
    private static Map<String, Class> classCache;
    private static Map<String, Method> methodCache;

    static {
        // ArrayMap exists only from API 19, so older releases use HashMap; both maps are touched
        // only inside blocks synchronized on them.
        if (Build.VERSION.SDK_INT >= 19) {
            classCache = new ArrayMap<String, Class>();
            methodCache = new ArrayMap<String, Method>();
        } else {
            classCache = new HashMap<String, Class>();
            methodCache = new HashMap<String, Method>();
        }
    }

    private static Object invokeWithArgs(Class<?> cl, Object object,
                                         String methodName, Object[] args) throws Exception {
        Method method = null;
        // With no arguments the key has no "(" part, so it never matches a key with parameter
        // types.
        if (args == null || args.length == 0) {
            synchronized (methodCache) {
                // Qualify the key with the class so same-named methods of different classes don't collide
                String key = cl.getName() + '#' + methodName;
                method = methodCache.get(key);
                if (method == null) {
                    method = cl.getMethod(methodName);
                    method.setAccessible(true);
                    methodCache.put(key, method);
                }
                return method.invoke(object);
            }
        } else {
            synchronized (methodCache) {
                // Parameter types come from the arguments' runtime classes, so getMethod matches
                // only a public method whose declared types equal them exactly; an Integer
                // argument looks for an Integer parameter, not int.
                Class[] parameterTypes = toClasses(args);
                StringBuilder sb = new StringBuilder();
                sb.append(cl.getName());
                sb.append('#');
                sb.append(methodName);
                // Example: parseInt on java.lang.Integer with argument "42" gives the key
                // "java.lang.Integer#parseInt(java.lang.String)#bestmatch".
                sb.append(signatureKey(parameterTypes));
                sb.append("#bestmatch");
                String key = sb.toString();
                method = methodCache.get(key);
                if (method == null) {
                    method = cl.getMethod(methodName, parameterTypes);
                    method.setAccessible(true);
                    methodCache.put(key, method);
                }
                return method.invoke(object, args);
            }
        }
    }

    /**
     * Caches the Class by name, then invokes with the Class itself as receiver, which
     * Method.invoke ignores for static methods. invokeStaticByName("java.lang.Integer",
     * "parseInt", new Object[]{"42"}) returns 42.
     */
    public static Object invokeStaticByName(String className,
                                            String methodName, Object[] args) throws Exception {
        synchronized (classCache) {
            Class c = classCache.get(className);
            if (c == null) {
                c = Class.forName(className);
                classCache.put(className, c);
            }
            return invokeWithArgs(c, c, methodName, args);
        }
    }

    /**
     * Resolves against the object's runtime class, so only public methods of it or its supertypes
     * are found.
     */
    public static Object invokeMethod(Object object, String methodName,
                                      Class<?>[] parameterTypes, Object[] args) throws Exception {
        return invokeMethodWithTypes(object.getClass(), object, methodName,
                parameterTypes, args);
    }

    private static Object invokeMethodWithTypes(Class<?> cl, Object object,
                                                String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception {
        Method method = null;
        // The branch depends on args alone; when args is empty, parameterTypes is ignored and the
        // no-argument method is looked up.
        if (args == null || args.length == 0) {
            synchronized (methodCache) {
                // Qualify the key with the class so same-named methods of different classes don't collide
                String key = cl.getName() + '#' + methodName;
                method = methodCache.get(key);
                if (method == null) {
                    method = cl.getMethod(methodName);
                    method.setAccessible(true);
                    methodCache.put(key, method);
                }
                return method.invoke(object);
            }
        } else {
            synchronized (methodCache) {
                StringBuilder sb = new StringBuilder();
                sb.append(cl.getName());
                sb.append('#');
                sb.append(methodName);
                // The key uses the caller's declared types, so primitives such as int.class can
                // match. An args-derived call with the same types produces the same key and shares
                // the entry.
                sb.append(signatureKey(parameterTypes));
                sb.append("#bestmatch");
                String key = sb.toString();

                method = methodCache.get(key);
                if (method == null) {
                    method = cl.getMethod(methodName, parameterTypes);
                    method.setAccessible(true);
                    methodCache.put(key, method);
                }
                return method.invoke(object, args);
            }
        }
    }

    public static Object invokeStaticWithTypes(String className,
                                               String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception {
        synchronized (classCache) {
            Class<?> c = classCache.get(className);
            if (c == null) {
                c = Class.forName(className);
                classCache.put(className, c);
            }
            return invokeMethodWithTypes(c, c, methodName, parameterTypes, args);
        }
    }

    private static Class<?>[] toClasses(Object[] args) {
        Class<?>[] types = new Class[args.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = args[i].getClass();
        }
        return types;
    }

    /**
     * Wraps the canonical names in parentheses, comma-separated, and writes "null" for a null
     * type. (String, int) gives "(java.lang.String,int)", and no types give "()".
     */
    private static String signatureKey(Class<?>... parameterTypes) {
        StringBuilder builder = new StringBuilder("(");
        boolean firstTime = true;
        for (Class<?> p : parameterTypes) {
            if (!firstTime) {
                builder.append(",");
            } else {
                firstTime = false;
            }

            if (p != null) {
                builder.append(p.getCanonicalName());
            } else {
                builder.append("null");
            }
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Looks only at fields declared on cl. Any failure, including an obj of the wrong type, is
     * rethrown as NoSuchFieldException carrying only the name; null arguments throw
     * IllegalArgumentException instead.
     */
    public static Object getFieldValue(Object obj, Class<?> cl, String fieldName)
            throws NoSuchFieldException {
        if (obj == null || cl == null || fieldName == null) {
            throw new IllegalArgumentException(
                    "parameter can not be null!");
        }
        try {
            Field field = cl.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            throw new NoSuchFieldException(fieldName);
        }
    }

    private static Object getFieldValueInHierarchy(Object obj, Class cl,
                                                   String fieldName) throws NoSuchFieldException {
        // Walks up from cl through its superclasses. Object's superclass is null, which ends the
        // loop and leads to the final NoSuchFieldException.
        while (cl != null) {
            try {
                return getFieldValue(obj, cl, fieldName);
            } catch (NoSuchFieldException e) {
                // not declared here, continue with the superclass
            }
            try {
                cl = cl.getSuperclass();
            } catch (Exception e) {
                cl = null;
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * Passes the Class object as both receiver and starting class; Field.get ignores the receiver
     * for static fields. An unknown class name throws IllegalArgumentException rather than
     * ClassNotFoundException.
     */
    public static Object getStaticFieldValue(String className, String fieldName)
            throws NoSuchFieldException {
        if (className == null || fieldName == null) {
            throw new IllegalArgumentException(
                    "parameter can not be null!");
        }
        synchronized (classCache) {
            Class cl = classCache.get(className);
            if (cl == null) {
                try {
                    cl = Class.forName(className);
                    classCache.put(className, cl);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("className not found");
                }
            }
            return getFieldValueInHierarchy(cl, cl, fieldName);
        }
    }
}
