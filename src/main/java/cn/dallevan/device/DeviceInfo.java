/*
 * Static helpers that read device and app facts from Android system services: installed packages,
 * manufacturer checks, the model, this app's target SDK, SIM operator codes, display metrics and
 * the OpenGL ES major version. Each method queries the platform on every call, except the model
 * string, which is cached in a static field. Several methods return fallbacks instead of a value
 * from the platform: 0 when the target SDK lookup fails, null when no operator code is available,
 * and 1 when no GL ES version is found.
 */
package cn.dallevan.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.dallevan.base.utils.AppContextHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {
    /**
     * Filled on the first getDeviceModel call and reused after that.
     */
    private static String cachedModel;

    /**
     * Builds one AppInfo per package returned with flags 0, copying the label loaded through the
     * package manager, the package name and the version name, in the order the package manager
     * lists them.
     */
    public static ArrayList<AppInfo> getInstalledApps() {
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        PackageManager packageManager = AppContextHelper.packageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        // 因为是获取所有安装的包信息，因此这里获取的应用程序也包括系统应用
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            AppInfo tmpInfo = new AppInfo();
            tmpInfo.appName = packageInfo.applicationInfo.loadLabel(packageManager)
                    .toString();
            tmpInfo.packageName = packageInfo.packageName;
            tmpInfo.versionName = packageInfo.versionName;
            appList.add(tmpInfo);
        }
        return appList;
    }

    public static boolean isMeitu() {
        // The manufacturer is lowercased before the substring test, so any capitalization matches.
        return Build.MANUFACTURER.toLowerCase().contains("meitu");
    }

    public static boolean isMeizu() {
        return Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    public static String getDeviceModel(Context context) {
        if (cachedModel == null) {
            cachedModel = Build.MODEL;
        }
        return cachedModel;
    }

    public static int getTargetSdkVersion(Context context) {
        int version = 0;
        PackageManager pm = context.getPackageManager();
        try {
            // Looks up this app's own package; if it is not found, the exception is printed and 0
            // is returned.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(
                    context.getPackageName(), 0);
            if (applicationInfo != null) {
                version = applicationInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

	public static String[] getMccMnc(Context context) {
        String[] result = null;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String mccMnc = telephonyManager.getSimOperator();
            // An empty operator string, as with no SIM, leaves the result null.
            if (mccMnc != null && !"".equalsIgnoreCase(mccMnc)) {
                // The first three digits form the country code and the rest the network code, so
                // "12345" gives {"123", "45"}.
                String mcc = mccMnc.substring(0,3);
                String mnc = mccMnc.substring(3,mccMnc.length());
                result = new String[] {mcc,mnc};
            }
        }

        return result;
    }

	public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static float getScreenDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    public static int getDensityDpi(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    public static int getGlEsVersion(Context context) {
        int version = 1;
        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] featureInfos = packageManager
                .getSystemAvailableFeatures();
        // Scans system features for the entry with a null name, which carries the GL ES version;
        // the first such entry decides the result.
        if (featureInfos != null && featureInfos.length > 0) {
            for (FeatureInfo featureInfo : featureInfos) {
                // Null feature name means this feature is the open gl es
                // version feature.
                if (featureInfo.name == null) {
                    if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                        version = getGlEsMajorVersion(featureInfo.reqGlEsVersion);
                    } else {
                        version = 1; // Lack of property means OpenGL ES version
                                     // 1
                    }
                    return version;
                }
            }
        }
        // Reached when there is no feature list or no null-named entry, giving the default of 1.
        return version;
    }

    /** @see FeatureInfo#getGlEsVersion() */
    private static int getGlEsMajorVersion(int glEsVersion) {
        // Keeps the upper 16 bits, which hold the major version; for example, 0x00030001 yields 3.
        return (glEsVersion & 0xffff0000) >> 16;
    }
}
