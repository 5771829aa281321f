package cn.dallevan.ta.utdid2.common.utils;

/**
 * String checks of the device-id storage.
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
