/*
 * Static helpers that build a Toast and show it at once, from a message string or a string
 * resource; all use the short duration except showLong, and only showCentered changes where the
 * toast appears.
 */
package com.vellevio.testsystemapp.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 屏幕中间显示 */
	public static void showCentered(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Gravity must be set before show(); the zero x and y offsets put the toast exactly at the
		// screen centre.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showShortRes(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
