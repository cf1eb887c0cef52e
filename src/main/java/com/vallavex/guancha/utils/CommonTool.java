/*
 * Static helpers shared across the app. The SharedPreferences wrappers store every value as a
 * string, and the rest of the class keeps its state through them under the files CONFIG and
 * version. The index cache steps run in order: updateIndexCache downloads the index, writes
 * index_data_cache, and records the newest headline createTime and per-page time info.
 * genToutiaoCacheFromIndexAllData then splits that file into per-list caches, which the two cache
 * readers decode. checkCategory and checkVersion each send one asynchronous GET through
 * HttpExecute and answer on the UI side with a dialog.
 */
package com.vallavex.guancha.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.index.CategoryListObject;
import com.vallavex.guancha.index.ExcuteIndexLoadAllTask;
import com.vallavex.guancha.index.IndexAllListObject;
import com.vallavex.guancha.index.IndexViewPagerActivity;
import com.vallavex.guancha.index.ToutiaoListObject;
import com.vallavex.guancha.model.ApkUpdateInfo;
import com.vallavex.guancha.model.BaikeGuanchaInfo;
import com.vallavex.guancha.model.IndexItemInfo;
import com.vallavex.guancha.model.IndexItemTimeInfo;
import com.vallavex.guancha.model.JSONObjectModel;
import com.vallavex.guancha.model.ListItemModel;
import com.vallavex.guancha.service.UpdateService;
import com.vallavex.guancha.tools.HttpTool;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.view.UpgradeDialog;
import com.welnetro.guancha.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具：偏好设置存取、网络状态、MD5、设备号、微信分享辅助、首页缓存与每日检查
 */
public class CommonTool {

	private static final String TAG = "CommonTool";

	/** 首页数据地址，与 IndexAllListObject 相同 */
	private static final String INDEX_URL = "http://api.wiki-app.example/mobile/toutiaoIndex.do";

	public static String getGlobal(String file, String key, Context context) {
		// Returns null when the file or key has never been written.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setGlobal(String file, String key, String value, Context context) {
		// commit writes synchronously and blocks the calling thread until the file is saved.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void removeGlobal(String file, String key, Context context) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and counts as offline, as does a network that is still
		// connecting.
		return info != null && info.isConnected();
	}

	/**
	 * UTF-8 字节的 MD5，小写十六进制
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes, so the same text gives the same digest whatever the device's
			// default charset.
			byte[] md5Byte = digest.digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5Byte) {
				// b & 0xFF turns the signed byte into 0 to 255; a byte of 10 gives "a", which is
				// padded to "0a", so the result is always 32 characters.
				String hexStr = Integer.toHexString(b & 0xFF);
				if (hexStr.length() == 1) {
					sb.append("0");
				}
				sb.append(hexStr);
			}
			return sb.toString();
		} catch (Exception e) {
			L.e(TAG, e);
			// On failure, logs and returns null instead of throwing.
			return null;
		}
	}

	/**
	 * 设备号：ANDROID_ID，没有时用一次生成并保存在 CONFIG/DEVICE_UUID 的随机 UUID
	 */
	public static String getUUID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be empty on some devices; the fallback UUID is created once and then
		// reused from CONFIG.
		if (TextUtils.isEmpty(id)) {
			id = getGlobal("CONFIG", "DEVICE_UUID", context);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				setGlobal("CONFIG", "DEVICE_UUID", id, context);
			}
		}
		return id;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect; the bitmap is recycled only after
		// compressing, and only when the caller asks.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static String buildTransaction(String type) {
		// Appends the current milliseconds, so calls with the same type differ unless they fall in
		// the same millisecond.
		return type + System.currentTimeMillis();
	}

	/**
	 * 本地首页缓存中头条的最新创建时间，没有缓存时为 0
	 */
	public static long getToutiaoLatestCreateTime(Context context) {
		String time = getGlobal("CONFIG", "INDEX_LATEST_CREATE_TIME", context);
		// A stored value that is not a number makes Long.valueOf throw NumberFormatException.
		return TextUtils.isEmpty(time) ? 0 : Long.valueOf(time);
	}

	/**
	 * 首次启动时预取首页数据并生成缓存（ExcuteIndexLoadAllTask.updateIndex 的无界面版本）
	 */
	public static void updateIndexCache(Context context) throws Exception {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// These are the same parameters checkCategory sends.
		nvps.add(new BasicNameValuePair("time", "0"));
		nvps.add(new BasicNameValuePair("version", "2.0"));
		String json = HttpTool.get(context, new HttpGet(Utils.encodeUrl(INDEX_URL, nvps)));
		JSONObjectModel jom = new IndexAllListObject().onDecodeJsonString(context, json);
		// A failed decode, a status other than 1, or an empty item list leaves every existing
		// cache and setting untouched.
		if (jom == null || jom.status != 1 || jom.value == null || ((List<IndexItemInfo>) jom.value).isEmpty()) {
			return;
		}
		// Seeds LocalCatVer from the bundled version only while no headline time is stored, which
		// is before the first cache build that finds headline items.
		if (getToutiaoLatestCreateTime(context) == 0) {
			setGlobal("CONFIG", "LocalCatVer", context.getString(R.string.local_category_ver), context);
		}
		JSONObject indexJson = new JSONObject(jom.json);
		// Status 999 marks the JSON as cached data, matching what writeListCache writes.
		indexJson.put("status", 999);
		FileTool.write2CacheFile(0, "index_data_cache", indexJson.toString(), context, 0);
		// Scans the JSON just written rather than jom to find the newest headline item.
		long latest = getLatestToutiaoCreateTimeFromIndexAllData(indexJson.toString());
		// With no headline items, latest is 0: the index cache file is written, but no time, time
		// info or split caches are produced.
		if (latest > 0) {
			setGlobal("CONFIG", "INDEX_LATEST_CREATE_TIME", String.valueOf(latest), context);
			setIndexToutiaoTimeInfoList(context, System.currentTimeMillis(), latest, (List<IndexItemInfo>) jom.value);
			genToutiaoCacheFromIndexAllData(context);
		}
	}

	/**
	 * 首页数据 value.toutiao.list 中最大的 createTime，没有条目时为 0
	 */
	public static long getLatestToutiaoCreateTimeFromIndexAllData(String jsonAllData) throws JSONException {
		JSONArray ja = new JSONObject(jsonAllData).getJSONObject("value").getJSONObject("toutiao").optJSONArray("list");
		long latest = 0;
		// A missing or empty list returns 0, and createTime values 5, 9 and 7 give 9; a missing
		// value or toutiao object makes getJSONObject throw.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			latest = Math.max(latest, ja.getJSONObject(i).getLong("createTime"));
		}
		return latest;
	}

	/**
	 * 保存各页的时间信息（CONFIG/INDEX_TIME_INFO，JSON 数组，每页一项）。
	 * 第 0 页（头条）用传入的时间；其他页用自己的时间，没有本地更新时间时用传入的更新时间
	 * （它们的缓存与头条一起由首页数据生成）。
	 */
	public static void setIndexToutiaoTimeInfoList(Context context, long nativeUpdateTime, long latestCreateTime,
			List<IndexItemInfo> list) throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			IndexItemInfo iii = list.get(i);
			JSONObject jo = new JSONObject();
			jo.put("itemName", iii.item_name);
			// Page 0 always gets the times passed in; a category whose native time is 0 gets the
			// passed update time, while one with 42 keeps 42; a category's create time is always
			// its own.
			jo.put("nativeUpdateTime", i == 0 || iii.latest_native_update_time == 0 ? nativeUpdateTime : iii.latest_native_update_time);
			jo.put("latestCreateTime", i == 0 ? latestCreateTime : iii.latest_create_time);
			ja.put(jo);
		}
		// Overwrites the previous array entirely, so pages dropped from the index lose their
		// entries.
		setGlobal("CONFIG", "INDEX_TIME_INFO", ja.toString(), context);
	}

	/**
	 * 读取 setIndexToutiaoTimeInfoList 保存的时间信息，没有时为 null
	 */
	public static List<IndexItemTimeInfo> getIndexTimeInfoList(Context context) {
		String json = getGlobal("CONFIG", "INDEX_TIME_INFO", context);
		// A missing value and unreadable JSON both return null, so callers cannot tell them apart.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONArray ja = new JSONArray(json);
			List<IndexItemTimeInfo> result = new ArrayList<IndexItemTimeInfo>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				IndexItemTimeInfo iiti = new IndexItemTimeInfo();
				iiti.item_name = jo.getString("itemName");
				iiti.latest_native_update_time = jo.getLong("nativeUpdateTime");
				iiti.latest_create_time = jo.getLong("latestCreateTime");
				result.add(iiti);
			}
			return result;
		} catch (JSONException e) {
			L.e(TAG, e);
			return null;
		}
	}

	/**
	 * 把 index_data_cache 拆成 toutiao_data_cache 和 <englishName>_category_data_cache，
	 * 格式与 toutiaos.do / baikeSurveys.do 的返回相同（status 999）
	 */
	public static void genToutiaoCacheFromIndexAllData(Context context) throws JSONException {
		JSONObject jo = new JSONObject((String) FileTool.readFileFromAppRomCacheDir("index_data_cache", context, 0));
		// getJSONObject and getJSONArray throw JSONException when value, toutiao or category is
		// missing, which stops the split partway.
		JSONObject value = jo.getJSONObject("value");
		writeListCache(context, "toutiao_data_cache", jo, value.getJSONObject("toutiao"));
		JSONArray ja = value.getJSONArray("category");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject joCategory = ja.getJSONObject(i);
			// Each category's cache file is named after its englishName, the name
			// getCategoryListFromCategoryListCache expects.
			writeListCache(context, joCategory.getString("englishName") + "_category_data_cache", jo, joCategory);
		}
	}

	private static void writeListCache(Context context, String fileName, JSONObject index, JSONObject item) throws JSONException {
		// A section without a list is skipped, and any older cache file for it stays in place.
		JSONArray list = item.optJSONArray("list");
		if (list != null) {
			JSONObject cache = new JSONObject();
			cache.put("status", 999);
			// Copies msg from the index JSON; getString throws if it is missing, which stops the
			// remaining sections.
			cache.put("msg", index.getString("msg"));
			cache.put("value", list);
			FileTool.write2CacheFile(0, fileName, cache.toString(), context, 0);
		}
	}

	/**
	 * 解析头条列表缓存，没有缓存时为 null
	 */
	public static List<List<ListItemModel>> getToutiaoListFromToutiaoListCache(Context context) throws JSONException {
		String json = (String) FileTool.readFileFromAppRomCacheDir("toutiao_data_cache", context, 0);
		// An empty file counts as no cache, the same as a missing one.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// Any decode failure is rethrown as JSONException so callers handle one exception
			// type; the original message survives, but its stack trace does not.
			return (List<List<ListItemModel>>) new ToutiaoListObject().onDecodeJsonString(context, json).value;
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONException(String.valueOf(e));
		}
	}

	/**
	 * 解析分类列表缓存，没有缓存时为 null
	 */
	public static List<BaikeGuanchaInfo> getCategoryListFromCategoryListCache(Context context, String englishName) throws JSONException {
		String json = (String) FileTool.readFileFromAppRomCacheDir(englishName + "_category_data_cache", context, 0);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// Same error mapping as the headline reader.
			return (List<BaikeGuanchaInfo>) new CategoryListObject().onDecodeJsonString(context, json).value;
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONException(String.valueOf(e));
		}
	}

	/**
	 * 栏目检查：服务器栏目版本（toutiaoIndex.do 的 value.catVer）比 CONFIG/LocalCatVer 新时询问用户，
	 * 更新则按新版本重新加载首页，取消则记下取消时间（一天内不再检查）
	 */
	public static void checkCategory(final IndexViewPagerActivity activity) {
		new HttpExecute(HttpExecute.GET, INDEX_URL, null, null).execute(activity, new HttpExecute.ExecuteListener() {
			@Override
			public List<NameValuePair> setNVPParameter() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("time", "0"));
				nvps.add(new BasicNameValuePair("version", "2.0"));
				return nvps;
			}
		}, null, new AsyncTaskResultListener<String>() {
			@Override
			public void onAsyncTaskSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getInt("status") != 1) {
						return;
					}
					final int serverVer = jo.getJSONObject("value").getInt("catVer");
					String localVer = getGlobal("CONFIG", "LocalCatVer", activity);
					// Falls back to the bundled version when none is stored, so a fresh install
					// compares against R.string.local_category_ver.
					if (TextUtils.isEmpty(localVer)) {
						localVer = activity.getString(R.string.local_category_ver);
					}
					// With server 5 and local "4" the user is prompted; a server value of 4 or
					// lower returns silently.
					if (serverVer <= Integer.parseInt(localVer)) {
						return;
					}
					new AlertDialog.Builder(activity).setTitle("栏目更新").setMessage("观察栏目有更新，是否现在更新？")
							.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Blocks the home screen's retry tap while the reload runs.
									activity.flagLoadIndex = true;
									try {
										// The same call a cache-less loadIndex makes, except that
										// the new server version is passed in the last argument.
										ExcuteIndexLoadAllTask.run(activity, new String[] { "0" }, false, serverVer);
									} catch (Exception e) {
										L.e(TAG, e);
									}
								}
							}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Stored as epoch milliseconds in CONFIG/cancelUpdateCat; this
									// method never reads it back.
									setGlobal("CONFIG", "cancelUpdateCat", String.valueOf(System.currentTimeMillis()), activity);
								}
							}).show();
				} catch (JSONException e) {
					L.e(TAG, e);
				}
			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				// Failures are only logged, and the user sees nothing.
				L.e(TAG, e);
			}
		});
	}

	/**
	 * 每日版本检查（appupdate.do）：记下检查的日期（距纪元的天数），有新版本时标记 version/new 并提示升级
	 */
	public static void checkVersion(final IndexViewPagerActivity activity) {
		// Returns before any request when offline, so the check date is not recorded.
		if (!checkNetWorkStatus(activity)) {
			return;
		}
		new HttpExecute(HttpExecute.GET, "https://appserver.wiki-portal.example/appupdate.do", null, null).execute(activity, new HttpExecute.ExecuteListener() {
			@Override
			public List<NameValuePair> setNVPParameter() {
				int versionCode = 0;
				try {
					// If the package lookup fails, versioncode is sent as 0.
					versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					L.e(TAG, e);
				}
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("datatype", "json"));
				nvps.add(new BasicNameValuePair("packagename", activity.getPackageName()));
				nvps.add(new BasicNameValuePair("channel", activity.getString(R.string.channel)));
				nvps.add(new BasicNameValuePair("versioncode", String.valueOf(versionCode)));
				nvps.add(new BasicNameValuePair("os", "android"));
				return nvps;
			}
		}, null, new AsyncTaskResultListener<String>() {
			@Override
			public void onAsyncTaskSuccess(String result) {
				// Recorded for any successful response, before parsing. 86400000 ms is one day, so
				// the value is whole UTC days since the epoch; for example, 90000000 ms gives 1.
				setGlobal("version", "time", String.valueOf(System.currentTimeMillis() / 86400000L), activity);
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getInt("status") != 1) {
						return;
					}
					// value arrives as a JSON string, so it is parsed a second time.
					JSONObject valueJson = new JSONObject(jo.getString("value"));
					String updateMessage = valueJson.getString("updatecontent");
					final String serverVersion = valueJson.getString("appversion");
					final String downloadUrl = valueJson.getString("downloadurl");
					final String appName = valueJson.getString("appname");
					// Set to true as soon as a newer version is reported; only choosing download
					// clears it.
					setGlobal("version", "new", "true", activity);
					// A blank update message leaves just the prompt line.
					if (updateMessage != null && !"".equals(updateMessage.trim())) {
						updateMessage = "有新版本(" + serverVersion + ")，是否下载？\n" + updateMessage;
					} else {
						updateMessage = "有新版本(" + serverVersion + ")，是否下载？";
					}
					new UpgradeDialog(activity, updateMessage, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							setGlobal("version", "new", "false", activity);
							// Download details reach UpdateService through static fields of
							// ApkUpdateInfo, so they are all set before the service is started.
							ApkUpdateInfo.downloadURL = downloadUrl;
							ApkUpdateInfo.packageName = activity.getPackageName();
							ApkUpdateInfo.serverVersionName = serverVersion;
							ApkUpdateInfo.appName = appName;
							ApkUpdateInfo.downloadDir = FileTool.getCacheDirPath(1, 0, activity).getPath();
							ApkUpdateInfo.updateIntent = new Intent(activity, UpdateService.class);
							activity.startService(ApkUpdateInfo.updateIntent);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Declining keeps the new-version flag set to true.
							setGlobal("version", "new", "true", activity);
						}
					}).show();
				} catch (JSONException e) {
					L.e(TAG, e);
				}
			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				L.e(TAG, e);
			}
		});
	}
}
