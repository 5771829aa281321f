/*
 * Creates the page that a ProxyActivity shows and relays the proxy's callbacks to it. onCreate
 * builds the TargetActivity named by the intent, attaches the proxy, then runs the page's
 * onCreate. Later calls reach the page only while it exists.
 */
package cn.dallevan.base.activity.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 代理 Activity 与页面之间的桥：按 extra "targetClassName" 创建 TargetActivity（无参构造），
 * 把代理 Activity 交给它，再把代理的生命周期转给它。
 */
public class BridgeActivity {
	private TargetActivity target;

	/**
	 * 创建并启动页面；页面类无法创建时抛出异常
	 */
	public void onCreate(Activity proxy, Bundle savedInstanceState) throws Exception {
		String targetClassName = proxy.getIntent().getStringExtra("targetClassName");
		// Throws when the name is missing, the class has no no-argument constructor or it is not a
		// TargetActivity; ProxyActivity then finishes.
		target = (TargetActivity) Class.forName(targetClassName).getDeclaredConstructor().newInstance();
		target.attach(proxy);
		target.onCreate(savedInstanceState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (target != null) {
			target.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onDestroy() {
		if (target != null) {
			target.onDestroy();
			// Cleared so that a repeated onDestroy does nothing.
			target = null;
		}
	}
}
