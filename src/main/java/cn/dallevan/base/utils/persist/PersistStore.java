/*
 * Process-wide key-value map held in a ConcurrentHashMap. put removes on null, get casts to the
 * caller's type, and getString renders any stored object as text.
 */
package cn.dallevan.base.utils.persist;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内的对象存储（不落盘）：保存 ft_game_id、ft_token、ft_role_data 等运行期数据，进程结束即失效。
 */
public class PersistStore {
	/**
	 * ConcurrentHashMap rejects null values, which is why put turns a null into a remove. A null
	 * key still throws.
	 */
	private static final Map<String, Object> sStore = new ConcurrentHashMap<>();

	/**
	 * 存入；value 为 null 时删除该项。
	 */
	public static void put(String key, Object value) {
		if (value == null) {
			sStore.remove(key);
		} else {
			sStore.put(key, value);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key) {
		// The cast is unchecked: a wrong type surfaces as ClassCastException where the caller
		// assigns the result.
		return (T) sStore.get(key);
	}

	/**
	 * 没有该项时返回 defValue。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T defValue) {
		Object value = sStore.get(key);
		// The default applies only to an absent key, since null is never stored.
		return value == null ? defValue : (T) value;
	}

	public static String getString(String key, String defValue) {
		Object value = sStore.get(key);
		// Uses toString, so a stored Integer 42 reads as "42".
		return value == null ? defValue : value.toString();
	}
}
