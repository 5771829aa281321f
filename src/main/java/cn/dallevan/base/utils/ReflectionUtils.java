/*
 * Reflection helpers that print and swallow failures. getMethod finds a method declared directly
 * on a named class and makes it accessible, and invokeStatic builds on it to call a no-argument
 * static method. getFieldValue searches a field up the class chain. getField reads only one class
 * and leaves NoSuchFieldException to the caller.
 */
package cn.dallevan.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具。取不到时返回 null（getField 除外，它抛 NoSuchFieldException）。
 */
public class ReflectionUtils {

	/**
	 * 类中声明的方法（可为非 public），找不到类或方法时为 null。
	 */
	public static Method getMethod(String className, String methodName, Class<?>... parameterTypes) {
		try {
			// getDeclaredMethod looks only at this class, so an inherited method is not found and
			// the result is null.
			Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
			// Lets private and package-private methods be invoked as well as public ones.
			method.setAccessible(true);
			return method;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 调用无参静态方法，返回其结果；失败时为 null。
	 */
	public static Object invokeStatic(String className, String methodName) {
		// No parameter types are passed, so only a method taking no arguments can match.
		Method method = getMethod(className, methodName);
		if (method == null) {
			return null;
		}
		try {
			// A null receiver works only for a static method; an instance method throws here and
			// yields null. A void method or a null result also gives null, so callers cannot tell
			// these apart from failure.
			return method.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读对象的字段（含父类声明的、非 public 的字段）；失败时为 null。
	 */
	public static Object getFieldValue(Object target, String fieldName) {
		if (target == null) {
			return null;
		}
		// Walks from the runtime class up to Object; the first class declaring the name wins, so a
		// subclass field hides a same-named superclass field.
		for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// 到父类中找
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		// Reached when no class in the chain declares the field.
		return null;
	}

	/**
	 * 类中声明的字段；accessible 为 true 时允许访问非 public 字段。
	 */
	public static Field getField(Class<?> clazz, String fieldName, boolean accessible) throws NoSuchFieldException {
		// Unlike getFieldValue, superclasses are not searched.
		Field field = clazz.getDeclaredField(fieldName);
		if (accessible) {
			field.setAccessible(true);
		}
		return field;
	}
}
