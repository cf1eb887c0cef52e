/*
 * Forwards to CommonTool.checkNetWorkStatus, which is true only when the active network is
 * connected.
 */
package com.vallavex.guancha.utils;

import android.content.Context;

public class AndroidUtils {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkValidate(Context context) {
		return CommonTool.checkNetWorkStatus(context);
	}
}
