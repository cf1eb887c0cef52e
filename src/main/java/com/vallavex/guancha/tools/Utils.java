/*
 * Static helpers for building request URLs and MD5 signatures, showing errors and toasts,
 * validating input, and fitting image URLs to the screen width; several methods only forward to
 * CommonTool, ConvertUtils or getClentIp.
 */
package com.vallavex.guancha.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.errors.ErrorMG;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.utils.ConvertUtils;
import com.vallavex.guancha.utils.getClentIp;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 通用工具类
 */
public class Utils {

	/**
	 * 签名用的应用密钥，拼在所有值之后
	 */
	private static final String APP_SECRET = "YOUR_PRIVATE_KEY";

	/**
	 * GET 地址：值按 UTF-8 编码后拼到 url 后面；没有参数时原样返回
	 */
	public static String encodeUrl(String url, List<NameValuePair> nvps) throws Exception {
		if (nvps == null || nvps.isEmpty()) {
			return url;
		}
		// Uses '&' when the URL already has a query: "a.do?x=1" with time=0 gives
		// "a.do?x=1&time=0", and "a.do" gives "a.do?time=0".
		return url + (url.indexOf("?") > -1 ? "&" : "?") + URLEncodedUtils.format(nvps, "UTF-8");
	}

	/**
	 * 授权地址：值已编码，只做拼接
	 */
	public static String encodeUrl(String url, KeyAndValueParameters parameters) {
		StringBuilder sb = new StringBuilder(url);
		// The first pair gets '?' or '&' and every later pair gets '&'; values are appended
		// exactly as stored, so any unencoded characters go straight into the URL.
		char sep = url.indexOf("?") > -1 ? '&' : '?';
		for (NameValuePair nvp : parameters.params) {
			sb.append(sep).append(nvp.getName()).append('=').append(nvp.getValue());
			sep = '&';
		}
		return sb.toString();
	}

	/**
	 * 签名：url 加上各参数值（按加入顺序）再加应用密钥，取 MD5
	 */
	public static String getSign(String url, List<NameValuePair> nvps) {
		// Only values are hashed, not names, so reordering the list changes the signature; url "u"
		// with values "1" and "2" hashes "u12" followed by APP_SECRET.
		StringBuilder sb = new StringBuilder(url);
		for (NameValuePair nvp : nvps) {
			sb.append(nvp.getValue());
		}
		return CommonTool.getMD5Str(sb.append(APP_SECRET).toString());
	}

	/**
	 * 签名：调用方已把私钥作为最后一对传入
	 */
	public static String getSign(String url, String[] keys, String[] values) {
		// Hashes url followed by every value in array order, with nothing else appended.
		StringBuilder sb = new StringBuilder(url);
		for (String value : values) {
			sb.append(value);
		}
		return CommonTool.getMD5Str(sb.toString());
	}

	/**
	 * 人人网 sig：按参数名排序的 k=v 连起来再加 secret，取 MD5
	 */
	public static String getRR_sig(List<NameValuePair> nvps, String secret) {
		// Sorts a copy so the caller's list keeps its order; names are compared with
		// String.compareTo, so uppercase names sort before lowercase ones.
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(nvps);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder sb = new StringBuilder();
		for (NameValuePair nvp : sorted) {
			// No separator is placed between pairs: a=1 and b=2 give "a=1b=2" before the secret is
			// appended.
			sb.append(nvp.getName()).append('=').append(nvp.getValue());
		}
		return CommonTool.getMD5Str(sb.append(secret).toString());
	}

	public static String getMD5Str(String str) {
		return CommonTool.getMD5Str(str);
	}

	public static String getUUID(Context context) {
		return CommonTool.getUUID(context);
	}

	/**
	 * 有 error_no 的 ErrorMG 弹出其提示并返回 true，其他异常返回 false 由调用方处理
	 */
	public static boolean showCommonError(Context context, Exception e) {
		// Only an ErrorMG with a non-null error_no counts as handled; with a null context nothing
		// is shown, but true is still returned.
		if (e instanceof ErrorMG && ((ErrorMG) e).error_no != null) {
			if (context != null) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return false;
	}

	public static void showToast(Context context, String msg) {
		// Inflates a custom toast layout; like any Toast, it must be shown from a thread that has
		// a Looper.
		View v = LayoutInflater.from(context).inflate(R.layout.hdtoast, null);
		((TextView) v.findViewById(R.id.tv_toast)).setText(msg);
		Toast toast = new Toast(context);
		toast.setView(v);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isEmail(String email) {
		return ConvertUtils.isEmail(email);
	}

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobile) {
		// matches requires the whole string to match: "12345678901" passes, while a leading "+" or
		// a twelfth digit fails.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static int dip2px(Context context, float dpValue) {
		return ConvertUtils.dip2px(context, dpValue);
	}

	public static String getHostIp() {
		return getClentIp.GetHostIp();
	}

	/**
	 * 摘要按换行分条：两条及以上时前三条分别放进 t1..t3（newLayout 显示，t0 隐藏）；
	 * 否则整段放进 t0（newLayout 隐藏）
	 */
	public static void dealIndexGuanchaDesc(String desc, TextView t0, TextView t1, TextView t2,
			TextView t3, RelativeLayout newLayout) {
		List<String> lines = new ArrayList<String>();
		// Blank lines are dropped and each remaining line is trimmed before counting.
		for (String line : desc.split("\n")) {
			if (line.trim().length() > 0) {
				lines.add(line.trim());
			}
		}
		// With fewer than two non-blank lines, the whole trimmed text goes into t0 with its line
		// breaks kept.
		if (lines.size() < 2) {
			t0.setText(desc.trim());
			t0.setVisibility(View.VISIBLE);
			newLayout.setVisibility(View.GONE);
			return;
		}
		TextView[] tvs = { t1, t2, t3 };
		// Only the first three lines are shown; with exactly two, t3 is hidden.
		for (int i = 0; i < tvs.length; i++) {
			if (i < lines.size()) {
				tvs[i].setText(lines.get(i));
				tvs[i].setVisibility(View.VISIBLE);
			} else {
				tvs[i].setVisibility(View.GONE);
			}
		}
		t0.setVisibility(View.GONE);
		newLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 带尺寸的图片地址（a_120.jpg）换成适合屏幕宽度的大图地址
	 */
	public static String getPicURL4ToutiaoBigPic(String url, Activity activity) {
		// Cuts at the first underscore and keeps the last extension: "a_120.jpg" on a
		// 720-pixel-wide screen becomes "a_950.jpg". A URL with no '_' or '.' makes indexOf return
		// -1, and substring throws.
		return url.substring(0, url.indexOf("_")) + getBigPicSuffix(activity)
				+ url.substring(url.lastIndexOf("."));
	}

	/**
	 * 原图地址（a.jpg）换成适合屏幕宽度的大图地址
	 */
	public static String getPicURL4GuanchaBigPic(String url, Activity activity) {
		// Inserts the suffix before the last dot: "a.jpg" on a 480-pixel-wide screen becomes
		// "a_480.jpg".
		return url.substring(0, url.lastIndexOf(".")) + getBigPicSuffix(activity)
				+ url.substring(url.lastIndexOf("."));
	}

	private static String getBigPicSuffix(Activity activity) {
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		// A width of exactly 480 still gets _480; only wider displays get _950.
		return width > 480 ? "_950" : "_480";
	}
}
