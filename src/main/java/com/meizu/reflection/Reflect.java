/*
 * Caches reflective lookups behind the ReflectionProvider interfaces. The static getClassHandle
 * overloads delegate to one shared DefaultReflectionProvider, which keeps one ClassHandle per
 * loader-class-name plus class-name key. Each ReflectClass caches its constructor, method and
 * field wrappers by name and parameter-type names, so a repeated lookup returns the same invoker
 * object. The invokers call straight through to java.lang.reflect.
 */
package com.meizu.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.meizu.reflection.ReflectionProvider.ClassHandle;
import com.meizu.reflection.ReflectionProvider.ConstructorInvoker;
import com.meizu.reflection.ReflectionProvider.FieldReader;
import com.meizu.reflection.ReflectionProvider.MethodInvoker;

public class Reflect {
    /**
     * A single provider serves all callers of these static methods, so cached handles and their
     * invokers are shared among them.
     */
    private static ReflectionProvider provider = new DefaultReflectionProvider();

    /**
     * Gets the ClassHandle for an object
     */
    public static ReflectionProvider.ClassHandle getClassHandle(Object obj) throws Exception{
        return provider.getClassHandle(obj);
    }

    /**
     * Gets the ClassHandle for a class
     */
    public static ReflectionProvider.ClassHandle getClassHandle(Class<?> clazz) throws Exception{
        return provider.getClassHandle(clazz);
    }

    /**
     * Gets the ClassHandle for a class name loaded by the given class loader
     */
    public static ReflectionProvider.ClassHandle getClassHandle(ClassLoader loader,String name) throws Exception{
        return provider.getClassHandle(loader,name);
    }

    /**
     * Gets the ClassHandle for a class name loaded by the class loader of the provider
     */
    public static ReflectionProvider.ClassHandle getClassHandle(String name) throws Exception{
        return provider.getClassHandle(name);
    }

    public static class DefaultReflectionProvider implements ReflectionProvider {
        private Map<String, ClassHandle> classHandles = new HashMap<>();
        @Override
        public ClassHandle getClassHandle(Object obj) throws Exception {
            // Uses the runtime class, so a subclass instance gets the subclass's handle rather
            // than the handle of a declared type.
            return getClassHandle(obj.getClass());
        }

        @Override
        public ClassHandle getClassHandle(Class<?> clazz) throws Exception {
            ClassHandle handle = null;
            // The key is the loader's class name (empty for the bootstrap loader) plus the class
            // name, so two loader instances of the same loader class share one entry.
            ClassLoader loader = clazz.getClassLoader();
            String className = (loader==null?"":loader.getClass().getName())+clazz.getName();
            handle = classHandles.get(className);
            if(handle==null){
                ReflectClass reflectClass = new ReflectClass(clazz);
                classHandles.put(className,reflectClass);
                handle = reflectClass;
            }
            return handle;
        }

        @Override
        public ClassHandle getClassHandle(ClassLoader classLoader, String clazz) throws Exception {
            ClassHandle handle = null;
            // The key is built like the Class overload's, from the given loader's class name plus
            // the name. The class is loaded only on a miss, and a ClassNotFoundException from
            // loadClass leaves the map unchanged.
            String className = classLoader.getClass().getName()+clazz;
            handle = classHandles.get(className);
            if(handle==null){
                Class<?> aClass = classLoader.loadClass(clazz);
                ReflectClass reflectClass = new ReflectClass(aClass);
                classHandles.put(className,reflectClass);
                handle = reflectClass;
            }
            return handle;
        }

        @Override
        public ClassHandle getClassHandle(String clazz) throws Exception {
            ClassHandle handle = null;
            // Loads through the class loader that loaded DefaultReflectionProvider.
            handle = getClassHandle(getClass().getClassLoader(),clazz);
            return handle;
        }
    }

    /**
     * Wraps one Class and stores its constructor, method and field wrappers in three maps that
     * belong to this handle.
     */
    public static class ReflectClass implements ClassHandle{
        private Class<?> clazz;

        public ReflectClass(Class<?> clazz){
            this.clazz = clazz;
        }
        private Map<String, ConstructorInvoker> constructorCache = new HashMap<>();
        private Map<String, MethodInvoker> methodCache = new HashMap<>();
        private Map<String, FieldReader> fieldCache = new HashMap<>();

        @Override
        public Class<?> getHandledClass() {
            return clazz;
        }

        @Override
        public ConstructorInvoker getConstructor(Class... clazz) throws Exception {
            ConstructorInvoker invoker = null;
            // The key is the parameter class names joined with no separator, so (String, int)
            // gives "java.lang.Stringint" and no parameters give "".
            String key = "";
            if(clazz!=null&&clazz.length>0){
                for(Class<?> param:clazz)
                    key += param.getName();
            }

            invoker = constructorCache.get(key);
            if(invoker==null){
                // getConstructor finds public constructors only. A NoSuchMethodException
                // propagates and nothing is cached.
                Constructor<?> constructor = this.clazz.getConstructor(clazz);
                constructor.setAccessible(true);
                invoker = new ReflectConstructor(constructor);
                constructorCache.put(key, invoker);
            }
            return invoker;
        }

        @Override
        public MethodInvoker getMethod(String method, Class... clazz) throws Exception{
            MethodInvoker invoker = null;
            // The key is the method name followed by the parameter class names; "setText" with
            // CharSequence gives "setTextjava.lang.CharSequence".
            String key = method;
            if(clazz!=null&&clazz.length>0){
                int length = clazz.length;
                for(int i=0;i<length;i++){
                    Class<?> param = clazz[i];
                    key+=param.getName();
                }
            }
            invoker = methodCache.get(key);
            if(invoker==null){
                // getDeclaredMethod finds methods of any access declared on this exact class, but
                // not inherited ones; setAccessible lets private ones be called.
                Method m = this.clazz.getDeclaredMethod(method,clazz);
                m.setAccessible(true);
                invoker = new ReflectMethod(m);
                methodCache.put(key,invoker);
            }
            return invoker;
        }

        @Override
        public FieldReader getField(String name) throws Exception {
            FieldReader reader = null;
            reader = fieldCache.get(name);
            if(reader==null){
                // Only fields declared on this class itself are found.
                Field field = this.clazz.getDeclaredField(name);
                field.setAccessible(true);
                reader = new ReflectField(field);
                fieldCache.put(name,reader);
            }
            return reader;
        }
    }
    public static class ReflectConstructor implements ConstructorInvoker{
        private Constructor<?> constructor;

        public ReflectConstructor(Constructor<?> constructor){
            this.constructor = constructor;
        }
        @Override
        public Object newInstance(Object... obj) throws Exception{
            return constructor.newInstance(obj);
        }
    }

    public static class ReflectMethod implements MethodInvoker{
        private Method method;
        public ReflectMethod(Method method){
            this.method = method;
        }

        @Override
        public Object invoke(Object receiver,Object... o) throws Exception {
            // The receiver is ignored for static methods. An exception thrown by the target
            // arrives wrapped in InvocationTargetException.
            return method.invoke(receiver,o);
        }
    }

    public static class ReflectField implements FieldReader {
        private Field field;
        public ReflectField(Field field){
            this.field = field;
        }
        @Override
        public int getInt(Object o) throws Exception {
            // Field.getInt accepts only fields that widen to int (byte, short, char, int); any
            // other type throws IllegalArgumentException.
            return field.getInt(o);
        }
    }


}
