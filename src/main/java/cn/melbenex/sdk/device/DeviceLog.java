/*
 * Logs msg as a warning on a logger created for the given tag.
 */
package cn.melbenex.sdk.device;

import cn.melbenex.library.log.NGLog;

/**
 * 采集设备/应用/账号信息时的问题日志。
 */
public class DeviceLog {

	public static void log(String tag, String msg) {
		NGLog.createNGLog(tag).w(msg);
	}
}
