/*
 * Thin wrappers over android.util.Log at the verbose, info and error levels. Each passes the tag
 * through unchanged, and the three-argument error form also hands the Throwable to Log so its
 * stack trace is written.
 */
package com.evlevan.shoutibao.utils;

import android.util.Log;

/**
 * 日志输出，写入android.util.Log；msg为null时输出"null"
 */
public class LogUtils {
	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
