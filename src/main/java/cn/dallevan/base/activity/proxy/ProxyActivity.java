/*
 * Hosts a page that is not itself an Activity. onCreate hides the title bar and, on request, goes
 * full screen. It then builds the BridgeActivity class named in the intent and lets that bridge
 * create the page. Result and destroy callbacks pass through the bridge.
 */
package cn.dallevan.base.activity.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 清单中声明的代理 Activity（由 ActivityLauncher.launchProxyActivity 启动）：按 extra "className"
 * 创建 BridgeActivity，由它承载 extra "targetClassName" 指定的页面，并把生命周期转给它。
 * extra "followTopActivityFullScreen" 为 true 时全屏显示。
 */
public class ProxyActivity extends Activity {
	private BridgeActivity bridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Placed before any content is set, because a window feature can only be requested before
		// the window's content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (intent.getBooleanExtra("followTopActivityFullScreen", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		try {
			bridge = (BridgeActivity) Class.forName(intent.getStringExtra("className"))
					.getDeclaredConstructor().newInstance();
			bridge.onCreate(this, savedInstanceState);
		} catch (Exception e) {
			// Any failure while building the bridge or its page ends the activity at once; bridge
			// is nulled so later callbacks skip it.
			e.printStackTrace();
			bridge = null;
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// bridge is null after a failed create or after destroy, and then nothing is forwarded.
		if (bridge != null) {
			bridge.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bridge != null) {
			bridge.onDestroy();
			bridge = null;
		}
	}
}
