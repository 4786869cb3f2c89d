/*
 * Thin wrappers over android.util.Log gated by one DEBUG constant, so release builds print nothing
 * at any level. debug and info forward to d and i. log writes at verbose level. error and
 * logException pass the Throwable so its stack trace is printed.
 */
package com.vellevio.testsystemapp.util;

import android.util.Log;

import com.vellevio.testsystemapp.BuildConfig;

/**
 * 日志输出，只在 DEBUG 包里打印；msg 可以是任何对象（null 打印为 "null"）
 */
public class LogUtil {

	private static final boolean SHOW = BuildConfig.DEBUG;

	public static void e(String tag, Object msg) {
		if (SHOW) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, Object msg) {
		if (SHOW) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, Object msg) {
		if (SHOW) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, Object msg) {
		d(tag, msg);
	}

	public static void info(String tag, Object msg) {
		i(tag, msg);
	}

	public static void log(String tag, Object msg) {
		if (SHOW) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg, Throwable tr) {
		if (SHOW) {
			Log.e(tag, msg, tr);
		}
	}

	public static void logException(String tag, Throwable tr) {
		if (SHOW) {
			// The Throwable's toString becomes the message line, followed by its stack trace.
			Log.e(tag, String.valueOf(tr), tr);
		}
	}
}
