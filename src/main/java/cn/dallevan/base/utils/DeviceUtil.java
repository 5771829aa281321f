/*
 * Collects device facts for reporting. Model and brand come from Build, orientation and screen
 * size from the app's resources, and memory from ActivityManager. External storage comes from
 * StatFs, and SIM and device identifiers from TelephonyManager and the wlan0 interface. The
 * resource, memory and telephony reads all go through AppContextHelper's context. Identifier
 * methods catch every exception and return "" rather than null. Storage sizes fall back to 0 when
 * external storage is not mounted or cannot be queried.
 */
package cn.dallevan.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息：机型、屏幕、内存与存储、SIM 与设备标识。
 * 读不到的标识（无权限或系统不再提供）为 ""；容量单位均为字节，读不到为 0。
 */
public class DeviceUtil {

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getModelBrand() {
		return Build.BRAND;
	}

	/**
	 * 当前是否横屏。
	 */
	public static boolean isLandscape() {
		// Reflects the configuration at call time, so the answer can change after a rotation.
		return AppContextHelper.resources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getDeviceWidth() {
		return AppContextHelper.resources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight() {
		return AppContextHelper.resources().getDisplayMetrics().heightPixels;
	}

	public static long getTotalMem() {
		return memoryInfo().totalMem;
	}

	public static long getFreeMem() {
		return memoryInfo().availMem;
	}

	public static long getSdTotalSize() {
		StatFs stat = sdStat();
		// Total bytes are block count times block size, e.g. 1,000,000 blocks × 4096 =
		// 4,096,000,000. Both are longs, so large volumes do not overflow int.
		return stat == null ? 0 : stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getSdAvailableSize() {
		StatFs stat = sdStat();
		return stat == null ? 0 : stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static String getSimOperatorName() {
		try {
			// The catch covers a missing telephony service and a SecurityException when the
			// READ_PHONE_STATE permission is absent; both become "".
			return emptyIfNull(telephony().getSimOperatorName());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getIMEI() {
		try {
			return emptyIfNull(telephony().getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI() {
		try {
			return emptyIfNull(telephony().getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * wlan0 网卡的 MAC 地址，如 "02:00:00:00:00:00"。
	 */
	public static String getMAC() {
		try {
			// If getNetworkInterfaces returns null, Collections.list throws, the outer catch
			// handles it and the method returns "". When no interface is named wlan0 the loop ends
			// with the same "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(ni.getName())) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac == null) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// Masking with 0xff stops a negative byte from sign-extending: without it,
					// (byte) 0xab would format as "ffffffab" instead of "ab".
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static ActivityManager.MemoryInfo memoryInfo() {
		// A fresh MemoryInfo is filled on each call, so getTotalMem and getFreeMem each make their
		// own query and may reflect different moments.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		AppContextHelper.activityManager().getMemoryInfo(info);
		return info;
	}

	private static StatFs sdStat() {
		try {
			// Only a mounted volume is measured. Any other state, or a StatFs failure, yields
			// null, which the size getters turn into 0.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return new StatFs(Environment.getExternalStorageDirectory().getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static TelephonyManager telephony() {
		// Looked up on every call; a null result makes the caller's method call throw, which each
		// caller catches.
		return (TelephonyManager) AppContextHelper.appContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}
}
