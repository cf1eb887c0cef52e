/*
 * Wraps one PopupWindow, together with the WindowManager system service, for subclasses to build
 * on. A subclass sets a content view and calls preShow before showing the window. preShow sizes
 * the window to its content and makes it touchable, focusable and closed by an outside touch.
 * Dismissal and its listener go straight to the wrapped window.
 */
package com.vallavex.guancha.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类：包装一个 PopupWindow
 */
public class PopupWindows {

	protected PopupWindow mWindow;
	protected View mRootView;
	protected WindowManager mWindowManager;

	public PopupWindows(Context context) {
		mWindow = new PopupWindow(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * 显示前调用：自适应大小，可点击、可获得焦点，点击外部关闭
	 */
	protected void preShow() {
		// An empty BitmapDrawable gives the window a background, which PopupWindow needs for an
		// outside touch to close it.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mRootView);
	}

	public void setContentView(View root) {
		// Kept so that preShow can apply the same root again.
		mRootView = root;
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
