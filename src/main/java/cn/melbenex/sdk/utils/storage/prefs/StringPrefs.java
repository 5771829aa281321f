package cn.melbenex.sdk.utils.storage.prefs;

import cn.melbenex.sdk.utils.pref.Prefs;

/**
 * Prefs.store 中字符串值的静态读写入口（同一个文件）。
 */
public class StringPrefs {

	public static String getString(String key, String defValue) {
		return Prefs.store.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		Prefs.store.putString(key, value);
	}
}
