package cn.dallevan.base.image;

import android.graphics.Bitmap;

/**
 * Deliberately NOT a decoder. In the product this pulls the data hidden in the key image
 * (AssetConfig.UPDATE_ASSET, read by UpdateInfoTask). That image and its scheme are not part of
 * this build, so read() throws UnsupportedOperationException; its caller catches it.
 */
public class BitmapReader {
	public static BitmapReader of(Bitmap bitmap) {
		return new BitmapReader();
	}

	/**
	 * 总是抛 UnsupportedOperationException（见类注释）。
	 */
	public byte[] read() {
		throw new UnsupportedOperationException("the key image is not decoded in this build");
	}
}
