/*
 * Small file helpers: read loads a whole regular file into memory through StreamUtil, and
 * deleteIfExist removes a file only if it is present.
 */
package cn.dallevan.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import cn.dallevan.base.stream.StreamUtil;

/**
 * 文件工具。
 */
public class FileUtil {

	/**
	 * 读出整个文件；文件不存在或读取失败时为 null。
	 */
	public static byte[] read(String path) {
		File file = new File(path);
		// isFile is false both for a missing path and for a directory, so either returns null
		// without opening a stream.
		if (!file.isFile()) {
			return null;
		}
		try {
			return StreamUtil.readAndClose(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 删除存在的文件，返回是否删除了。
	 */
	public static boolean deleteIfExist(String path) {
		File file = new File(path);
		// Short-circuit: a missing file gives false without calling delete, and a failed delete
		// also gives false.
		return file.exists() && file.delete();
	}
}
