package cn.dallevan.base.security.file;

import java.io.IOException;

import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.httpdns.core.util.HashUtil;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.pref.Prefs;

/**
 * 带校验的本地文件：写入时把内容的 md5 存到 Prefs.OF_VER 的 md5PrefKey 下，
 * 读取时内容的 md5 与之不符（文件被改动，或 md5 随 SDK 版本变更被清掉）就当作没有文件。
 */
public class SafetyFile {
	private final LocalFile file;
	private final String md5PrefKey;

	public SafetyFile(LocalFile file, String md5PrefKey) {
		this.file = file;
		this.md5PrefKey = md5PrefKey;
	}

	public void write(byte[] data) throws IOException {
		file.write(data);
		Prefs.OF_VER.put(md5PrefKey, HashUtil.hash(data));
	}

	/**
	 * 文件内容；文件不存在或 md5 不符时为 null。
	 */
	public byte[] read() {
		byte[] data = StreamUtil.readAndClose(file.toInputStream());
		if (data == null) {
			return null;
		}
		String expected = Prefs.OF_VER.get(md5PrefKey, null);
		return HashUtil.hash(data).equals(expected) ? data : null;
	}
}
