/*
 * Wraps a class, and optionally an instance of it, for reflective field reads and method calls.
 * Constructors take a class name, a Class or an object, and a name-based target is created either
 * through the no-arg constructor or through a static factory method. Lookups are cached per
 * helper: methods by name plus parameter simple names, fields by name and fields by type, with
 * failed field lookups stored as null. The Safe variants turn any exception into a null result,
 * while invokeStaticMethod rethrows checked exceptions without declaring them.
 */
package cn.com.xy.sms.sdk.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectionHelper {
	private String className = null;
	private Object target = null;
	/**
	 * Shared by static and instance calls; lookup and insertion happen under the helper's own
	 * lock.
	 */
	private Map<String, Method> methodCache = null;
	private Map<String, Field> fieldCache = null;
	/**
	 * Maps a requested type to the first declared field of exactly that type, or to null when no
	 * such field exists.
	 */
	private Map<Class<?>, Field> fieldTypeCache = null;

	private static String clsNameValue = "05";
	private static String methodNameValue = "ITEM_BASE_ACTIVE_RECORD";
	private static String readTypeValue = "Statistics";

	private Class<?> targetClass = null;

	public ReflectionHelper() {
	}

	/**
	 * A failure to load or instantiate the class is swallowed, leaving targetClass or target null;
	 * invokeMethod then throws ClassNotFoundException.
	 */
	public ReflectionHelper(String className) {
		this.methodCache = new HashMap<String, Method>();
		this.fieldCache = new HashMap<String, Field>();
		this.fieldTypeCache = new HashMap<Class<?>, Field>();
		try {
			this.className = className;
			this.targetClass = Class.forName(className);
			this.target = this.targetClass.newInstance();
		} catch (Exception ex) {

		}
	}

	/**
	 * The target is the value returned by the named no-arg static method; if that call throws,
	 * target stays null.
	 */
	public ReflectionHelper(String className, String staticCreateMethod) {
		this.methodCache = new HashMap<String, Method>();
		this.fieldCache = new HashMap<String, Field>();
		this.fieldTypeCache = new HashMap<Class<?>, Field>();
		try {
			this.className = className;
			this.targetClass = Class.forName(className);
			this.target = invokeStaticMethod(
					staticCreateMethod,
					null,
					null);
		} catch (Exception ex) {

		}
	}

	@SuppressWarnings("unchecked")
	private <T> T getFieldValue(String field, Object target) {
		if (target == null) {
			return null;
		}
		try {
			if (!this.fieldCache.containsKey(field)) {
				Field f = this.targetClass.getDeclaredField(field);
				f.setAccessible(true);
				this.fieldCache.put(field, f);
			}
			Field f = this.fieldCache.get(field);
			if (f != null)
				return (T) f.get(target);
			else {
				return null;
			}
		} catch (Exception ex) {
			this.fieldCache.put(field, null);
		}
		return null;
	}

	/**
	 * Example: "foo" with String and int gives "foo(String,int)", while null or empty types give
	 * just "foo".
	 */
	private static String buildMethodKey(String methodName, Class<?>[] argTypes) {
		StringBuilder key = new StringBuilder(methodName);
		if ((argTypes == null) || (argTypes.length == 0)) {
			return key.toString();
		}

		int index = 0;
		for (int len = argTypes.length; index < len; index++) {
			key.append(index == 0 ? "(" : ",");
			key.append(argTypes[index].getSimpleName());
		}
		key.append(")");

		return key.toString();
	}

	@SuppressWarnings("unchecked")
	public <T> T getFieldValueByType(Class<T> targetClass) {
		return this.getFieldValueByType(targetClass, this.targetClass);
	}

	@SuppressWarnings("unchecked")
	public <T> T getFieldValueByType(Class<T> targetClass, Object target) {
		if (target == null) {
			return null;
		}
		try {
			if (!this.fieldTypeCache.containsKey(targetClass)) {
				Field[] fields = this.targetClass.getDeclaredFields();
				for (Field item : fields) {
					if (item.getType() == targetClass) {
						this.fieldTypeCache.put(targetClass, item);
						item.setAccessible(true);
						break;
					}
				}
				// 没找到field，做缓存
				if (!this.fieldTypeCache.containsKey(targetClass)) {
					this.fieldTypeCache.put(targetClass, null);
				}
			}
			Field f = this.fieldTypeCache.get(targetClass);
			if (f != null)
				return (T) f.get(target);
			else {
				return null;
			}
		} catch (Exception ex) {
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getFieldValue(String field) {
		return (T) getFieldValue(field, this.targetClass);
	}

	@SuppressWarnings("unchecked")
	public <T> T invokeStaticMethod(String method, Class<?>[] parameterTypes,
			Object[] args) {
		try {
			if (this.targetClass == null) {
				throw new ClassNotFoundException(this.className
						+ " Not Found!");
			}

			String methodKey = buildMethodKey(method, parameterTypes);
			Method m = null;
			synchronized (this) {
				if (this.methodCache.containsKey(methodKey)) {
					m = this.methodCache.get(methodKey);
					if (m == null)
						return null;
				} else {
					m = this.targetClass.getDeclaredMethod(method,
							parameterTypes);
					this.methodCache.put(methodKey, m);
					m.setAccessible(true);
				}
			}
			T t = (T) m.invoke(this.targetClass, args);
			return t;
		} catch (Exception e) {
			// rethrow checked exceptions without declaring them
			throw ReflectionHelper.<RuntimeException>rethrow(e);
		}
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	/**
	 * Checks declared methods only and neither reads nor fills the method cache.
	 */
	public boolean hasMethod(String method, Class<?>... parameterTypes) {
		if (this.targetClass == null)
			return false;
		try {
			this.targetClass.getDeclaredMethod(method, parameterTypes);
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public <T> T getTargetFieldValueByType(Class<T> targetClass) {
		return (T) this.getFieldValueByType(targetClass, this.target);
	}

	@SuppressWarnings("unchecked")
	public <T> T getTargetFieldValue(String field) {
		return (T) getFieldValue(field, this.target);
	}

	public <T> T invokeStaticMethodSafe(String method,
			Class<?>[] parameterTypes, Object[] args) {
		T t = null;
		try {
			t = invokeStaticMethod(method, parameterTypes, args);
		} catch (Exception e) {
			t = null;
		}
		return t;
	}

	@SuppressWarnings("unchecked")
	public <T> T invokeMethod(String method, Class<?>[] parameterTypes,
			Object[] args) throws ClassNotFoundException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		try {
			if ((this.targetClass == null) || (this.target == null)) {
				throw new ClassNotFoundException(this.className
						+ " Not Found!");
			}

			String methodKey = buildMethodKey(method, parameterTypes);
			Method m = null;
			synchronized (this) {
				if (this.methodCache.containsKey(methodKey)) {
					m = this.methodCache.get(methodKey);
					if (m == null)
						return null;
				} else {
					m = this.targetClass.getDeclaredMethod(method,
							parameterTypes);
					this.methodCache.put(methodKey, m);
					m.setAccessible(true);
				}
			}
			T t = (T) m.invoke(this.target, args);
			return t;
		} catch (Exception e) {
			throw e;
		}
	}

	@SuppressWarnings("unused")
	public <T> T invokeMethodSafe(String method, Class<?>[] parameterTypes,
			Object[] args) {
		T ret = null;
		try {
			ret = invokeMethod(method, parameterTypes, args);
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * The target stays null, so instance calls fail until setTarget supplies an object.
	 */
	public ReflectionHelper(Class<?> targetClass) {
		this.methodCache = new HashMap<String, Method>();
		this.fieldCache = new HashMap<String, Field>();
		this.fieldTypeCache = new HashMap<Class<?>, Field>();
		try {
			this.className = targetClass.getName();
			this.targetClass = targetClass;
			this.target = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * A null obj throws inside the try and leaves the class, name and target null.
	 */
	public ReflectionHelper(Object obj) {
		this.methodCache = new HashMap<String, Method>();
		this.fieldCache = new HashMap<String, Field>();
		this.fieldTypeCache = new HashMap<Class<?>, Field>();
		try {
			this.targetClass = obj.getClass();
			this.className = targetClass.getName();

			this.target = obj;
		} catch (Exception ex) {
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
