package cn.dallevan.base.crash;

import android.content.Context;

/**
 * 崩溃处理者：UIHandler、AsyncHandler、TaskPool 和 TaskExecutor 通过它把自己线程上未捕获的异常交给崩溃 SDK。
 */
public interface ICrashHandler {

	void init(Context context);

	void exit();

	/**
	 * 确保崩溃 SDK 的异常处理器挂在该线程（及默认处理器）上。
	 */
	void ensureCrashHandler(Thread thread);

	Thread.UncaughtExceptionHandler getUncaughtExceptionHandler();
}
