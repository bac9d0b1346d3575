package com.tormevex.video;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * 以悬浮窗的形式显示插屏广告
 */
class ShowWindowAdvertUtils {

	private static WindowManager windowManager;
	private static View windowView;
	private static WindowManager.LayoutParams layoutParams;
	private static boolean isShown = false;

	static void init(Context context, View view, WindowManager.LayoutParams params) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowView = view;
		layoutParams = params;
	}

	static void show() {
		if (!isShown && windowView != null) {
			windowManager.addView(windowView, layoutParams);
			isShown = true;
		}
	}

	static void remove() {
		if (isShown) {
			windowManager.removeView(windowView);
			isShown = false;
		}
	}
}
