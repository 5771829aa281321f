package cn.melbenex.sdk.utils.storage.prefs;

import cn.melbenex.sdk.utils.pref.Prefs;

/**
 * Prefs.store 中长整型值的静态写入口（同一个文件）。
 */
public class LongPrefs {

	public static void putLong(String key, long value) {
		Prefs.store.putLong(key, value);
	}
}
