/*
 * Tells a first launch after a fresh install apart from a first launch after an update. It
 * compares the package's lastUpdateTime with the value saveUpLastTime stored in Prefs. Both checks
 * return false when PackageInfo cannot be read. Each stays true on every launch until
 * saveUpLastTime runs.
 */
package cn.dallevan.base.utils;

import android.content.pm.PackageInfo;

import cn.dallevan.base.utils.pref.Prefs;

/**
 * 宿主应用的安装状态与名称。
 *
 * 安装状态按包的 lastUpdateTime 判断：saveUpLastTime 记下当前值，之后的启动与它比较。
 */
public class AppUtil {
	private static final String KEY_LAST_UPDATE_TIME = "cn.dallevan.pref.last_up_time";

	/**
	 * 全新安装后的首次启动：从未记录过，且包从未被覆盖安装过。
	 */
	public static boolean isFirstStartNewInstall() {
		PackageInfo info = packageInfo();
		return info != null && StringUtil.isEmpty(savedUpTime())
				&& info.firstInstallTime == info.lastUpdateTime;
	}

	/**
	 * 覆盖安装后的首次启动：包的 lastUpdateTime 与记录的不同（没有记录而包已被覆盖安装过也算）。
	 */
	public static boolean isFirstStartAfterOverWrite() {
		PackageInfo info = packageInfo();
		if (info == null) {
			return false;
		}
		String saved = savedUpTime();
		if (StringUtil.isEmpty(saved)) {
			// With nothing saved, an update since install shows up as firstInstallTime differing
			// from lastUpdateTime. For example, installed at 1000 and updated at 2000 gives true.
			return info.firstInstallTime != info.lastUpdateTime;
		}
		// The comparison is done as strings because saveUpLastTime stores the value as text.
		return !saved.equals(String.valueOf(info.lastUpdateTime));
	}

	/**
	 * 记下包当前的 lastUpdateTime，此后两个 isFirstStart* 都为 false，直到下次覆盖安装。
	 */
	public static void saveUpLastTime() {
		PackageInfo info = packageInfo();
		if (info != null) {
			Prefs.put(KEY_LAST_UPDATE_TIME, String.valueOf(info.lastUpdateTime));
		}
	}

	/**
	 * 应用名（application 的 label）；取不到时为 ""。
	 */
	public static String getApplicationName() {
		try {
			return AppContextHelper.packageManager()
					.getApplicationLabel(AppContextHelper.appContext().getApplicationInfo()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String savedUpTime() {
		return Prefs.get(KEY_LAST_UPDATE_TIME, "");
	}

	private static PackageInfo packageInfo() {
		try {
			return AppContextHelper.packageManager().getPackageInfo(AppContextHelper.packageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
