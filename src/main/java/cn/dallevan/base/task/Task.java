/*
 * Base of the task framework: run() calls execute with taskCallback, and subclasses report
 * completion through it. taskCallback first forwards to the optional user callback. It then
 * notifies the listener installed by an enclosing TaskList or ParallelTasks, at most once per Task
 * instance. That listener call is what moves those containers forward.
 */
package cn.dallevan.base.task;

import cn.dallevan.base.utils.UIHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务基类：run() 在调用线程上执行 execute(taskCallback)；任务完成时调用 taskCallback，
 * 它先转给使用者的回调，再通知所在的任务列表（只通知一次，任务再次运行也不会重复通知）。
 */
public abstract class Task<T> {

	/**
	 * 任务结果回调，两个方法默认都不做事，按需覆盖。
	 */
	public abstract static class Callback<T> {
		public void onSuccess(T result) {
		}

		public void onFailed(T result) {
		}
	}

	/**
	 * 不关心结果时使用的回调。
	 */
	public static class CallbackAdapter<T> extends Callback<T> {
	}

	private final Callback<T> callback;

	/**
	 * 所在列表（TaskList/ParallelTasks）的监听
	 */
	private Callback listener;
	private final AtomicBoolean listenerNotified = new AtomicBoolean(false);

	/**
	 * 交给 execute 的回调，任务完成时调用它。
	 */
	protected final Callback<T> taskCallback = new Callback<T>() {
		@Override
		public void onSuccess(T result) {
			if (callback != null) {
				callback.onSuccess(result);
			}
			// compareAndSet makes the listener notification one-shot even if the task reports
			// twice or runs again. The user callback above has no such guard.
			if (listener != null && listenerNotified.compareAndSet(false, true)) {
				listener.onSuccess(result);
			}
		}

		@Override
		public void onFailed(T result) {
			if (callback != null) {
				callback.onFailed(result);
			}
			if (listener != null && listenerNotified.compareAndSet(false, true)) {
				listener.onFailed(result);
			}
		}
	};

	public Task(Callback<T> callback) {
		this.callback = callback;
	}

	public void run() {
		execute(taskCallback);
	}

	protected abstract void execute(Callback<T> callback);

	void setListener(Callback listener) {
		this.listener = listener;
	}

	/**
	 * 在主线程执行：已在主线程时直接执行，否则投递到主线程。
	 */
	static void runOnMainThread(Runnable runnable) {
		if (UIHandler.isMainThread()) {
			runnable.run();
		} else {
			UIHandler.post(runnable);
		}
	}
}
