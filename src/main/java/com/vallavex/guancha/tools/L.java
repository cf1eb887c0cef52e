/*
 * Thin logging helpers over android.util.Log; String.valueOf turns a null message into the text
 * "null" instead of letting Log reject it.
 */
package com.vallavex.guancha.tools;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, int msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable tr) {
		// Logs the throwable's toString as the message, plus its stack trace.
		Log.e(tag, String.valueOf(tr), tr);
	}

	/**
	 * 输出到控制台
	 */
	public static void out(String tag, String msg) {
		System.out.println(tag + ": " + msg);
	}
}
