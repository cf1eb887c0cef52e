/*
 * Checks a remote server for a newer build of the app and offers the user a download. The
 * getInstance methods create a shared AppURLConnection and flag it when the active network's extra
 * info mentions wap. When AndroidUtils reports a usable network, they build an instance whose
 * constructor gathers device, package and screen data through getParams and initMetaData into a
 * query string. The constructor then runs a ConnectTask that posts that string, and
 * handleConnectResponse copies the server's version fields into instance state. onPostExecute
 * compares the server version code with the installed one and, if it is higher, shows a dialog
 * whose download button hands the stored values to UpdateService through ApkUpdateInfo's static
 * fields.
 */
package com.vallavex.guancha.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.vallavex.guancha.model.ApkUpdateInfo;
import com.vallavex.guancha.service.UpdateService;
import com.welnetro.guancha.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 利用服务通道查询服务器更新版本信息
 * 
 */
public final class AppConnect {

	/**
	 * Background job that posts the collected parameters and records the reply in fields of the
	 * enclosing instance.
	 */
	private class ConnectTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean returnValue = false;
			String connectURLParams = urlParams.toString();
			// The endpoint is the service URL plus the connect path, which already ends in "?"; a
			// null result means no reply and leaves the task result false.
			String result = appURLConnection.connectToURL(APP_SERVICE_URL + CONNECT_URL_PATH, connectURLParams);
			if (result != null) {
				// True only when the reply parsed and carried status 1; the version fields are
				// then filled in for onPostExecute.
				returnValue = handleConnectResponse(result);
			}
			return returnValue;
		}

		/**
		 * The Boolean result is not consulted; the decision rests on server_version_code, which
		 * stays 0 unless a reply set it, so a failed check shows nothing. Example: server code 12
		 * against installed code 10 shows the dialog, while 10 against 10 does not.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Any failure while building or showing the dialog is swallowed here.
			try {
				// isUpdate starts true and either dialog button sets it false, so once the user
				// has answered, this instance shows no further prompt.
				if (isUpdate) {
					if (server_version_code > appVersionCode) {
						UpdateDialog();
					}
				}
			} catch(Exception e) {}
		}
	}
	static final String CONNECT = "AppConnect";
	static final String CONNECT_URL_PATH = "appconnect.do?";
	static final String APP_UPDATE_URL_PATH = "appupdate.do?";
	/**
	 * The keys below are the query parameter names written by getParams; changing one changes what
	 * the server receives.
	 */
	final String MAC_ADDRESS = "mac";
	final String NET_TYPE = "net";
	final String DEVICE_SIM_IMSI = "imsi";
	final String DEVICE_ID_NAME = "udid";
	final String DEVICE_NAME = "device_name";
	final String DEVICE_TYPE_NAME = "device_type";
	final String DEVICE_OS_VERSION_NAME = "os_version";
	final String DEVICE_COUNTRY_CODE = "country_code";
	final String DEVICE_LANGUAGE = "language";
	final String APP_VERSION_NAME = "app_version";
	final String APP_ACT = "act";
	final String USER_STR = "userid";
	final String APP_CHANNEL = "channel";

	final String PACKAGE_NAME = "package_name";
	final String APP_NAME = "appname";
	final String VERSION_TYPE = "version_type";
	final String BAIKE_ID = "baike_id";
	final String APP_VERSION_CODE= "version_code";
	final String DEVICE_SCREEN_WIDTH = "device_width";
	final String DEVICE_SCREEN_HEIGHT = "device_height";
	// 用于检测版本信息的服务器URL
	static final String BASE_REDIRECT_DOMAIN = "updates.example";
	/**
	 * Base address to which both endpoint paths are appended.
	 */
	static final String APP_SERVICE_URL = "https://" + BASE_REDIRECT_DOMAIN + "/";
	static final String DEVICE_PLATFORM_TYPE = "android";// 标识目前支持的平台
	static final String CURRENT_TIME = "at";
	// 通知 ID
	static final String NOTIFY_ID = "nyid";
	/**
	 * Name of the private SharedPreferences file holding the generated fallback device id under
	 * EMULATOR_DEVICE_ID.
	 */
	static final String PREFERENCE = "appPrefrences";
	static final String EMULATOR_DEVICE_ID = "emulatorDeviceId";
	static final String PRIMARY_COLOR = "PrimaryColor";
	private ConnectTask connectTask = null;
	// Activity上下文
	private Context context_g = null;
	/**
	 * Shared instance; getInstance replaces it on each call that finds a network, while
	 * getInstanceNoConnect creates one only when none exists.
	 */
	private static AppConnect appConnectInstance = null;
	// 网络连接
	private static AppURLConnection appURLConnection = null;
	// 设备ID
	private String deviceID = "";
	// 设备名称
	private String deviceName = "";
	// 设备类型
	private String deviceType = "";
	// 设备OS版本号
	private String deviceOSVersion = "";
	// 设备所在国家
	private String deviceCountryCode = "";
	// 设备使用语言
	private String deviceLanguage = "";
	// 应用版本号
	private String appVersion = "";
	// 安装包编译版本号
	private int appVersionCode = 0;
	// 应用程序渠道
	private String channel = "";
	// 客户端包名
	private String clientPackage = "";
	// 用于带给服务器的参数
	private StringBuffer urlParams = new StringBuffer("");
	// 设备屏幕宽度
	private int deviceScreenWidth = 0;
	// 设备屏幕高度
	private int deviceScreenHeight = 0;
	// 服务器上获取的最新版本号
	private String server_version = "";
	// 最新版本下载地址
	private String download_url = "";
	// 最新APK文件大小
	private String filesize = "";
	// 最新版本号
	private int server_version_code = 0;
	// 是否需要提示更新
	private boolean isUpdate = true;
	// Sim卡序列号
	private String simIMSI = "";
	// 网络类型
	private String netType = "";
	// MAC地址
	private String mac_address = "";
	/**
	 * Static, so it is overwritten by getInstance with the app_name resource and later by the
	 * appname field of a successful reply; the latest value is what ApkUpdateInfo receives.
	 */
	private static String appName = "百科观察";
	private String update_message = "";
	private static String versionType = "generic";
	private static String baike_id = "hudongbaike";
	
	/**
	 * Builds an instance with no parameters and no connection; urlParams stays empty.
	 */
	public AppConnect() {
	}
	/**
	 * 构造函数,只收集参数,不发起连接
	 * 
	 * @param ctx
	 *            Activity上下文
	 * @param ad
	 *            用于区分构造函数
	 */
	public AppConnect(Context ctx, int ad) {
		// Fills urlParams from device data without starting a network task; the int argument only
		// selects this overload.
		urlParams = new StringBuffer(getParams(ctx));
	}
	
	/**
	 * 单例模式,用于检测应用版本的构造函数
	 * 
	 * @param user_str
	 *            外部传入的参数
	 */
	private AppConnect(Context ctx, String user_str) {
		context_g = ctx;
		urlParams = new StringBuffer(getParams(ctx));
		// The user string is appended after the device parameters, so it is the last pair, e.g.
		// "...&userid=abc".
		urlParams.append("&").append(USER_STR).append("=").append(user_str);
		// 做连接
		if (Looper.myLooper() == null)
			Looper.prepare();
		// Created only after urlParams is built and the calling thread has a Looper, because the
		// task reads urlParams as soon as it runs.
		connectTask = new ConnectTask();
		connectTask.execute();
	}

	/**
	 * 单例模式,用于检测应用版本的构造函数
	 * 
	 * @param ctx
	 *            Activity上下文
	 */
	private AppConnect(Context ctx) {
		urlParams = new StringBuffer(getParams(ctx));
		if (Looper.myLooper() == null)
			Looper.prepare();
		connectTask = new ConnectTask();
		connectTask.execute();
	}

	/**
	 * When the active network's extra info, lowercased, contains "wap", the given connection gets
	 * setCmwap(true); no active network or no extra info leaves it untouched.
	 */
	public static void setCmwapConnected(Context context, AppURLConnection appURLConnection) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = manager.getActiveNetworkInfo();
		if (netWrokInfo != null && netWrokInfo.getExtraInfo() != null && netWrokInfo.getExtraInfo().toLowerCase().contains("wap")) {
			appURLConnection.setCmwap(true);
		}
	}
	/**
	 * 单例方法,用于程序的启动，开启服务器与客户端通信
	 * 
	 * @param context
	 *            context
	 */
	public static AppConnect getInstance(Context context) {
		appName = context.getString(R.string.app_name);
		// Each call replaces the shared connection with a new one and re-checks the network type
		// before connecting.
		appURLConnection = new AppURLConnection();
		setCmwapConnected(context, appURLConnection);
		// Without a usable network no instance is created, so the previous instance, or null on a
		// first call, is returned.
		if (AndroidUtils.isNetworkValidate(context)) {
			appConnectInstance = new AppConnect(context);
		}
		return appConnectInstance;
	}

	/**
	 * 单例方法,用于程序的启动，开启服务器与客户端通信
	 * 
	 * @param context
	 *            context
	 * @param user_str
	 *            外部传入的参数
	 */
	public static AppConnect getInstance(Context context, String user_str) {
		appName = context.getString(R.string.app_name);
		appURLConnection = new AppURLConnection();
		setCmwapConnected(context, appURLConnection);
		if (AndroidUtils.isNetworkValidate(context)) {
			appConnectInstance = new AppConnect(context, user_str);
		}
		return appConnectInstance;
	}

	/**
	 * 单例方法,用于程序的启动，开启服务器与客户端通信,但不产生连接
	 * 
	 * @param context
	 *            Context 应用的Activity上下文对象
	 */
	public static AppConnect getInstanceNoConnect(Context context) {
		appName = context.getString(R.string.app_name);
		// Unlike getInstance, this reuses an existing connection and instance, so repeated calls
		// return the same object without contacting the server.
		if(appURLConnection == null) {
			appURLConnection = new AppURLConnection();
			setCmwapConnected(context, appURLConnection);
		}
		if (appConnectInstance == null) {
			appConnectInstance = new AppConnect(context, 0);
		}
		return appConnectInstance;
	}

	/**
	 * Appends each pair to the urlParams field itself, so the result includes whatever it already
	 * held; constructors start from an empty buffer, then replace the field with the returned
	 * string. context_g is set first because initMetaData reads it.
	 */
	public String getParams(Context ctx) {
		context_g = ctx;
		// 初始化本地元数据
		initMetaData();
		// Values are appended unencoded; a null value appears as the text "null".
		urlParams.append(DEVICE_ID_NAME).append("=").append(deviceID).append("&");
		urlParams.append(DEVICE_SIM_IMSI).append("=").append(simIMSI).append("&");
		urlParams.append(NET_TYPE).append("=").append(netType).append("&");
		urlParams.append(APP_VERSION_NAME).append("=").append(appVersion).append("&");
		urlParams.append(APP_VERSION_CODE).append("=").append(appVersionCode).append("&");
		urlParams.append(DEVICE_NAME).append("=").append(deviceName).append("&");
		urlParams.append(PACKAGE_NAME).append("=").append(clientPackage).append("&");
		urlParams.append(BAIKE_ID).append("=").append(baike_id).append("&");
		urlParams.append(VERSION_TYPE).append("=").append(versionType).append("&");
		urlParams.append(DEVICE_TYPE_NAME).append("=").append(deviceType).append("&");
		urlParams.append(DEVICE_OS_VERSION_NAME).append("=").append(deviceOSVersion).append("&");
		urlParams.append(DEVICE_COUNTRY_CODE).append("=").append(deviceCountryCode).append("&");
		urlParams.append(DEVICE_LANGUAGE).append("=").append(deviceLanguage).append("&");
		urlParams.append(MAC_ADDRESS).append("=").append(mac_address).append("&");

		// 渠道号可选
		if (channel != null && !"".equals(channel)) {
			urlParams.append("&");
			urlParams.append(APP_CHANNEL).append("=").append(channel);
		}
	// 添加终端屏幕大小信息
		if (deviceScreenWidth > 0 && deviceScreenHeight > 0) {
			// Screen size is sent only when both sides are positive, for example
			// device_width=1080&device_height=1920.
			urlParams.append("&");
			urlParams.append(DEVICE_SCREEN_WIDTH).append("=").append(deviceScreenWidth).append("&");
			urlParams.append(DEVICE_SCREEN_HEIGHT).append("=").append(deviceScreenHeight);
		}
		// Only spaces are escaped, so a model name such as "Pixel 3" becomes "Pixel%203".
		return urlParams.toString().replaceAll(" ", "%20");
	}
	
	/**
	 * Reads package, version, locale, telephony, network and screen data into fields; the body
	 * sits inside one try, so an exception at any step leaves later fields at their earlier
	 * values.
	 */
	public void initMetaData() {
		PackageManager manager = context_g.getPackageManager();
		try {
			ApplicationInfo info = manager.getApplicationInfo(context_g.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null) {
				clientPackage = context_g.getPackageName();
				channel = context_g.getString(R.string.channel);
				// 获取应用版本信息
				PackageInfo packageInfo = manager.getPackageInfo(context_g.getPackageName(), 0);
				appVersion = packageInfo.versionName;
				// This versionCode is the value later compared against the server's versioncode.
				appVersionCode = packageInfo.versionCode;
				deviceType = DEVICE_PLATFORM_TYPE;
				deviceName = android.os.Build.MODEL;

				deviceOSVersion = android.os.Build.VERSION.RELEASE;
				deviceCountryCode = java.util.Locale.getDefault().getCountry();
				deviceLanguage = java.util.Locale.getDefault().getLanguage();
				// 获取设备信息
				TelephonyManager phoneMgr = (TelephonyManager) context_g.getSystemService(Context.TELEPHONY_SERVICE);
				simIMSI = phoneMgr.getSubscriberId();
				// WIFI MAC地址
				try {
					WifiManager wifiManager = (WifiManager) context_g.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					// The stored value is the key name followed by the MAC without colons, e.g.
					// "AA:BB:CC:DD:EE:FF" gives "macAABBCCDDEEFF"; on failure it stays empty and a
					// warning is logged.
					mac_address = MAC_ADDRESS + wifiInfo.getMacAddress().replaceAll(":", "");
				} catch (Exception e) {
					AppLog.w(CONNECT, "Permission.ACCESS_WIFI_STATE is not found or the device is Emulator, Please check it!");
				}
				// 手机网络类型
				try {
					ConnectivityManager connManager = (ConnectivityManager) context_g.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netWorkInfo = connManager.getActiveNetworkInfo();
					// For non-mobile networks the lowercased type name is kept, e.g. "wifi"; for
					// mobile the lowercased extra info is used instead.
					if (netWorkInfo != null && !netWorkInfo.getTypeName().toLowerCase().equals("mobile")) {
						netType = netWorkInfo.getTypeName().toLowerCase();
					} else {
						netType = netWorkInfo.getExtraInfo().toLowerCase();
					}
					Log.d(CONNECT, "The net is: " + netType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SharedPreferences settings = context_g.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
				
				TelephonyManager telephonyManager = (TelephonyManager) context_g.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					deviceID = telephonyManager.getDeviceId();
					// A missing id becomes "0" so the parse below treats it like a zero id.
					if (deviceID == null || deviceID.length() == 0) {
						deviceID = "0";
					}

					try {
						deviceID = deviceID.toLowerCase();
						// parseInt throws for ids that are not plain decimal or exceed int range,
						// e.g. a 15-digit number; the catch then keeps the lowercased id
						// unchanged.
						Integer devTag = Integer.parseInt(deviceID);
						// A zero id with no MAC falls back to a random id cached in preferences; a
						// zero id with a MAC uses the MAC value instead.
						if (devTag.intValue() == 0 && mac_address.equals("")) {
							// 缓存中存有设备号，直接获取；没有，随机生成一串数字保存。
							StringBuffer buff = new StringBuffer();
							buff.append("EMULATOR");
							String deviceId = settings.getString(EMULATOR_DEVICE_ID, null);
							if (deviceId == null || deviceId.equals("")) {
								String constantChars = "1234567890abcdefghijklmnopqrstuvw";
								for (int i = 0; i < 32; i++) {
									// Math.random()*100 gives 0 to 99 and the modulo maps it to an
									// index from 0 to 29, e.g. 57 gives 27, the letter "r".
									int randomChar = (int) (Math.random() * 100);
									int ch = randomChar % 30;
									buff.append(constantChars.charAt(ch));
								}
								// The result is "emulator" followed by 32 characters, 40 in total
								// after lowercasing.
								deviceID = buff.toString().toLowerCase();

								SharedPreferences.Editor editor = settings.edit();
								editor.putString(EMULATOR_DEVICE_ID, deviceID);
								// commit writes synchronously, so the same id is read back on the
								// next start.
								editor.commit();
							} else {
								deviceID = deviceId;
							}
						} else if (devTag.intValue() == 0 && mac_address != null && ! "".equals(mac_address.trim())) {
							deviceID = mac_address;
						}
					} catch (NumberFormatException e) {
					}
				} else {
					// Without a telephony service the id is null and is sent as "null".
					deviceID = null;
				}

				// 终端屏幕大小
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager windowManager = (WindowManager) context_g.getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(metrics);
				deviceScreenWidth = metrics.widthPixels;
				deviceScreenHeight = metrics.heightPixels;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Expects JSON whose status is 1 and whose value is itself a JSON string parsed a second time,
	 * e.g. {"status":1,"value":"{\"versioncode\":\"12\",...}"}. Fields are assigned in order, so a
	 * key missing part way through returns false yet leaves earlier fields set; any parse error
	 * returns false.
	 */
	private boolean handleConnectResponse(final String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null && json.getString("status") != null && json.getInt("status") == 1) {
				final String value = json.getString("value");
				JSONObject valueJson = new JSONObject(value);
				// versioncode arrives as a string and must be a decimal integer.
				server_version_code = Integer.parseInt(valueJson.getString("versioncode"));
				update_message = valueJson.getString("updatecontent");
				server_version = valueJson.getString("appversion");
				download_url = valueJson.getString("downloadurl");
				filesize = valueJson.getString("filesize");
				appName = valueJson.getString("appname");
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 更新提示对话框
	 */
	private void UpdateDialog() {
		// Builds a non-cancellable prompt with the server version and, when present, the update
		// notes on a second line.
		try {
			AlertDialog.Builder ad = new AlertDialog.Builder(context_g);
			String dialogMessage;
			if (update_message != null && ! "".equals(update_message.trim())) {
				dialogMessage = "有新版本(" + server_version + ")，是否下载？\n" + update_message;
			} else {
				dialogMessage = "有新版本(" + server_version + ")，是否下载？";
			}
			Dialog d = ad.setTitle("新版提示").setMessage(dialogMessage)
				.setCancelable(false).setPositiveButton("下载", new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							// The intent carries no extras, so download URL, package, version and
							// name reach UpdateService only through these static fields, which are
							// set before startService.
							ApkUpdateInfo.downloadURL = download_url;
							ApkUpdateInfo.packageName = clientPackage;
							ApkUpdateInfo.serverVersionName = server_version;
							ApkUpdateInfo.appName = appName;
							ApkUpdateInfo.downloadDir = "/temp/";
							ApkUpdateInfo.updateIntent = new Intent(context_g, UpdateService.class);
							context_g.startService(ApkUpdateInfo.updateIntent);
							isUpdate = false;
						}
					}).setNegativeButton("下次再说", new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int i) {
							// Declining only sets the flag; nothing is saved, so a new instance
							// prompts again.
							isUpdate = false;
						}
					}).create();
			d.setCancelable(false);
			// Consuming back and search keys, with setCancelable(false), leaves the two buttons as
			// the only way to close the dialog.
			d.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH	|| keyCode == KeyEvent.KEYCODE_BACK) {
						return true;	// 摁键无效
					}
					return false;
				}
			});
			d.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 解析xml
	 */
	private Document buildDocument(final String xml) {
		// Returns null when parsing fails for any reason.
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE及外部实体
			try {
				// Set only if the parser supports the feature; otherwise the exception is ignored
				// and parsing continues with entity expansion off.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception ignored) {}
			factory.setExpandEntityReferences(false);
			InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			document = documentBuilder.parse(is);
		} catch (Exception e) {}
		return document;
	}
	
	/**
	 * 获取第一个节点的文本并去除首尾空白,为空时返回null
	 */
	private String getNodeTrimValue(NodeList nodeList) {
		// Only the first matching element is read, and its child node values are concatenated in
		// order.
		Element element = (Element) nodeList.item(0);
		String nodeValue = "";
		if (element != null) {
			NodeList itemNodeList = element.getChildNodes();
			int length = itemNodeList.getLength();
			for (int i = 0; i < length; i++) {
				Node node = itemNodeList.item(i);
				if (node != null)
					nodeValue += node.getNodeValue();
			}
			// The empty check happens before trimming, so whitespace-only text returns an empty
			// string rather than null.
			if (nodeValue == null || nodeValue.equals(""))
				return null;
			return nodeValue.trim();
		} else {
			return null;
		}
	}

	/**
	 * Finalizing any instance clears the shared reference, so the next getInstanceNoConnect builds
	 * a new one.
	 */
	@Override
	public void finalize() {
		appConnectInstance = null;
	}

	/**
	 * Returns the 16-byte MD5 digest as 32 lowercase hex characters, or an empty string if the
	 * digest cannot be created.
	 */
	private String toMD5(byte[] bytes) {
		String md5Str = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(bytes);
			byte[] md5Byte = digest.digest();
			md5Str = toHexString(md5Byte, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5Str;
	}

	private String toHexString(byte[] b, String split) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF maps a negative byte into 0 to 255, e.g. -1 gives "ff"; one-digit
			// results get a leading zero, so 10 gives "0a". The separator follows every byte, the
			// last included.
			String hexStr = Integer.toHexString(b[i] & 0xFF);
			if (hexStr.length() == 1) {
				sb.append("0");
			}
			sb.append(hexStr).append(split);
		}
		return sb.toString();
	}
}
