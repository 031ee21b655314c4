/*
 * Wraps one class, and optionally an instance of it, for reflective method calls and field reads.
 * The constructors swallow failures, leaving targetClass or target null, and invoke and
 * staticInvoke then throw ClassNotFoundException. Methods are found with getDeclaredMethod, so
 * only methods declared on the class itself match, not inherited ones. Found methods are made
 * accessible and cached under the name plus parameter simple names. Fields are cached by name or
 * by type, and misses are stored as null so they are not looked up again.
 */
package cn.com.xy.sms.sdk.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class ReflectInvoker {
	private String className;
	private Object target;
	private Class<?> targetClass;
	private Map<String, Method> methodCache = new HashMap<String, Method>();
	private Map<String, Field> fieldCache = new HashMap<String, Field>();
	private Map<Class<?>, Field> fieldTypeCache = new HashMap<Class<?>, Field>();

    public ReflectInvoker(Class<?> targetClas) {
        try {
            this.className = targetClas.getName();
            this.targetClass = targetClas;
            this.target = null;
        } catch (Exception e) {
        }
    }

	public ReflectInvoker(Object obj) {
		try {
			this.targetClass = obj.getClass();
			this.className = this.targetClass.getName();
			this.target = obj;
		} catch (Exception ex) {
		}
	}

	public ReflectInvoker(String className) {
		try {
			this.className = className;
			this.targetClass = Class.forName(className);
			// newInstance needs a no-argument constructor. If it throws, targetClass stays set but
			// target is null, so only static calls and static field reads work.
			this.target = this.targetClass.newInstance();
		} catch (Exception e) {
		}
	}

	// The target is obtained from a no-argument static method of the class.
	public ReflectInvoker(String className, String methodName) {
		try {
			this.className = className;
			this.targetClass = Class.forName(className);
			// The method is looked up with null parameter types, so it must take no arguments. Its
			// return value becomes the instance used by invoke.
			this.target = staticInvoke(methodName, null, null);
		} catch (Exception e) {
		}
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	/**
	 * Only methods declared directly on the class match the given parameter types. Any lookup
	 * failure, or a missing class, returns false.
	 */
	public boolean hasMethod(String methodName, Class<?>... classTypes) {
		if (targetClass != null) {
			try {
				targetClass.getDeclaredMethod(methodName, classTypes);
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private <T> T readField(String filedName, Object obj) {
		try {
			if (obj == null) {
				return null;
			}
			Field at;
			// The first request for a name resolves and caches the field. For a static field,
			// Field.get ignores the object passed in.
			if (!fieldCache.containsKey(filedName)) {
				at = targetClass.getDeclaredField(filedName);
				at.setAccessible(true);
				fieldCache.put(filedName, at);
			}
			at = fieldCache.get(filedName);
			return (at != null) ? (T) at.get(obj) : null;
		} catch (Exception e) {
			// A failed lookup or read stores null for this name, so later calls return null
			// without trying again.
			fieldCache.put(filedName, null);
			new StringBuilder("get ").append(className).append(".")
					.append(filedName).append(" exception: ").append(e);
		}
		return null;
	}

	public <T> T getField(String filedName) {
		return readField(filedName, target);
	}

	public <T> T getFieldByType(Class<T> fieldType) {
		return readFieldByType(fieldType, target);
	}

	/**
	 * The Class object is passed only to get past the null check; reading a static field ignores
	 * it.
	 */
	public <T> T getStaticField(String filedName) {
		return readField(filedName, targetClass);
	}

	public <T> T getStaticFieldByType(Class<T> filedType) {
		return readFieldByType(filedType, targetClass);
	}

	@SuppressWarnings("unchecked")
	public <T> T readFieldByType(Class<T> fieldType, Object obj) {
		try {
			if (obj == null) {
				return null;
			}
			Field at;
			// Takes the first declared field whose type is exactly fieldType; subtypes and
			// supertypes do not match. The order from getDeclaredFields is unspecified, so with
			// several such fields the pick is not fixed.
			if (!fieldTypeCache.containsKey(fieldType)) {
				Field[] fields = targetClass.getDeclaredFields();
                for (Field field : fields) {
					if (field.getType() == fieldType) {
						at = field;
						fieldTypeCache.put(fieldType, at);
						at.setAccessible(true);
						break;
					}
				}
				// Records a miss as null, so later calls for this type skip the scan.
				if (!fieldTypeCache.containsKey(fieldType)) {
					fieldTypeCache.put(fieldType, null);
				}
			}
			at = fieldTypeCache.get(fieldType);
			return (at != null) ? (T) at.get(obj) : null;
		} catch (Exception e) {
			new StringBuilder("get ").append(className).append("::")
					.append(fieldType).append(" exception: ").append(e);
		}
		return null;
	}

	/**
	 * Builds the cache key: "send" with String and int gives "send(String,int)", while null or
	 * empty types give just "send".
	 */
	private static String methodKey(String cmd, Class<?>[] classTypes) {
		StringBuilder sb = new StringBuilder(cmd);
		if (classTypes != null && classTypes.length != 0) {
			int count = classTypes.length;
			for (int i = 0; i < count; i++) {
				sb.append((i == 0) ? "(" : ",");
				sb.append(classTypes[i].getSimpleName());
			}
			sb.append(")");
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public <T> T invoke(String cmd, Class<?>[] classTypes, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		try {
			// Instance calls need both a resolved class and a target object.
			if (targetClass == null || target == null) {
				throw new ClassNotFoundException(className + " Not Found!");
			}
			String key = methodKey(cmd, classTypes);
			Method method;
			// Only the cache check and fill run under this invoker's lock. The reflective call
			// itself runs outside it.
			synchronized (this) {
				if (methodCache.containsKey(key)) {
					method = methodCache.get(key);
					new StringBuilder("invoke method has cache: ")
							.append(className).append(".").append(key);
				} else {
					method = targetClass.getDeclaredMethod(cmd, classTypes);
					methodCache.put(key, method);
					method.setAccessible(true);
					new StringBuilder("invoke method no cache: ")
							.append(className).append(".").append(key);
				}
			}
			return method != null ? (T) method.invoke(target, args) : null;
		} catch (Exception ex) {
			new StringBuilder("invoke ").append(className).append(".")
					.append(cmd).append(" exception: ").append(ex);
			// The caught exception is rethrown unchanged, so callers see the original reflective
			// or runtime exception.
			throw ex;
		}
	}

	/**
	 * Any failure, including an exception thrown by the called method (wrapped in
	 * InvocationTargetException), becomes null. That cannot be told apart from a method that
	 * returns null.
	 */
	public <T> T invokeSafely(String cmd, Class<?>[] classTypes, Object[] args) {
		try {
			return invoke(cmd, classTypes, args);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T staticInvoke(String cmd, Class<?>[] classTypes, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		try {
			if (targetClass == null) {
				throw new ClassNotFoundException(className + " Not Found!");
			}
			String key = methodKey(cmd, classTypes);
			Method method;
			synchronized (this) {
				if (methodCache.containsKey(key)) {
					method = methodCache.get(key);
					new StringBuilder("staticInvoke method has cache: ")
							.append(className).append(".").append(key);
					// A cached null method makes the call return null without invoking anything.
					if (method == null) {
						return null;
					}
				} else {
					method = targetClass.getDeclaredMethod(cmd, classTypes);
					methodCache.put(key, method);
					method.setAccessible(true);
					new StringBuilder("staticInvoke method no cache: ")
							.append(className).append(".").append(key);
				}
			}
			// For a static method the receiver is ignored, so passing targetClass is fine. For an
			// instance method, Method.invoke throws because the Class object is not an instance.
			return (T) method.invoke(targetClass, args);
		} catch (Exception ex) {
			new StringBuilder("staticInvoke ").append(className).append(".")
					.append(cmd).append(" exception: ").append(ex);
			throw ex;
		}

	}

	/**
	 * Returns null for any failure, including a missing class, an unknown method or an exception
	 * thrown inside the called method.
	 */
	public <T> T staticInvokeSafely(String cmd, Class<?>[] classTypes, Object[] args) {
		try {
			return staticInvoke(cmd, classTypes, args);
		} catch (Exception e) {
			return null;
		}
	}
}
