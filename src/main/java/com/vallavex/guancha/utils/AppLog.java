/*
 * Warning-level logging helper; a null message is logged as "null".
 */
package com.vallavex.guancha.utils;

import android.util.Log;

public class AppLog {

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
