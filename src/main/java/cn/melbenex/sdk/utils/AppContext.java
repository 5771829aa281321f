/*
 * Keeps one process-wide Context in a volatile static, so a value set on one thread is seen on
 * others, and a later setContext replaces it. getContext returns null before the first call, while
 * getActivityManager and registerReceiver dereference the value and so require it.
 */
package cn.melbenex.sdk.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 持有 XData 使用的应用 Context；XDataSdk.onCreate 最先设置它，其余模块（偏好、文件、广播）都经由这里取 Context。
 */
public class AppContext {
	private static volatile Context sContext;

	/**
	 * 保存应用级 Context，避免持有 Activity
	 */
	public static void setContext(Context context) {
		if (context == null) {
			return;
		}
		Context app = context.getApplicationContext();
		// Falls back to the given Context when getApplicationContext returns null.
		sContext = (app != null) ? app : context;
	}

	public static Context getContext() {
		return sContext;
	}

	public static ActivityManager getActivityManager() {
		return (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * 在 getContext() 上注册，注销时也须经由 getContext()
	 */
	public static void registerReceiver(BroadcastReceiver receiver, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		// 这些都是系统广播；API 33 起动态注册须声明导出方式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			sContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			sContext.registerReceiver(receiver, filter);
		}
	}
}
