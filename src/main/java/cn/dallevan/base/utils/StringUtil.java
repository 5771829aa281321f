/*
 * String helpers: null-safe emptiness and equality, a visibility test that ignores surrounding
 * whitespace, and strict hex-to-bytes decoding that validates length and every digit.
 */
package cn.dallevan.base.utils;

/**
 * 字符串工具。
 */
public class StringUtil {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean equals(String a, String b) {
		// Two nulls are equal; one null and one non-null are not.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 是否含有可见字符：null、空串及全空白的串为 false。
	 */
	public static boolean visible(String str) {
		// trim strips every character up to U+0020, so a string of spaces, tabs or newlines counts
		// as not visible.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 十六进制文本转字节，如 "0aff" 得 {0x0a, (byte) 0xff}。null 或 "" 得空数组；
	 * 奇数长度或非十六进制字符抛 IllegalArgumentException。
	 */
	public static byte[] fromHexString(String hex) {
		if (isEmpty(hex)) {
			return new byte[0];
		}
		// Checked before allocation so an odd string fails at once instead of dropping its last
		// digit.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex.length());
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Character.digit accepts upper and lower case and returns -1 for any other character,
			// which the next check turns into an exception.
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex string: " + hex);
			}
			// E.g. "aF": high 10, low 15, (10 << 4) | 15 = 175, which casts to byte -81 (0xaf).
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
