/*
 * Starts one HandlerThread when the class loads and exposes a Handler on its looper, so posted
 * work runs there in order. setCrashHandler delegates to UIHandler to attach the handler.
 */
package cn.dallevan.base.utils;

import android.os.Handler;
import android.os.HandlerThread;

import cn.dallevan.base.crash.ICrashHandler;

/**
 * 后台线程 Handler：一个常驻的 HandlerThread，用于不需要主线程的延时/轮询工作。
 */
public class AsyncHandler {
	private static final Handler sHandler;

	static {
		HandlerThread thread = new HandlerThread("AsyncHandler");
		thread.start();
		sHandler = new Handler(thread.getLooper());
	}

	public static Handler getHandler() {
		return sHandler;
	}

	/**
	 * 在后台线程上挂好崩溃处理器，该线程未捕获的异常由它处理。
	 */
	public static void setCrashHandler(final ICrashHandler crashHandler) {
		UIHandler.setCrashHandler(sHandler, crashHandler);
	}
}
