/*
 * Runs one-off Runnables on a cached pool of daemon threads named TaskPool-1, TaskPool-2 and so
 * on. Idle threads are reused and new ones are created on demand.
 */
package cn.dallevan.base.taskpool;

import cn.dallevan.base.crash.ICrashHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池：立即在工作线程上执行 Runnable。
 */
public class TaskPool {
	private static volatile ICrashHandler sCrashHandler;

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "TaskPool-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void execute(final Runnable runnable) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 未捕获的异常会结束工作线程，交给该线程上的崩溃处理器
				ICrashHandler crashHandler = sCrashHandler;
				// The handler is installed before every job because pool threads are created
				// lazily and reused. The runnable's exceptions are not caught here and reach
				// whatever handler the thread then has.
				if (crashHandler != null) {
					crashHandler.ensureCrashHandler(Thread.currentThread());
				}
				runnable.run();
			}
		});
	}

	public static void setCrashHandler(ICrashHandler crashHandler) {
		sCrashHandler = crashHandler;
	}
}
