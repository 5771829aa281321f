/*
 * Reads the sub-channel ID from the app manifest through AppInfo.getMetaData on first use and
 * keeps it in a volatile static for later calls.
 */
package cn.dallevan.base.utils.channel;

import android.content.Context;

import cn.dallevan.device.AppInfo;

/**
 * 渠道信息：子渠道 ID 取自 manifest meta-data cn.dallevan.subChannelId，读到后缓存。
 */
public class ChannelUtil {
	private static final String SUB_CHANNEL_KEY = "cn.dallevan.subChannelId";
	private static volatile String sSubChannelId;

	/**
	 * 未配置时为 null（PreInitializer 对部分渠道另有缺省值）。
	 */
	public static String getSubChannelId(Context context) {
		// Null means not read yet, so an absent meta-data entry is read again on every call. Two
		// threads may both read and store the same value.
		if (sSubChannelId == null) {
			sSubChannelId = AppInfo.getMetaData(context, SUB_CHANNEL_KEY);
		}
		return sSubChannelId;
	}
}
