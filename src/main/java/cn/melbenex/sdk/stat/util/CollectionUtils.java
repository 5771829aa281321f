/*
 * Null-safe emptiness test: a null collection counts as empty.
 */
package cn.melbenex.sdk.stat.util;

import java.util.Collection;

/**
 * 集合工具。
 */
public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
