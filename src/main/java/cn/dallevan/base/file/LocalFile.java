/*
 * A file on local storage that can be checked, opened for reading or overwritten. A relative path
 * is resolved against the app's files directory, while a PathBuilder path is used as given.
 */
package cn.dallevan.base.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地文件：绝对路径，或相对于应用 files 目录的路径。
 */
public class LocalFile implements StreamSource {
	private final File file;

	public LocalFile(PathBuilder path) {
		this.file = new File(path.toString());
	}

	/**
	 * path 为相对路径时位于 context.getFilesDir() 下。
	 */
	public LocalFile(Context context, String path) {
		File f = new File(path);
		this.file = f.isAbsolute() ? f : new File(context.getFilesDir(), path);
	}

	public boolean exists() {
		// Uses isFile, so a directory at the path counts as absent.
		return file.isFile();
	}

	/**
	 * 打开该文件；不存在时为 null。
	 */
	@Override
	public InputStream toInputStream() {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 以 data 覆盖文件内容，必要时创建上级目录。
	 */
	public void write(byte[] data) throws IOException {
		File parent = file.getParentFile();
		// Only a failed mkdirs of a missing parent is an error; an existing parent is used as it
		// is.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			// Closed even when the write fails.
			out.close();
		}
	}
}
