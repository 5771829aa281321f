package cn.melbenex.sdk.utils.storage.pref;

import cn.melbenex.sdk.utils.pref.Prefs;

/**
 * Prefs.store 的静态读取入口（同一个文件）。
 */
public class PrefsStore {

	public static String getString(String key, String defValue) {
		return Prefs.store.getString(key, defValue);
	}
}
