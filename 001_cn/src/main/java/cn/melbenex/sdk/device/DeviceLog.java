package cn.melbenex.sdk.device;

import android.util.Log;

/**
 * 采集设备/应用/账号信息时的问题日志。
 */
public class DeviceLog {

	public static void log(String tag, String msg) {
		Log.w(tag, msg);
	}
}
