package cn.dallevan.base.file;

import java.io.InputStream;

/**
 * 可读取为输入流的数据源（AssetFile、LocalFile），StreamLoadTask 从它读取。
 */
public interface StreamSource {

	/**
	 * 打开数据源；数据源不存在时返回 null。
	 */
	InputStream toInputStream();
}
