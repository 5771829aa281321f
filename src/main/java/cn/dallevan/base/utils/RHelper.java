/*
 * Looks up Android resource ids by type and name in the app's package, using
 * Resources.getIdentifier on the context from AppContextHelper. A second path reads the id by
 * reflection from the generated <package>.R$<type> class, caching each class per type behind a
 * weak reference. getRawId returns its argument unchanged.
 */
package cn.dallevan.base.utils;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public class RHelper {
	/**
	 * Keyed by resource type such as "string"; once a weak reference is cleared, the class is
	 * loaded again on the next lookup.
	 */
	private static final HashMap<String, WeakReference<Class<?>>> sCachedMap = new HashMap<>();

	public static int getRawId(int rawId) {
		return rawId;
	}

	@Deprecated
	public static int getString(String name) {
		return get("string", name);
	}

	@Deprecated
	public static int getLayout(String name) {
		return get("layout", name);
	}

	@Deprecated
	public static int getDrawable(String name) {
		return get("drawable", name);
	}

	@Deprecated
	public static int getId(String name) {
		return get("id", name);
	}

	@Deprecated
	public static int getStyle(String name) {
		return get("style", name);
	}

	/**
	 * getIdentifier returns 0 when no resource matches; -1 comes only from a null context.
	 */
	private static int get(String type, String name) {
		Context context = AppContextHelper.appContext().getApplicationContext();
		Check.d(context != null && !StringUtil.isEmpty(context
				.getPackageName()));
		if (context == null) return -1;
		String pkg = context.getPackageName();
		return context.getResources()
				.getIdentifier(name, type, pkg);
	}

	@Deprecated
	private static int getByReflect(String type, String name) throws
			ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
		final WeakReference<Class<?>> clazzCache = sCachedMap.get(type);
		Class<?> clazz;
		// Reloads when nothing is cached or the reference was cleared; the assignment inside the
		// condition fills clazz in the cached case.
		if (clazzCache == null || (clazz = clazzCache.get()) == null) {
			String pkg = AppContextHelper.packageName();
			String clazzName = String.format("%s.R", pkg);
			// Example: package com.app and type "id" give "com.app.R$id", the binary name of the
			// nested class.
			String keyName = String.format("%s$%s", clazzName, type);
			clazz = Class.forName(keyName);
			sCachedMap.put(type, new WeakReference<>(clazz));
		}

		Field field = ReflectionUtils.getField(clazz, name, true);
		// The object argument is ignored for static fields; the Integer cast throws if the field
		// holds another type.
		return (Integer) field.get(clazz);
	}
}
