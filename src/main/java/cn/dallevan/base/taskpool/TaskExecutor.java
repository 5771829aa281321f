/*
 * Holds one daemon background thread that runs repeating jobs with a fixed delay between runs.
 * Each job is wrapped so a thrown Throwable goes to that thread's uncaught-exception handler.
 * Before that, the crash handler set through setCrashHandler, if any, is installed on the thread.
 */
package cn.dallevan.base.taskpool;

import cn.dallevan.base.crash.ICrashHandler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 定时执行器：在一个后台线程上按间隔重复执行 Runnable（DefaultScheduler 使用）。
 */
public class TaskExecutor {
	private static volatile ICrashHandler sCrashHandler;

	private static final ScheduledExecutorService sExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "TaskExecutor");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * 首次在 delayMillis 后执行，之后每次执行结束再隔 delayMillis 执行，直到返回的 future 被取消。
	 */
	public static ScheduledFuture<?> scheduleRepeated(final Runnable runnable, long delayMillis) {
		// Catching inside the job keeps the executor from suppressing later runs. Whether the
		// process survives is up to the uncaught-exception handler.
		return sExecutor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Throwable e) {
					// 定时任务的异常会被 future 吞掉，这里按未捕获异常交给崩溃处理器
					Thread thread = Thread.currentThread();
					ICrashHandler crashHandler = sCrashHandler;
					if (crashHandler != null) {
						crashHandler.ensureCrashHandler(thread);
					}
					thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
				}
			}
		}, delayMillis, delayMillis, TimeUnit.MILLISECONDS);
	}

	public static void setCrashHandler(ICrashHandler crashHandler) {
		sCrashHandler = crashHandler;
	}
}
