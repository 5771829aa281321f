/*
 * Base class for pages shown inside ProxyActivity. attach gives the page its hosting activity, and
 * the window helpers forward to that activity, so they need attach to have run first. The
 * lifecycle methods are empty hooks for subclasses to override.
 */
package cn.dallevan.base.activity.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 由 ProxyActivity 承载的页面：本身不是 Activity，窗口相关的调用都交给承载它的代理 Activity；
 * 生命周期由 BridgeActivity 转来。子类需有无参构造函数。
 */
public abstract class TargetActivity {
	private Activity activity;

	/**
	 * Package-private; BridgeActivity calls it before the page's onCreate.
	 */
	void attach(Activity proxy) {
		this.activity = proxy;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 承载本页面的代理 Activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Returns the intent the proxy was started with, which includes targetClassName.
	 */
	public Intent getIntent() {
		return activity.getIntent();
	}

	public void setRequestedOrientation(int requestedOrientation) {
		activity.setRequestedOrientation(requestedOrientation);
	}

	public void setContentView(int layoutResID) {
		activity.setContentView(layoutResID);
	}

	public View findViewById(int id) {
		return activity.findViewById(id);
	}

	public void finish() {
		activity.finish();
	}
}
