/*
 * Wraps three named SharedPreferences files, each opened lazily through AppContextHelper whenever
 * it is used. Values are written as strings and committed synchronously. Prefs' static methods
 * read and write the default file, and OF_VER and RESERVED are used directly by name.
 */
package cn.dallevan.base.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dallevan.base.utils.AppContextHelper;

/**
 * SDK 的 SharedPreferences 文件（经 AppContextHelper 的上下文打开），值一律按文本保存。
 * OF_VER：随 SDK 版本清空的数据（cver、account_id、config_check_time、config_md5）；
 * RESERVED：版本变更也保留的数据（si）；静态的 get/put 读写默认文件。
 */
public class Prefs {
	/**
	 * Each PrefFile keeps only its file name, so these constants can be created before any context
	 * exists.
	 */
	public static final PrefFile OF_VER = new PrefFile("cn.dallevan.pref.of_ver");
	public static final PrefFile RESERVED = new PrefFile("cn.dallevan.pref.reserved");

	/**
	 * Private: only the static get and put methods reach this file.
	 */
	private static final PrefFile DEFAULT = new PrefFile("cn.dallevan.pref");

	public static String get(String key, String defValue) {
		return DEFAULT.get(key, defValue);
	}

	/**
	 * 文本 "true"/"false" 读作布尔值；没有该项时为 defValue。
	 */
	public static boolean get(String key, boolean defValue) {
		String value = DEFAULT.get(key, null);
		// parseBoolean accepts "true" in any case and treats everything else, e.g. "yes" or "1",
		// as false.
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	public static void put(String key, String value) {
		DEFAULT.put(key, value);
	}

	/**
	 * 一个 SharedPreferences 文件。写入用 commit，返回时已落盘（崩溃处理中也会写）。
	 */
	public static class PrefFile {
		private final String name;

		PrefFile(String name) {
			this.name = name;
		}

		private SharedPreferences prefs() {
			// Fetched on each call; Android caches SharedPreferences per name, so this does not
			// reread the file every time.
			return AppContextHelper.appContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		}

		public String get(String key, String defValue) {
			return prefs().getString(key, defValue);
		}

		public void put(String key, String value) {
			// commit blocks until the write is on disk and returns the result, which is ignored
			// here.
			prefs().edit().putString(key, value).commit();
		}

		/**
		 * 按文本保存，之后用 get(key, def) 读出，如 1700000000 读作 "1700000000"。
		 */
		public void put(String key, long value) {
			put(key, String.valueOf(value));
		}

		public void remove(String key) {
			prefs().edit().remove(key).commit();
		}

		public void clear() {
			// Empties only this named file; the other PrefFile files are untouched.
			prefs().edit().clear().commit();
		}
	}
}
