/*
 * Status bar helpers. Colouring takes effect only on Android 5.0 (API 21) and later and does
 * nothing on older versions, while the height query is handed to BaseDialog.
 */
package com.vellevio.testsystemapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.vellevio.testsystemapp.dialogFragment.BaseDialog;

/**
 * 状态栏
 */
public class WindowUtils {

	/** 设置状态栏颜色（5.0 以上） */
	public static void setStatusBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// The colour only shows when the window draws the system bar backgrounds itself.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/** 状态栏高度（px） */
	public static int getStatusBarHeight(Context context) {
		return BaseDialog.getStatusBarHeight(context);
	}
}
