/*
 * Holds one static Context, the application context when the given one provides it, and derives
 * resources, package name, PackageManager, ActivityManager and receiver registration from it. init
 * must run first: appContext() is null until then, and the other accessors dereference it.
 */
package cn.dallevan.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * 全局应用上下文：PreInitializer 用 init 保存 Application 上下文，其余代码从这里取上下文及常用系统服务。
 */
public class AppContextHelper {
	private static Context sContext;

	public static void init(Context context) {
		Context app = context.getApplicationContext();
		// Keeping the application context rather than an Activity stops this static field from
		// holding an Activity alive.
		sContext = app != null ? app : context;
	}

	/**
	 * 未 init 时为 null。
	 */
	public static Context appContext() {
		return sContext;
	}

	public static Application application() {
		return (Application) sContext;
	}

	public static Resources resources() {
		return sContext.getResources();
	}

	public static String packageName() {
		return sContext.getPackageName();
	}

	public static PackageManager packageManager() {
		return sContext.getPackageManager();
	}

	public static ActivityManager activityManager() {
		return (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * 在 appContext() 上注册接收这些 action 的广播，注销时同样经 appContext().unregisterReceiver。
	 */
	public static void registerReceiver(BroadcastReceiver receiver, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		sContext.registerReceiver(receiver, filter);
	}
}
