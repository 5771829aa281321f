/*
 * Overrides run() rather than execute, so the whole of Task.run, including the subclass's execute,
 * happens on the main thread. finish() likewise moves onFinish there.
 */
package cn.dallevan.base.task;

/**
 * 启动画面类任务：在主线程上执行（显示窗口）；finish() 在主线程上调用 onFinish() 关闭窗口。
 */
public abstract class SplashTask extends Task<Object> {

	public SplashTask(Callback<Object> callback) {
		super(callback);
	}

	@Override
	public void run() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				SplashTask.super.run();
			}
		});
	}

	public void finish() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
		});
	}

	/**
	 * 关闭窗口，在主线程上调用
	 */
	protected void onFinish() {
	}
}
