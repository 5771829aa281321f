/*
 * In-memory gzip compression and decompression on byte arrays, with StreamUtil draining the
 * decompressing stream.
 */
package cn.dallevan.base.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import cn.dallevan.base.stream.StreamUtil;

/**
 * 压缩工具。
 */
public class ZipUtil {

	/**
	 * 解压 gzip 数据；不是合法的 gzip 数据时抛 IOException。
	 */
	public static byte[] gunzip(byte[] data) throws IOException {
		// The GZIPInputStream constructor reads the header, so data without a gzip header fails
		// before anything is read. A corrupt body fails during the read.
		return StreamUtil.readBytes(new GZIPInputStream(new ByteArrayInputStream(data)));
	}

	/**
	 * gzip 压缩。
	 */
	public static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the stream writes the gzip trailer; reading out before the block ends would give
		// truncated, undecodable output.
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(data);
		}
		// Taken only after the try block has closed the gzip stream, so the bytes include the
		// trailer.
		return out.toByteArray();
	}
}
