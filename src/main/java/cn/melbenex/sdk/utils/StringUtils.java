/*
 * Null-safe: null or zero length is empty, while whitespace-only text is not.
 */
package cn.melbenex.sdk.utils;

/**
 * 字符串工具。
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
