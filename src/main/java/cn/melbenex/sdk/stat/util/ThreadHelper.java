/*
 * Queues runnables on the main looper through one shared Handler, so even a main-thread caller's
 * task runs later, not inline.
 */
package cn.melbenex.sdk.stat.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务投递到主线程执行，前后台状态只在主线程上改变。
 */
public class ThreadHelper {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void post(Runnable runnable) {
		mainHandler.post(runnable);
	}
}
