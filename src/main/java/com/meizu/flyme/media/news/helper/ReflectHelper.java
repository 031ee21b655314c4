/*
 * Finds declared fields and methods by name through reflection and makes them accessible. All
 * lookups are cached in one shared concurrent map keyed by class name plus member signature, and a
 * marker object records misses so they are not looked up again. An instance comes from forName or
 * of, may be given a target and parameters, and then serves one getField or invokeMethod call.
 * call and invokeInto instead take type/value pairs directly. Failures are logged and turned into
 * null or false. An odd-length pair array or a second getField/invokeMethod call throws instead.
 */
package com.meizu.flyme.media.news.helper;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("unused")
public final class ReflectHelper {
    private final static String TAG = "NewsReflectHelper";
    /**
     * Stored for a member or class that was not found, so a later lookup returns null without
     * asking reflection again.
     */
    private static final Object missingMarker = new Object();
    private static final Class[] emptyClasses = new Class[0];
    private static final Map<String, Object> classMemberCache = new ConcurrentHashMap<String, Object>();
    private Object target;
    private Class targetClass;
    private boolean setCalled;

    private ArrayList<Class> paramTypes;
    private ArrayList<Object> paramValues;

    /**
     * targetClass is null when forName could not load the class. getField and invokeMethod then
     * return null, and invokeInto returns false.
     */
    private ReflectHelper(Class target) {
        targetClass = target;
    }

    public ReflectHelper setTarget(Object object) {
        target = object;
        // A class given at construction takes precedence over the object's class. Without
        // setTarget, target stays null, which reflection accepts only for static members.
        if (targetClass == null) {
            targetClass = object.getClass();
        }
        return this;
    }

    private void markCalled() {
        // getField and invokeMethod both call this, so one instance allows only one of those
        // calls. call and invokeInto do not call it and can be repeated.
        if (setCalled) {
            throw new IllegalStateException("setCalled only once");
        }
        setCalled = true;
    }

    /**
     * Types and values are appended in step, so the n-th added type describes the n-th value for
     * invokeMethod.
     */
    public <T> ReflectHelper addParam(Class<T> type, T value) {
        if (paramTypes == null) {
            paramTypes = new ArrayList<Class>(4);
            paramValues = new ArrayList<Object>(4);
        }
        paramTypes.add(type);
        paramValues.add(value);
        return this;
    }

    public Object getField(String name) {
        markCalled();
        if (targetClass == null) {
            return null;
        }
        Field field = findField(targetClass, name);
        if (field == null) {
            return null;
        }
        try {
            return field.get(target);
        } catch (Exception e) {
            NewsLog.logError(TAG, "getFiled error=%s", e);
            return null;
        }
    }

    public Object invokeMethod(String name) {
        markCalled();
        // With no addParam calls the type array is null, which getDeclaredMethod treats as no
        // parameters. The cache key then contains "null" rather than "[]".
        Class[] paramsType = paramTypes != null ? paramTypes.toArray(emptyClasses) : null;
        Method method = findMethod(targetClass, name, paramsType);
        if (method == null) {
            return null;
        }
        try {
            return paramValues != null ? method.invoke(target, paramValues.toArray()) : method.invoke(target);
        } catch (Exception e) {
            NewsLog.logError(TAG, "invoke error=%s", e);
            return null;
        }
    }

    public Object call(String name, Object... paramTypeList_Value) {
        AtomicReference<Object> result = new AtomicReference<Object>();
        if (invokeInto(result, name, paramTypeList_Value)) {
            return result.get();
        }
        return null;
    }

    public boolean invokeInto(AtomicReference<Object> result, String name, Object[] paramTypeList_Value) {
        // Arguments alternate type, then value. Example: (String.class, "x", int.class, 3) yields
        // types [String, int] and values ["x", 3].
        Class[] paramTypeList = extractTypes(paramTypeList_Value);
        Object[] paramValueList = extractValues(paramTypeList_Value);
        Method method = findMethod(targetClass, name, paramTypeList);
        if (method != null) {
            try {
                Object innerResult = method.invoke(target, paramValueList);
                // result may be null when only the success flag is wanted. true means the method
                // ran, even if it returned null or is void.
                if (result != null) {
                    result.set(innerResult);
                }
                return true;
            } catch (Exception e) {
                NewsLog.logError(TAG, "invoke error=%s", e);
                return false;
            }
        }
        return false;
    }

    private static Class[] extractTypes(@NonNull Object[] paramTypeList_Value) {
        // An odd count would leave a type without its value, so the array is rejected before any
        // lookup.
        if ((paramTypeList_Value.length & 0x01) != 0) {
            throw new IllegalArgumentException(Arrays.toString(paramTypeList_Value));
        }
        int paramCount = paramTypeList_Value.length / 2;
        Class[] paramTypeList = new Class[paramCount];
        for (int i = 0; i < paramCount; i++) {
            paramTypeList[i] = (Class) paramTypeList_Value[i * 2];

        }
        return paramTypeList;
    }

    private static Object[] extractValues(@NonNull Object[] paramTypeList_Value) {
        if ((paramTypeList_Value.length & 0x01) != 0) {
            throw new IllegalArgumentException(Arrays.toString(paramTypeList_Value));
        }
        int paramCount = paramTypeList_Value.length / 2;
        Object[] paramValueList = new Object[paramCount];
        for (int i = 0; i < paramCount; i++) {
            paramValueList[i] = paramTypeList_Value[i * 2 + 1];
        }
        return paramValueList;
    }

    private static Field findField(Class<?> clazz, String name) {
        if (clazz == null) {
            return null;
        }
        // The key joins class name and member name with '#'. Because getDeclaredField is used,
        // only fields declared by that exact class are found, not inherited ones.
        String cacheKey = clazz.getName() + '#' + name;
        Object cacheValue = classMemberCache.get(cacheKey);
        if (cacheValue == missingMarker) {
            return null;
        }
        Field field = (Field) cacheValue;
        if (field == null) {
            try {
                field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                classMemberCache.put(cacheKey, field);
            } catch (NoSuchFieldException e) {
                classMemberCache.put(cacheKey, missingMarker);
                NewsLog.logError(TAG, "getClassField e=%s", e);
            }
        }
        return field;
    }

    private static Method findMethod(Class<?> clazz, String name, Class[] paramTypeList) {
        if (clazz == null) {
            return null;
        }
        // Parameter types are part of the key, so overloads get separate entries, e.g.
        // Foo#bar([int]) and Foo#bar([class java.lang.String]).
        String cacheKey = clazz.getName() + '#' + name + '(' + Arrays.toString(paramTypeList) + ')';
        Object cacheValue = classMemberCache.get(cacheKey);
        if (cacheValue == missingMarker) {
            return null;
        }
        Method method = (Method) cacheValue;
        if (method == null) {
            try {
                method = clazz.getDeclaredMethod(name, paramTypeList);
                method.setAccessible(true);
                classMemberCache.put(cacheKey, method);
            } catch (NoSuchMethodException e) {
                classMemberCache.put(cacheKey, missingMarker);
                NewsLog.logError(TAG, "getClassMethod e=%s", e);
            }
        }
        return method;
    }

    private static Class findClass(String className) {
        // Class entries share the map with member entries, keyed by the bare class name, which
        // never contains '#'.
        Object cacheValue = classMemberCache.get(className);
        if (cacheValue == missingMarker) {
            NewsLog.logWarn(TAG, "getClassForName Not found class=%s", className);
            return null;
        }
        Class clazz = (Class) cacheValue;
        try {
            clazz = Class.forName(className);
            classMemberCache.put(className, clazz);
        } catch (Exception e) {
            NewsLog.logError(TAG, "getClassForName e=%s", e);
            classMemberCache.put(className, missingMarker);
        }
        return clazz;
    }

    public static ReflectHelper forName(String className) {
        return new ReflectHelper(findClass(className));
    }

    public static ReflectHelper of(Object obj) {
        // Uses the object's runtime class, so members declared only in a superclass are not found.
        return new ReflectHelper(obj.getClass()).setTarget(obj);
    }
}
