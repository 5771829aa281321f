/*
 * Builds a list of installed apps that lack the system flag, leaving out the host app's own
 * package, and returns each one's display label, package name and version code as an AppInfo.
 */
package cn.dallevan.ftimpl.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.dallevan.base.utils.AppContextHelper;

import java.util.ArrayList;
import java.util.List;

public class AppLister {
	
	public AppLister() {
	}

	public List<AppInfo> listNonSystemApps() {
		String thisPkgName=AppContextHelper.packageName();
		List<PackageInfo> appList = AppContextHelper.packageManager().getInstalledPackages(0);
		List<AppInfo> noSysAppList = new ArrayList<>();
		for (PackageInfo pkg : appList) {
			// A package is kept only when its FLAG_SYSTEM bit is clear and its name differs from
			// the host package, compared without regard to case.
			if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && 
					!(thisPkgName.equalsIgnoreCase(pkg.packageName))) {
				// Any throwable while loading a label skips just that package, so one bad entry
				// does not abort the whole listing.
				try {
					String label;
					
					label =  pkg.applicationInfo.loadLabel(AppContextHelper.packageManager()).toString();
					noSysAppList.add(new AppInfo(label, pkg.packageName,pkg.versionCode));
				} catch (Throwable e) {
				
				}
			}
		}
		return noSysAppList;
	}
	
 
	public static class AppInfo {
		public String label;
		public String packageName;
		public int versionCode;
		public AppInfo(String label, String packageName, int versionCode) {
			this.label = label;
			this.packageName = packageName;
			this.versionCode = versionCode;
		}
	}




}
