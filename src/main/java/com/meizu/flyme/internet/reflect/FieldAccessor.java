/*
 * Reads a named field of a ReflectClass through reflection and reports failure through
 * ReflectResult instead of throwing.
 */
package com.meizu.flyme.internet.reflect;

import com.meizu.flyme.internet.ReflectResult;
import com.meizu.flyme.internet.log.ErrorLog;

import java.lang.reflect.Field;

public class FieldAccessor {
    private ReflectClass reflectClass;
    private String fieldName;

    private String tag = "ReflectField";

    FieldAccessor(ReflectClass reflectClass, String fieldName) {
        this.reflectClass = reflectClass;
        this.fieldName = fieldName;
    }

    private Field getField() throws ClassNotFoundException, NoSuchFieldException {
        Field field = null;
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // setAccessible opens private ones.
        field = reflectClass.resolveClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    public <T> ReflectResult<T> get2() {
        ReflectResult<T> result = new ReflectResult<>();
        try {
            Field field = getField();
            // For a class-only ReflectClass the target is the Class object, which suits static
            // fields. On any exception the error is logged and success is not set to true.
            result.value = (T) field.get(reflectClass.resolveTarget());
            result.success = true;
        }
        catch (Exception e) {
            ErrorLog.errorWithException(tag, "get", e);
        }
        return result;
    }
}
