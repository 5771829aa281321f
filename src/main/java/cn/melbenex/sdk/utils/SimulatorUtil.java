/*
 * Flags an emulator when any one Build field matches a known emulator marker; each check treats a
 * null field as no match.
 */
package cn.melbenex.sdk.utils;

import android.os.Build;

/**
 * 根据系统构建信息判断是否运行在模拟器上。
 */
public class SimulatorUtil {

	public static boolean isSimulator() {
		// Matching is case-sensitive, and the brand test counts only when DEVICE also starts with
		// "generic".
		return startsWith(Build.FINGERPRINT, "generic")
			|| contains(Build.FINGERPRINT, "emulator")
			|| contains(Build.MODEL, "google_sdk")
			|| contains(Build.MODEL, "Emulator")
			|| contains(Build.MODEL, "Android SDK built for")
			|| contains(Build.HARDWARE, "goldfish")
			|| contains(Build.HARDWARE, "ranchu")
			|| startsWith(Build.PRODUCT, "sdk")
			|| (startsWith(Build.BRAND, "generic") && startsWith(Build.DEVICE, "generic"));
	}

	private static boolean contains(String value, String part) {
		return value != null && value.contains(part);
	}

	private static boolean startsWith(String value, String prefix) {
		return value != null && value.startsWith(prefix);
	}
}
