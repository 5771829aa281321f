/*
 * Maps ActivityTask's two main-thread hooks onto update names: onExecute forwards to startUpdate
 * and onClose to dismissUpdateDialog. The Void result means callbacks receive null.
 */
package cn.dallevan.base.task;

import android.app.Activity;

/**
 * 更新界面类任务：startUpdate 在主线程上显示界面，dismissUpdateDialog 关闭界面。
 */
public abstract class BaseUITask extends ActivityTask<Void> {

	public BaseUITask(Activity activity, Callback<Void> callback) {
		super(activity, callback);
	}

	@Override
	protected void onExecute(Callback<Void> callback) {
		startUpdate(callback);
	}

	@Override
	protected void onClose() {
		dismissUpdateDialog();
	}

	protected abstract void startUpdate(Callback<Void> callback);

	protected abstract void dismissUpdateDialog();
}
