/*
 * Null-safe emptiness checks: a null collection or map counts as empty, so callers need no
 * separate null test.
 */
package cn.dallevan.base.utils;

import java.util.Collection;
import java.util.Map;

/**
 * 集合工具。
 */
public class CollectionUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}
