/*
 * assistActivity hooks a global-layout listener onto the first child of the activity's content
 * frame. On each layout pass, resizeContentChild measures the window's visible frame. When that
 * height has changed, it sets the child's height to it or back to MATCH_PARENT and hides or shows
 * the given views.
 */
package cn.dallevan.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 全屏窗口下 adjustResize 不起作用（Android issue 5497）的通用处理：软键盘弹出时把内容布局的高度
 * 缩到可见区域，并隐藏给定的视图（如底部菜单）；软键盘收起时恢复。
 */
public class AndroidBug5497Workaround {
	private final View contentChild;
	private final List<View> hideWhenKeyboard;
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity, List<View> hideWhenKeyboard) {
		new AndroidBug5497Workaround(activity, hideWhenKeyboard);
	}

	private AndroidBug5497Workaround(Activity activity, List<View> hideWhenKeyboard) {
		FrameLayout content = activity.findViewById(android.R.id.content);
		this.contentChild = content.getChildAt(0);
		this.hideWhenKeyboard = hideWhenKeyboard;
		contentChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeContentChild();
			}
		});
	}

	private void resizeContentChild() {
		Rect visible = new Rect();
		contentChild.getWindowVisibleDisplayFrame(visible);
		int usableHeightNow = visible.bottom - visible.top;
		// This skips layout passes where the visible height is unchanged, which keeps repeated
		// passes from redoing the resize.
		if (usableHeightNow == usableHeightPrevious) {
			return;
		}
		usableHeightPrevious = usableHeightNow;
		int fullHeight = contentChild.getRootView().getHeight();
		// 可见高度比整窗少四分之一以上，视为软键盘已弹出
		boolean keyboardShown = fullHeight - usableHeightNow > fullHeight / 4;
		ViewGroup.LayoutParams params = contentChild.getLayoutParams();
		// Take a 2000 px window with 1200 px visible: the gap of 800 exceeds 500, so the child
		// gets 1200 px. With 1900 px visible, the gap of 100 means no keyboard.
		params.height = keyboardShown ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
		if (hideWhenKeyboard != null) {
			for (View view : hideWhenKeyboard) {
				if (view != null) {
					view.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
				}
			}
		}
		contentChild.requestLayout();
	}
}
