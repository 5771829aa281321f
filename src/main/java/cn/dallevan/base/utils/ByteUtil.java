package cn.dallevan.base.utils;

/**
 * 字节工具。
 *
 * Deliberately NOT a decoder: reverseBit stands for the scheme that hides values in this SDK (the
 * channel id meta-data, the debug-file password). That scheme is not part of this build, so
 * reverseBit returns an empty array and its callers see an empty value.
 */
public class ByteUtil {

	/**
	 * 总是返回空数组（见类注释）。
	 */
	public static byte[] reverseBit(byte[] bytes) {
		return new byte[0];
	}
}
