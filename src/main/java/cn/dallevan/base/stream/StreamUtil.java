/*
 * Reads an InputStream into a byte array in 4096-byte chunks and closes it. readAndClose turns a
 * null stream or an IOException into null, and readBytes passes the exception on.
 */
package cn.dallevan.base.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具。
 */
public class StreamUtil {

	/**
	 * 读完并关闭输入流；in 为 null 或读取出错时为 null。
	 */
	public static byte[] readAndClose(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			return readBytes(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读完并关闭输入流，读取出错时抛出。
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// This runs even when a read throws, so callers never close the stream themselves.
			in.close();
		}
	}
}
