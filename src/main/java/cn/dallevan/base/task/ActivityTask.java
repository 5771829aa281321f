/*
 * Binds a Task to an Activity and moves UI work onto the main thread: execute hops there before
 * calling onExecute, and finish() hops there for onClose. Both run inline when the caller is
 * already on the main thread.
 */
package cn.dallevan.base.task;

import android.app.Activity;

/**
 * 依附于 Activity 的界面任务：onExecute 在主线程上执行；finish() 在主线程上调用 onClose() 关闭界面。
 */
public abstract class ActivityTask<T> extends Task<T> {
	private final Activity activity;

	public ActivityTask(Activity activity, Callback<T> callback) {
		super(callback);
		this.activity = activity;
	}

	@Override
	protected void execute(final Callback<T> callback) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				onExecute(callback);
			}
		});
	}

	/**
	 * 显示界面，在主线程上调用；完成时调用 callback
	 */
	protected abstract void onExecute(Callback<T> callback);

	protected void finish() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				onClose();
			}
		});
	}

	/**
	 * 关闭界面，在主线程上调用
	 */
	protected void onClose() {
	}

	protected Activity getActivity() {
		return activity;
	}
}
