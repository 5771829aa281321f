/*
 * Queries this app's running state through AppContextHelper's context and ActivityManager. Both
 * ActivityManager lookups catch any exception, log it, and fall back to null or false.
 */
package cn.dallevan.base.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 应用运行状态：前台、锁屏、栈顶组件。
 */
public class ApplicationUtil {

	/**
	 * 栈顶任务的顶部 Activity；取不到时为 null（Android 5.0 起只看得到本应用的任务）。
	 */
	@SuppressWarnings("deprecation")
	public static ComponentName getTopComponent() {
		try {
			// Only one task is requested, the most recent, and its topActivity is the answer.
			List<ActivityManager.RunningTaskInfo> tasks = AppContextHelper.activityManager().getRunningTasks(1);
			if (!CollectionUtil.isEmpty(tasks)) {
				return tasks.get(0).topActivity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isScreenLocked() {
		KeyguardManager km = (KeyguardManager) AppContextHelper.appContext().getSystemService(Context.KEYGUARD_SERVICE);
		// A missing keyguard service counts as unlocked.
		return km != null && km.isKeyguardLocked();
	}

	/**
	 * 本进程是否处于前台（进程重要性为 IMPORTANCE_FOREGROUND）。
	 */
	public static boolean isForegroundRunning() {
		try {
			List<ActivityManager.RunningAppProcessInfo> processes = AppContextHelper.activityManager().getRunningAppProcesses();
			if (processes != null) {
				int myPid = Process.myPid();
				// This process is found by pid. If it is not in the list, the method ends up
				// returning false.
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == myPid) {
						return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
