package cn.dallevan.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.dallevan.base.utils.AppContextHelper;

/**
 * An installed app (name, package, version name) as DeviceInfo.getInstalledApps lists it, plus
 * static reads of the host app: its manifest meta-data and its version.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public String versionName;

    /**
     * The application meta-data value under the key, as text, or null when it is absent or the
     * app's info cannot be read.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // A value that looks like a number is stored as one by the manifest parser.
                Object value = metaData.get(key);
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The host app's versionName, or "" if its package info cannot be read.
     */
    public static String getVersionName() {
        PackageInfo info = hostPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The host app's versionCode, or 0 if its package info cannot be read.
     */
    public static int getVersionCode() {
        PackageInfo info = hostPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo hostPackageInfo() {
        try {
            return AppContextHelper.packageManager().getPackageInfo(AppContextHelper.packageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
