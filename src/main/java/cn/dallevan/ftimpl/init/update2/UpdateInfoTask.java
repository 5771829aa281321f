/*
 * Reads an image from assets, extracts a byte payload from the decoded bitmap through
 * BitmapReader, and hands its text lines to KeyUpdater. parse returns TRUE when the update call
 * completes and FALSE on any exception along the way.
 */
package cn.dallevan.ftimpl.init.update2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.dallevan.base.file.AssetFile;
import cn.dallevan.base.image.BitmapReader;
import cn.dallevan.base.task.StreamLoadTask;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.ftimpl.constants.AssetConfig;
import cn.dallevan.ftimpl.init.key.KeyUpdater;

import java.io.InputStream;

/**
 * 读取assets中的图片，解出其中的数据并交给KeyUpdater更新
 */
public class UpdateInfoTask extends StreamLoadTask {

	public UpdateInfoTask() {
		super(new AssetFile(AppContextHelper.appContext(), AssetConfig.UPDATE_ASSET), null);
	}

	@Override
	protected Object parse(InputStream inputStream) {
		return applyUpdate(inputStream);
	}

	protected byte[] encodeBitmapToBytes(final InputStream inputStream) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		BitmapReader reader = BitmapReader.of(bitmap);
		return reader.read();
	}

	protected Boolean applyUpdate(final InputStream inputStream) {
		try {
			byte[] bytes = encodeBitmapToBytes(inputStream);
			// The payload is read as text in the platform charset and must have at least three
			// newline-separated lines: the first is passed as is, the second and third are
			// hex-decoded; fewer lines throw and the result is FALSE.
			String[] lines = new String(bytes).split("\n");

			KeyUpdater updater = new KeyUpdater();
			updater.update(lines[0], StringUtil.fromHexString(lines[1]), StringUtil.fromHexString(lines[2]));
			return Boolean.TRUE;
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return Boolean.FALSE;
	}
}
