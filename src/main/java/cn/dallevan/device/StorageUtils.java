/*
 * Reports free and total space for storage paths through StatFs, total device RAM parsed from
 * /proc/meminfo, and a compact byte-size formatter. The available-bytes helpers pick a directory
 * (external root, app files dir or app external files dir) and pass its path to getAvailableSize.
 * They return 0 when the storage or directory is unavailable or StatFs fails. getTotalRam passes
 * its byte count to formatSize.
 */
package cn.dallevan.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class StorageUtils {
    /**
	 * 判断外部(SD卡)存储空间是否可用
	 */
	public static boolean isExternalStorageAvailable() {
		// Requires both the mounted state and a writable root, so read-only media counts as
		// unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite();
	}

	/**
	 * 取得外部存储空间可用内存字节数
	 * @return 单位 byte
	 */
	public static long getExternalAvailableBytes() {
		return isExternalStorageAvailable() ? getAvailableSize(Environment.getExternalStorageDirectory().getPath()) :0;
	}

	/**
	 * 当前应用内部存储可用内存 /data/data/package/files
	 */
	public static long getInternalAvailableBytes(Context context) {
		return context != null ? getAvailableSize(context.getFilesDir().getAbsolutePath()) : 0;
	}

	/**
	 * 当前应用外部存储可用内存空间 /storage/sdcard0/Android/data/package/files)
	 */
	public static long getAppExternalAvailableBytes(Context context) {
		File file = context.getExternalFilesDir(null);
		return file != null ? getAvailableSize(file.getAbsolutePath()) : 0;
	}

	/**
	 * 取得指定目录的可用内存字节数
	 * @param path 文件或者文件夹路径，如果是文件则返回文件所在文件系统的可用内存数
	 * @return 单位 byte
	 */
	@SuppressLint("NewApi")
	public static long getAvailableSize(String path) {
		try {
			StatFs fs = new StatFs(path);
			// Before API 18 only the block-based getters exist, so bytes are computed as block
			// count times block size.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize = fs.getBlockSize(); //每个block 占字节数
				int availableBlocks = fs.getAvailableBlocks(); //可用block 数量
				// The int block count is widened to long by the multiplication with blockSize.
				return availableBlocks * blockSize;
			} else {
				return fs.getAvailableBytes();
			}
		} catch (Exception e) {
			// A missing or invalid path makes StatFs throw, which is reported as 0 bytes.
			return 0;
		}
	}

	/**
	 * 取得指定路径所在文件系统的总字节数
	 */
	@SuppressLint("NewApi")
	public static long getTotalSize(String path) {
		try {
			StatFs fs = new StatFs(path);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize = fs.getBlockSize(); //每个block 占字节数
				int blockCount = fs.getBlockCount(); //总 block 数量
				return blockCount * blockSize;
			} else {
				return fs.getTotalBytes();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getTotalRam() {
		String path = "/proc/meminfo";
		String firstLine = null;
		long totalRam = 0 ;
		BufferedReader br = null;
		try{
			FileReader fr = new FileReader(path);
			br = new BufferedReader(fr, 8192);
			// Only the first line is read, expected in a form like "MemTotal:  2048000 kB", where
			// the second whitespace-separated field is in kB.
			firstLine = br.readLine();
			if(!TextUtils.isEmpty(firstLine)){
				String[] fields = firstLine.split("\\s+");
				// Converted to bytes for formatSize: 2048000 kB becomes 2,097,152,000 bytes, which
				// is formatted as "2000MB".
				totalRam = Long.valueOf(fields[1]).longValue() * 1024;
				return formatSize(totalRam);
			}

		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(br!=null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns an empty string when the file cannot be read, the first line is empty, or
		// parsing fails.
		return "";
	}

	public static String formatSize(long size) {
		String suffix = null;
		// Divides by 1024 at most twice, truncating each time. For example, 1023 gives "1023" with
		// no suffix, 5000 gives "4KB", and sizes above 1 GB are still shown in MB.
		if(size >= 1024) {
			suffix = "KB";
			size = size / 1024;
			if(size >=1024) {
				suffix = "MB";
				size = size/1024;
			}
		}
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		if(suffix != null) {
			resultBuffer.append(suffix);
		}
		return resultBuffer.toString();
	}

}
