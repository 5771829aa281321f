/*
 * Gives the process one Handler on the main looper for posting, delaying and cancelling work on
 * the main thread, plus a check for being on it. setCrashHandler posts to a handler's thread so
 * the crash handler installs itself on that thread.
 */
package cn.dallevan.base.utils;

import android.os.Handler;
import android.os.Looper;

import cn.dallevan.base.crash.ICrashHandler;

/**
 * 主线程 Handler：把 Runnable 投递到主线程执行。
 */
public class UIHandler {
	/**
	 * Created at class load from the main looper, so the class can be used first from any thread.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public static Handler get() {
		return sHandler;
	}

	/**
	 * 当前是否在主线程
	 */
	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void post(Runnable runnable) {
		// Even from the main thread this queues the runnable and does not run it at once.
		sHandler.post(runnable);
	}

	public static void postDelayed(Runnable runnable, long delayMillis) {
		sHandler.postDelayed(runnable, delayMillis);
	}

	public static void removeCallbacks(Runnable runnable) {
		// Removes only pending posts of this exact Runnable instance; one already running is
		// unaffected.
		sHandler.removeCallbacks(runnable);
	}

	/**
	 * 在主线程上挂好崩溃处理器，主线程未捕获的异常由它处理。
	 */
	public static void setCrashHandler(final ICrashHandler crashHandler) {
		setCrashHandler(sHandler, crashHandler);
	}

	/**
	 * 在 handler 的线程上挂好崩溃处理器，该线程未捕获的异常由它处理。
	 */
	static void setCrashHandler(Handler handler, final ICrashHandler crashHandler) {
		// A null handler is ignored, so nothing is posted.
		if (crashHandler == null) {
			return;
		}
		// Runs later on the handler's thread, so Thread.currentThread() inside is that thread and
		// not the caller's. Setup is not finished when this method returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				crashHandler.ensureCrashHandler(Thread.currentThread());
			}
		});
	}
}
