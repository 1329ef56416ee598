/*
 * Keeps the given activity's screen on by adding the keep-screen-on flag to its window;
 * wakeLockOff does nothing.
 */
package com.velvilia.tools;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtil {

	Activity act;
	public ScreenUtil(Activity act){
		this.act = act;
	}
	/**
	 * 保持屏幕常亮
	 */
	public void wakeLockOn() {
		act.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// 空实现
	public void wakeLockOff() {
	}
}
