/*
 * Exposes the host package name as AppContextHelper reports it.
 */
package cn.dallevan.base.utils;

/**
 * 宿主应用的包信息。
 */
public class PackageUtil {

	public static String getPackageName() {
		return AppContextHelper.packageName();
	}
}
