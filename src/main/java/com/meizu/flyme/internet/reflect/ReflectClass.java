/*
 * Describes a reflection target either by class name or by a live object, and hands out method and
 * field accessors that resolve against it.
 */
package com.meizu.flyme.internet.reflect;

import java.util.HashMap;

/**
 * 反射类抽象层
 */

public class ReflectClass {
    //用于缓存类，优化反射类加载时间
    private static HashMap<String, Class<?>> classCache = new HashMap<>();
    private String className;
    private Object target;

    /**
     * Instances come only from ofClassName or ofObject, each of which sets just one of className
     * and target.
     */
    private ReflectClass() {
    }

    /**
     * 获取Class
     * @return 结果
     * @throws ClassNotFoundException
     */
    Class<?> resolveClass() throws ClassNotFoundException {
        Class<?> clazz;
        // A target object takes precedence: its runtime class is used and the name cache is
        // skipped.
        if (target != null) {
            clazz = target.getClass();
        } else {
            clazz = classCache.get(className);
            if (clazz == null) {
                // An unknown name throws ClassNotFoundException before anything is cached, so
                // later calls retry the lookup.
                clazz = Class.forName(className);
                classCache.put(className, clazz);
            }
        }
        return clazz;
    }

    /**
     * 获取目标对象
     * @return 结果
     * @throws ClassNotFoundException
     */
    Object resolveTarget() throws ClassNotFoundException {
        if (target != null) {
            return target;
        }
        // Without an instance, the Class object itself is returned, which fits static fields and
        // methods.
        return resolveClass();
    }

    public static ReflectClass ofClassName(String className) {
        ReflectClass reflectClass = new ReflectClass();
        reflectClass.className = className;
        return reflectClass;
    }

    public static ReflectClass ofObject(Object target) {
        ReflectClass reflectClass = new ReflectClass();
        reflectClass.target = target;
        return reflectClass;
    }

    public ReflectMethod method(String method, Class<?>... params) {
        return new ReflectMethod(this, method, params);
    }

    public FieldAccessor field(String field) {
        return new FieldAccessor(this, field);
    }
}
