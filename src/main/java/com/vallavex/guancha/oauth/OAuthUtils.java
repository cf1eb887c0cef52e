/*
 * Starts OAuthActivity for a result, with one static method per platform. Each method fills
 * exactly the extras OAuthActivity reads and uses its platform constant both as the platform extra
 * and as the request code. The methods differ only in endpoint, display mode and, for
 * RENREN_AGREEMENT, the extra x_renew and scope. context must be an Activity, since it is cast to
 * start the activity for a result.
 */
package com.vallavex.guancha.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *
 * ClassName: OAuthUtils
 * <p>
 *
 * 本类意在封装OAuth协议的验证。
 * <p>
 *
 * 包括授权前的各参数设置
 * <p>
 *
 * 
 */
public class OAuthUtils {
	/** SINA_AGREEMENT **/
	public static final int SINA_AGREEMENT = 0;
	/** QQ_AGREEMENT **/
	public static final int QQ_AGREEMENT = 1;
	/** renren_AGREEMENT **/
	public static final int RENREN_AGREEMENT = 2;
	/** tencent_AGREEMENT **/
	public static final int TENCENT_AGREEMENT = 3;

	/**
	 * 
	* @Title: sina_authorize
	* <p>
	* @Description:新浪微博API OAuth授权时使用的参数
	* <p>
	* @param context
	* <p>
	 */
	public static void sina_authorize(Context context) {
		// redirect_uri is sent URL-encoded, while callback_uri is the same address unencoded,
		// because OAuthActivity compares callback_uri with the raw URLs the WebView reports.
		Intent intent_sina = new Intent(context, OAuthActivity.class);
		Bundle bundle_sina = new Bundle();
		// The caller's class name becomes the target class of the result Intent built in
		// OAuthActivity.
		bundle_sina.putString("class", context.getClass().getName());
		bundle_sina.putInt("platform", SINA_AGREEMENT);
		bundle_sina.putString("name", "");
		bundle_sina.putString("client_id", "");
		bundle_sina.putString("response_type", "token");
		try {
			bundle_sina.putString("redirect_uri", URLEncoder.encode("http://www.wiki.example", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		bundle_sina.putString("display", "mobile");
		bundle_sina.putString("oauth_uri", "https://api.weibo.com/oauth2/authorize");
		bundle_sina.putString("callback_uri", "http://www.wiki.example");
		intent_sina.putExtras(bundle_sina);
		((Activity) context).startActivityForResult(intent_sina, SINA_AGREEMENT);
	}

	/**
	 * 
	 * @Title: qq_authorize
	 * <p>
	 * @Description:QQ API OAuth授权时使用的参数
	 * <p>
	 * @param context
	 */
	public static void qq_authorize(Context context) {
		Intent intent_qq = new Intent(context, OAuthActivity.class);
		Bundle bundle_qq = new Bundle();
		bundle_qq.putString("class", context.getClass().getName());
		bundle_qq.putInt("platform", QQ_AGREEMENT);
		bundle_qq.putString("name", "");
		bundle_qq.putString("client_id", "");
		bundle_qq.putString("response_type", "token");
		try {
			// Encoding turns '?' and '=' into escapes, so the whole callback address travels as a
			// single query value.
			bundle_qq.putString("redirect_uri", URLEncoder.encode("http://passport.wiki.example/qzoneLogin.do?method=callback", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		bundle_qq.putString("display", "mobile");
		bundle_qq.putString("oauth_uri", "https://graph.qq.com/oauth2.0/authorize");
		// This callback_uri already contains '?', so isCallbackUrl also accepts an '&' directly
		// after it.
		bundle_qq.putString("callback_uri", "http://passport.wiki.example/qzoneLogin.do?method=callback");
		intent_qq.putExtras(bundle_qq);
		((Activity) context).startActivityForResult(intent_qq, QQ_AGREEMENT);
	}

	/**
	 * 
	 * @Title: renren_authorize
	 * <p>
	 * @Description:人人网API OAuth授权时使用的参数
	 * <p>
	 * @param context
	 */
	public static void renren_authorize(Context context) {
		Intent intent_rr = new Intent(context, OAuthActivity.class);
		Bundle bundle_rr = new Bundle();
		bundle_rr.putString("class", context.getClass().getName());
		bundle_rr.putInt("platform", RENREN_AGREEMENT);
		bundle_rr.putString("name", "");
		bundle_rr.putString("client_id", "");
		bundle_rr.putString("response_type", "token");
		try {
			bundle_rr.putString("redirect_uri", URLEncoder.encode("http://www.wiki.example", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This platform uses display "touch" and is the only one with x_renew and scope, which
		// OAuthActivity adds only when they are non-empty.
		bundle_rr.putString("display", "touch");
		bundle_rr.putString("oauth_uri", "https://graph.renren.com/oauth/authorize");
		bundle_rr.putString("callback_uri", "http://www.wiki.example");
		bundle_rr.putString("x_renew", "true");
		bundle_rr.putString("scope", "publish_feed");
		intent_rr.putExtras(bundle_rr);
		((Activity) context).startActivityForResult(intent_rr, RENREN_AGREEMENT);
	}
	
	/**
	 * 
	 * @Title: tencent_authorize
	 * <p>
	 * @Description:腾讯微博API OAuth授权时使用的参数
	 * <p>
	 * @param context
	 */
	public static void tencent_authorize(Context context) {
		Intent intent_tencent = new Intent(context, OAuthActivity.class);
		Bundle bundle_tencent = new Bundle();
		bundle_tencent.putString("class", context.getClass().getName());
		bundle_tencent.putInt("platform", TENCENT_AGREEMENT);
		bundle_tencent.putString("name", "");
		bundle_tencent.putString("client_id", "");
		bundle_tencent.putString("response_type", "token");
		try {
			bundle_tencent.putString("redirect_uri", URLEncoder.encode("http://www.wiki.example", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		bundle_tencent.putString("display", "mobile");
		// The token response for this platform is read for openid, which OAuthActivity stores as
		// the uid.
		bundle_tencent.putString("oauth_uri", "https://open.t.qq.com/cgi-bin/oauth2/authorize");
		bundle_tencent.putString("callback_uri", "http://www.wiki.example");
		intent_tencent.putExtras(bundle_tencent);
		((Activity) context).startActivityForResult(intent_tencent, TENCENT_AGREEMENT);
	}
}
