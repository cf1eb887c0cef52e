/*
 * Static helpers that turn strings, numbers, dates and collections into other forms, mostly
 * returning a default instead of throwing. They also clean up URLs, check email text and build
 * relative-time text. getTimeStr and getCurrentTime share one static Calendar and set its time
 * before reading it.
 */
package com.vallavex.guancha.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertUtils {

	/**
	 * Each user sets the time before reading fields, so no earlier value leaks into a result.
	 */
	private static Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

	/**
	 * 用UTF-8 来编码 str字符串作为URL 参数
	 * 
	 * @param str
	 *            应被编码的参数值
	 * @return utf-8 编码 的 参数值
	 */
	public static String encode(String str) {
		String res = null;
		try {
			// null or "" gives "". Otherwise spaces become "+", so "a b" gives "a+b". UTF-8 is
			// always supported, so the null result is not reached.
			res = isEmpty(str) ? "" : URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 提取头指定长度的字符串，如果小于指定长度，全部输出
	 * 
	 * @param str
	 *            字符串
	 * @param end
	 *            截取长度
	 * @return 返回字符串
	 */
	public static String subString(String str, int end) {
		// null text or a negative end gives "". ("abcdef", 3) gives "abc", and ("ab", 3) gives
		// "ab".
		if (str != null && end >= 0) {
			if (str.length() > end) {
				str = str.substring(0, end);
			}
		} else {

			str = "";
		}
		return str;
	}

	/**
	 * 根据日期字符串，以及指定的日期格式，获取字符串
	 * 
	 * @param str
	 *            日期的字符串
	 * @param formatStr
	 *            日期格式 as("yyyy-MM-dd HH-mm-ss")
	 * @return 符合格式的日期字符串
	 */
	public static String dateString2String(String str, String formatStr) {
		String dateStr = "";
		// The input must match this pattern whatever formatStr says, since formatStr only shapes
		// the output. A parse failure returns "".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;

		try {
			date = format.parse(str);

			dateStr = dataFormat(date, formatStr);

		} catch (ParseException e) {

			e.printStackTrace();
		}

		return dateStr;

	}

	public static String date2String(Date _date) {
		Date date = _date;
		if (date == null)
			date = Calendar.getInstance().getTime();
		return dataFormat(date);
	}

	public static String dataFormat(Date date) {
		return dataFormat(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String dataFormat(Date date, String format) {
		if (date == null)
			return "";
		// A new formatter on each call, since SimpleDateFormat keeps internal state.
		SimpleDateFormat sf = new SimpleDateFormat(format);
		return sf.format(date);
	}

	/**
	 * 将distance 转换为可读的Double类型 as str
	 * 
	 * @return 1.01
	 */
	public static Double string2DoubleScale(String str, int scale) {
		if (isEmpty(str)) {
			return 0.0;
		}
		// Rounds half-up to scale digits, then divides by 100. "123.456" with scale 2 gives 123.46
		// and then 1.2346. Text that is not a number throws NumberFormatException from BigDecimal.
		return new BigDecimal(str).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue() / 100;
	}

	public static Double doubleScale(Double str, int scale) {
		if (isEmpty(str)) {
			return 0.0;
		}
		// new BigDecimal(double) uses the exact binary value. So 2.675 at scale 2 gives 2.67, not
		// 2.68.
		return new BigDecimal(str.doubleValue()).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static Integer toDoubleScale(String str, int scale) {
		Integer toDouble = 0;
		if (!isEmpty(str) && scale >= 1) {
			// A scale below 1 returns 0. Example: "1.5" with scale 1 gives 150. The product is exact
			// in BigDecimal, and intValue drops any fraction.
			BigDecimal result = new BigDecimal(str).setScale(scale, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100));
			toDouble = result.intValue();
		}
		return toDouble;
	}

	public static double toDouble(Object str, double def) {
		double num = def;
		// isEmpty(Object) only checks for null, so null gives 0.0 and def is used only when
		// parsing fails. ("x", 5) gives 5, and so does ("", 5).
		if (isEmpty(str)) {
			num = 0.00D;
		} else {
			try {
				num = Double.parseDouble(str.toString().trim());
			} catch (RuntimeException e) {

			}
		}
		return num;
	}

	/**
	 * 将字节数换算为文件大小
	 * 
	 * @param fileSize
	 *            文件大小
	 * @return 带单位的文件大小
	 */
	public static String byte2XB(float fileSize) {
		String s;
		// The limits are 1024, 1024 squared and 1024 cubed. Sizes of 1 GB and above fall back to
		// bytes. 1536 gives "1.5KB", and 2048 gives "2.0KB".
		if (fileSize < 1024)
			s = fileSize + "B";
		else if (fileSize < 1048576)
			s = calXB(fileSize / 1024.0F) + "KB";
		else if (fileSize < 1073741824)
			s = calXB(fileSize / 1048576.0F) + "MB";
		else
			s = fileSize + "B";
		return s;
	}

	/**
	 * Cuts the float text after two decimals without rounding, so 1.23456 gives "1.23".
	 */
	private static String calXB(float f) {
		String result = f + "";
		int index = result.indexOf(".");
		String s = result.substring(0, index + 1);
		String n = result.substring(index + 1);
		if (n.length() > 2)
			n = n.substring(0, 2);
		return s + n;
	}

	/**
	 * 将字符串转为float类型，如果转换失败，返回默认0
	 * 
	 * @param string
	 *            字符串
	 * @return float
	 */
	public static final float toFloat(final Object string, float def) {
		if (string != null) {
			try {
				// Unlike toInt, a parse failure gives 0 rather than def, so ("x", 3) gives 0.0.
				// null keeps def.
				def = Float.parseFloat(string.toString().trim());
			} catch (final RuntimeException e) {
				def = 0F;
			}
		}
		return def;
	}

	/**
	 * 将字符串转为int类型，如果转换失败，返回默认值
	 * 
	 * @param string
	 *            字符串
	 * @return int
	 */
	public static final int toInt(final Object string, int def) {
		if (string != null) {
			final String trim = string.toString().trim();
			try {
				// (" 42 ", 0) gives 42. ("4.2", 7) keeps 7 because parseInt rejects decimals.
				def = Integer.parseInt(trim);
			} catch (final RuntimeException e) {
			}
		}
		return def;
	}

	/**
	 * 将字符串转为boolean类型，如果字符串为null，返回默认值
	 * 
	 * @param string
	 *            字符串
	 * @return boolean
	 */
	public static final boolean toBool(Object string, boolean def) {
		if (string != null) {
			try {
				// Only "true", in any letter case, gives true. Any other non-null text gives false
				// rather than def.
				def = Boolean.parseBoolean(string.toString());
			} catch (Exception e) {
			}
		}
		return def;
	}

	/**
	 * 将对象转为去除首尾空白的string类型，如果对象为null，返回默认值
	 * 
	 * @param string
	 *            字符串
	 * @return string
	 */
	public static final String toStr(Object string, String def) {
		if (string != null) {
			try {
				def = string.toString().trim();
			} catch (final RuntimeException e) {
			}
		}
		return def;
	}

	/**
	 * 转换字符串从ISO-8859-1转换为GBK。
	 * 
	 * @param str
	 * @return
	 */
	public static String iso2Gbk(String str) {
		String temStr = "";
		try {
			// Takes the ISO-8859-1 bytes and decodes them as GBK. Characters outside ISO-8859-1
			// turn into '?' first. A null str throws inside the try and gives "".
			temStr = new String(str.getBytes("iso-8859-1"), "GBK");
		} catch (Exception e) {
		}
		return temStr;
	}

	/**
	 * 转换字符串从GBK转换为ISO-8859-1。
	 */
	public static String gbk2iso(String str) {
		String temStr = "";
		try {
			temStr = new String(str.getBytes("GBK"), "iso-8859-1");
		} catch (Exception e) {
		}
		return temStr;
	}

	/**
	 * 如果字符串为null，转为""输出
	 * 
	 * @param str
	 *            字符串
	 * @return 空字符串或原字符串
	 */
	public static String maskNull(String str) {
		return (str == null) ? "" : str;
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		return ((str == null) || ("".equals(str)));
	}

	/**
	 * 判断对象是否为空
	 * 
	 * @param data
	 * @return
	 */
	public static boolean isEmpty(Object data) {
		// Java picks the overload at compile time. Arguments typed Object or Double land here,
		// where "" does not count as empty.
		return (data == null);
	}

	/**
	 * 处理URL格式， 主要针对一点:第一，不能为空，第二，如果没有http://就补以http://
	 * 
	 * @param strUrl
	 *            需要处理的url
	 * @return 处理后的url
	 */
	public final static String maskUrl(String strUrl) {
		if (isEmpty(strUrl)) {
			return "";
		}
		// Whitespace-only input trims down to "" and returns "".
		String ret = strUrl.trim().replaceAll("&amp;", "&").replaceAll(" ", "%20").trim();
		if (isEmpty(ret)) {
			ret = "";
		} else if (!ret.startsWith("http://")) {
			ret = "http://" + ret;
		}
		return ret;
	}

	/**
	 * @param eml
	 *            邮箱字符串
	 * @return boolean 是否符合邮箱格式
	 */
	public static boolean isEmail(String eml) {
		if (isEmpty(eml)) {
			return false;
		}
		// The name is letters and digits with single separators between them, at least two
		// characters; each letter or digit is matched once, so no input makes it backtrack.
		String pattern = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern mPattern = Pattern.compile(pattern);
		Matcher mat = mPattern.matcher(eml);

		return mat.find();
	}

	/**
	 * postTime is in epoch seconds. Gaps of 1 to 23 hours give an hour text. Gaps under 1 hour
	 * give a minute text, or a fixed text under one minute. Anything else gives month, day and
	 * hour:minute from the calendar. A postTime in the future gives negative gaps and lands in the
	 * under-one-hour branch.
	 */
	public static String getTimeStr(long postTime) {
		long currentTime = System.currentTimeMillis() / 1000;
		// 获取时间间隔（小时 : 分钟）
		long gapHours = (currentTime - postTime) / 3600;
		long gapMins = ((currentTime - postTime) % 3600) / 60;
		String ret = "";
		// Seconds are turned into the milliseconds Calendar expects.
		calendar.setTimeInMillis(postTime * 1000);
		calendar.setTimeZone(TimeZone.getDefault());
		if (gapHours >= 1 && gapHours < 24) {
			ret = gapHours + "\u0421\u02b1\ufffd\ufffd\u01f0";
		} else if (gapHours < 1) {
			ret = gapMins + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0";
			if (gapMins < 1)
				ret = "\ufffd\u0578\ufffd";
		} else {
			// Calendar months start at 0, hence the +1. Minutes are not zero-padded, so 9:05
			// prints as "9:5".
			ret = (calendar.get(Calendar.MONTH) + 1) + "\ufffd\ufffd" + calendar.get(Calendar.DATE) + "\ufffd\ufffd "
					+ calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
		}
		return ret;
	}

	public static String getTimePassed(Date time) {
		if (time == null)
			return "";
		Date currentTime = new Date();
		long gap = currentTime.getTime() - time.getTime();
		// day, hour and min are the whole parts of the gap. 26h30m gives day 1, hour 2, min 30.
		// Three or more days shows the full date. Exactly 1 or 2 days prefixes a day count to the
		// HH:mm text.
		long day = gap / (1000 * 60 * 60 * 24);
		long hour = gap / (1000 * 60 * 60) - 24 * day;
		long min = gap / (1000 * 60) - 24 * day * 60 - 60 * hour;

		StringBuffer resultTime = new StringBuffer("");
		if (day > 2)
			resultTime.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time));
		else {
			if (day > 1) {
				resultTime.append("2\ufffd\ufffd\u01f0").append(new SimpleDateFormat("HH:mm").format(time));
			} else if (day > 0) {
				resultTime.append("1\ufffd\ufffd\u01f0").append(new SimpleDateFormat("HH:mm").format(time));
			} else {
				if (hour > 0) {
					resultTime.append(hour).append("\u0421\u02b1\u01f0");
				} else if (min > 0) {
					resultTime.append(min).append("\ufffd\ufffd\ufffd\ufffd\u01f0");
				} else {
					resultTime.append("\ufffd\u0578\u0578\ufffd\ufffd\ufffd");
				}
			}
		}
		return resultTime.toString();
	}

	public static String getCurrentTime() {
		// The shared calendar is set to now first, so the date is today's.
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The month is zero-based, so 1 is added.
		return calendar.get(Calendar.YEAR) + "\ufffd\ufffd" + (calendar.get(Calendar.MONTH) + 1) + "\ufffd\ufffd"
				+ calendar.get(Calendar.DATE) + "\ufffd\ufffd";
	}

	/**
	 * 把map转为use list
	 * 
	 * @param map
	 *            数据
	 * @return use list
	 */
	public static <T> List<T> mapToList(Map<String, T> map) {
		List<T> ret = new ArrayList<T>();
		T t = null;

		// Null entries and null values are skipped. The order follows the map's iteration order.
		Iterator<Map.Entry<String, T>> iter = map.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, T> entry = iter.next();
			if (entry != null) {
				t = entry.getValue();
				if (t != null)
					ret.add(t);
			}
		}

		return ret;
	}

	/**
	 * 把set转为list
	 * 
	 * @param set
	 * @return
	 */
	public static <T> List<T> set2List(Set<T> set) {
		Iterator<T> sets = set.iterator();
		// An empty set returns null, not an empty list.
		List<T> ret = null;
		while (sets.hasNext()) {
			if (ret == null)
				ret = new ArrayList<T>();
			ret.add(sets.next());
		}

		return ret;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel. 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * json格式转map
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static Map<String, String> json2Map(JSONObject jsonObject) throws JSONException {
		// A null object gives an empty map. Android's getString turns non-string values into their
		// text. HashMap does not keep the key order of the JSON.
		Map<String, String> result = new HashMap<String, String>();

		if (jsonObject != null) {
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = jsonObject.getString(key);
				result.put(key, value);
			}
		}

		return result;
	}

}
