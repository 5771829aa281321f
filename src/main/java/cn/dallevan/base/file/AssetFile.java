/*
 * Reads a file from the app's assets through the context's AssetManager. A failure to open gives
 * null, so callers must check the result and close the stream.
 */
package cn.dallevan.base.file;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用 assets 中的文件。
 */
public class AssetFile implements StreamSource {
	private final Context context;
	private final String path;

	public AssetFile(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/**
	 * 打开该 asset；不存在时为 null。
	 */
	@Override
	public InputStream toInputStream() {
		try {
			return context.getAssets().open(path);
		} catch (IOException e) {
			return null;
		}
	}
}
