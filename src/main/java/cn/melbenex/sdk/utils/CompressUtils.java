package cn.melbenex.sdk.utils;

import java.io.IOException;

import cn.dallevan.base.utils.ZipUtil;

/**
 * gzip 压缩，用于超过长度上限的上报正文。
 */
public class CompressUtils {

	public static byte[] compress(byte[] data) throws IOException {
		return ZipUtil.gzip(data);
	}
}
