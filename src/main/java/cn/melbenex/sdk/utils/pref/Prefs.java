/*
 * Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background, so a read right after a put sees the new value.
 */
package cn.melbenex.sdk.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

import cn.melbenex.sdk.utils.AppContext;

/**
 * XData 的 SharedPreferences 文件 (store)。
 * 每次读写都从 AppContext 取文件，Context 未设置时抛出异常。
 */
public class Prefs {
	public static final String FILE_NAME = "cn.melbenex.xdatasdk.pref";

	public static final Prefs store = new Prefs(FILE_NAME);

	private final String name;

	private Prefs(String name) {
		this.name = name;
	}

	/**
	 * getSharedPreferences returns the same cached instance for a given name, so each lookup is
	 * cheap and all calls share its state.
	 */
	private SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		// A key stored with another type makes getInt throw ClassCastException instead of
		// returning defValue.
		return prefs().getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public void remove(String key) {
		prefs().edit().remove(key).apply();
	}
}
