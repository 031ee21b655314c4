/*
 * Contract for reflective lookups. A provider returns a ClassHandle for a Class, an object, a
 * name, or a loader plus a name. The handle hands out invokers for constructors, methods and int
 * fields, which callers can keep and reuse.
 */
package com.meizu.reflection;

public interface ReflectionProvider {
    ClassHandle getClassHandle(Class<?> clazz) throws Exception;
    ClassHandle getClassHandle(ClassLoader classLoader, String clazz) throws Exception;
    ClassHandle getClassHandle(Object obj) throws Exception;
    ClassHandle getClassHandle(String clazz) throws Exception;

    interface ClassHandle{
        Class<?> getHandledClass();
        ConstructorInvoker getConstructor(Class... clazz) throws Exception;
        MethodInvoker getMethod(String method, Class... clazz) throws Exception;
        FieldReader getField(String name) throws Exception;
    }

    interface ConstructorInvoker{
        Object newInstance(Object... obj) throws Exception;
    }

    interface MethodInvoker{
        Object invoke(Object receiver,Object... o) throws Exception;
    }

    /**
     * Reads a field only as int.
     */
    interface FieldReader{
        int getInt(Object o) throws Exception;
    }
}
