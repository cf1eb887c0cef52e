// Stand-in for the WeChat SDK: no WeChat here; sendReq keeps the last request (getLastReq), and the support level answered is 0x21020001, the lowest with Moments, so both share buttons show.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private static SendMessageToWX.Req lastReq;

	public static SendMessageToWX.Req getLastReq() {
		return lastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
