/*
 * Hosts three tab fragments in one container and checks the server for a newer app version when no
 * date is saved under "currentdate" or the saved date differs from today's. A radio group switches
 * tabs: each selection hides every existing fragment, then adds the chosen one on first use or
 * shows it again. The version check sends a GET through the shared Volley queue and hands the
 * reply to field listeners. Two dialogs and an update flag decide whether to reinstall, download
 * through the update SDK, or queue the APK with the system DownloadManager. A local broadcast
 * receiver is registered in initViews and unregistered in onDestroy.
 */
package com.welnetro.framework.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.flyco.a.a_2;
import com.welnetro.framework.MyApplication;
import com.welnetro.framework.net.ApiRequest;
import com.welnetro.framework.util.ActivityManager;
import com.welnetro.framework.util.LoadingDialog;
import com.welnetro.framework.util.Logger;
import com.welnetro.framework.util.PreferenceUtils;
import com.welnetro.framework.util.ToastUtils;
import com.welnetro.framework.util.UrlUtils;
import com.welnetro.framework.util.VolleyManager;
import com.welnetro.framework.fragment.MyCenterFragment;
import com.welnetro.framework.fragment.RecommendFragment;
import com.welnetro.framework.fragment.ReferenceFragment;
import com.welnetro.framework.receiver.MyReceiver;
import com.welnetro.guancha.R;

import org.json.JSONObject;

/**
 * 参考首页
 */
public class MainActivity extends BaseActivity {
	/**
	 * Local package path used by handleUpdateAction when updateState is 1; an empty or null path
	 * does nothing.
	 */
	String installPath;
	/**
	 * Source address for startDownload; when empty, the download is refused with a toast.
	 */
	String downloadUrl;
	private AppUpdateInfo updateInfo;
	/**
	 * Id returned by DownloadManager.enqueue; it is also stored in preferences under "id".
	 */
	long downloadId;
	DownloadManager downloadManager;
	RecommendFragment recommendFragment;
	MyCenterFragment myCenterFragment;
	ReferenceFragment referenceFragment;
	private final String tag = getClass().getName();
	/**
	 * Chooses the action in handleUpdateAction: 1 reinstalls from installPath, 2 downloads through
	 * the SDK, and any other value does nothing.
	 */
	private int updateState;
	/**
	 * Entry and exit animations shared by both update dialogs, so initViews must create them
	 * before initUpdateDialog runs.
	 */
	private a_2 inAnim, outAnim;
	LoadingDialog loadingDialog;
	private RadioGroup tabGroup;
	private RequestQueue requestQueue;
	String updateVersion, updateTitle, updateDesc;
	com.flyco.dialog.c.a_2 updateDialog, downloadDialog;
	ApplicationInfo appInfo;
	PackageInfo packageInfo;
	/**
	 * Creates each fragment lazily on its first selection and reuses it afterwards, so each tab
	 * keeps its view state while hidden.
	 */
	RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// hideFragments commits its own transaction that hides every existing fragment, so
			// only the fragment added or shown below stays visible.
			hideFragments();
			switch (checkedId) {
				case R.id.tab_rb_1:
					if (referenceFragment == null) {
						referenceFragment = new ReferenceFragment();
						ft.add(R.id.container, referenceFragment);
					} else
						ft.show(referenceFragment);
					break;
				case R.id.tab_rb_2:
					if (recommendFragment == null) {
						recommendFragment = new RecommendFragment();
						ft.add(R.id.container, recommendFragment);
					} else
						ft.show(recommendFragment);
					break;
				case R.id.tab_rb_3:
					if (myCenterFragment == null) {
						myCenterFragment = new MyCenterFragment();
						ft.add(R.id.container, myCenterFragment);
					} else
						ft.show(myCenterFragment);
					break;
			}
			// An unmatched id still commits, leaving every fragment hidden.
			ft.commit();
		}
	};

	/**
	 * Must run after setContentView, because it looks up the radio group and container.
	 */
	private void initViews() {
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		loadingDialog = LoadingDialog.create(this, "正在加载");
		requestQueue = VolleyManager.getRequestQueue();
		inAnim = new com.flyco.a.a.a();
		outAnim = new com.flyco.a.b.a();

		tabGroup = (RadioGroup) findViewById(R.id.tab_rg_menu);
		tabGroup.setOnCheckedChangeListener(tabCheckListener);
		// The first tab's fragment is added directly rather than through the listener. Later, when
		// tab 1 is selected again, referenceFragment is already non-null, so the listener shows it
		// instead of adding a second copy.
		referenceFragment = new ReferenceFragment();
		// 默认选中第一个fragment
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.container, referenceFragment);
		transaction.commit();

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// The receiver is stored in a field so onDestroy can clear its callback and unregister it.
		subscribeReceiver = new MyReceiver(this);
		subscribeReceiver.setCallback(new SubscribeCallback(this));
		IntentFilter filter = new IntentFilter();
		// Only local broadcasts with the "subscribe_theme" action reach the receiver.
		filter.addAction("subscribe_theme");
		localBroadcastManager.registerReceiver(subscribeReceiver, filter);

		updateDialog = new com.flyco.dialog.c.a_2(this);
		updateDialog.a("版本更新");
		updateDialog.a("取消", "下载");
		((com.flyco.dialog.c.a_2) updateDialog.b("有新版本啦").a(inAnim)).b(outAnim);
		// Cancel and download clicks go to the listener objects, which receive this activity.
		updateDialog.a(new UpdateCancelListener(this), new UpdateDownloadListener(this));
	}

	/**
	 * Builds a second dialog with the same texts and animations but its own pair of listeners, so
	 * the two update paths can react differently.
	 */
	private void initUpdateDialog() {
		downloadDialog = new com.flyco.dialog.c.a_2(this);
		downloadDialog.a("版本更新");
		downloadDialog.a("取消", "下载");
		((com.flyco.dialog.c.a_2) downloadDialog.b("有新版本啦").a(inAnim)).b(outAnim);
		downloadDialog.a(new UpdateCancelListener2(this), new UpdateDownloadListener2(this));
	}

	/**
	 * Skips any fragment that has not been created yet, so it is safe to call before all tabs have
	 * been visited.
	 */
	final void hideFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (referenceFragment != null) {
			ft.hide(referenceFragment);
		}
		if (recommendFragment != null)
			ft.hide(recommendFragment);
		if (myCenterFragment != null)
			ft.hide(myCenterFragment);
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		initUpdateDialog();
		// Both values are "yyyy-MM-dd" strings, so the check runs only when nothing is saved or
		// the two strings differ; a matching date skips it.
		String savedDate = PreferenceUtils.getString("currentdate");
		String currentDate = UrlUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
		if (savedDate == null) {
			checkUpdate();
		} else {
			if (!currentDate.equals(savedDate))
				checkUpdate();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// 注销订阅事件的广播接收者
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// The callback is cleared before unregistering, so the receiver no longer refers back to
		// this activity.
		subscribeReceiver.setCallback(null);
		localBroadcastManager.unregisterReceiver(subscribeReceiver);
		subscribeReceiver = null;
		super.onDestroy();
	}

	final void handleUpdateAction() {
		// Reinstall hands the stored package path to the SDK; download passes the stored update
		// info along with a callback that receives this activity.
		if (updateState == 1) {
			// 重新安装
			if (!TextUtils.isEmpty(installPath))
				BDAutoUpdateSDK.cpUpdateInstall(MainActivity.this, installPath);
		} else if (updateState == 2) {
			// 下载
			if (updateInfo != null) {
				BDAutoUpdateSDK.cpUpdateDownload(MainActivity.this, updateInfo, new UpdateDownloadCallback(this));
			}
		}
	}

	private void checkUpdate() {
		// Without a network, only a toast is shown: no dialog appears and no request is sent.
		boolean available = isNetworkAvailable();
		if (!available) {
			ToastUtils.show(R.string.check_net);
		} else {
			// The loading dialog is shown before the request is queued; the version listeners
			// handle the outcome.
			loadingDialog.show();
			PackageManager manager = getPackageManager();
			try {
				packageInfo = manager.getPackageInfo(getPackageName(), 0);
				appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The channel comes from manifest metadata and falls back to "samplechannel" when
			// there is no metadata or no such key.
			String channel = appInfo.metaData == null ? "samplechannel" : appInfo.metaData.getString("UMENG_CHANNEL", "samplechannel");
			// The query adds the data type, OS, current version code, package name and channel to
			// the base address built by UrlUtils.
			String url = UrlUtils.buildUrl("https://appserver.example/appupdate.do") + "&datatype=json&os=android" + "&versioncode=" + MyApplication.versionCode+"&packagename="+packageInfo.packageName+"&channel="+channel;
			Logger.debug(tag, "url:" + url);
			ApiRequest request = new ApiRequest(Method.GET, url, null, versionResponseListener, versionErrorListener);
			// Tags the request with the class name, so it can be cancelled in bulk by that tag.
			request.setTag(tag);
			requestQueue.add(request);
		}
	}

	/**
	 * Built at field initialization with this activity, so checkUpdate can pass them to every
	 * request.
	 */
	Response.Listener<JSONObject> versionResponseListener = new VersionResponseListener(this);
	Response.ErrorListener versionErrorListener = new VersionErrorListener(this);

	private long lastBackPressTime;

	final void startDownload() {
		if (TextUtils.isEmpty(downloadUrl)) {
			ToastUtils.show("下载出错了");
			return;
		}
		Logger.info(tag, "downurl:" + downloadUrl);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		// Limits the download to Wi-Fi and, below, forbids roaming.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setTitle("下载");
		request.setDescription("下载新版本犀牛参考");
		request.setAllowedOverRoaming(false);// 漫游网络
		request.setDestinationInExternalPublicDir("download", "xiniu.apk");
		// This second visibility call replaces the earlier one, so the notification also stays
		// after the download completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setMimeType("application/vnd.android.package-archive");
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);// true -->显示下载ui
		downloadId = downloadManager.enqueue(request);
		// The id is persisted so it can be read back after this activity is gone.
		PreferenceUtils.putLong("id", downloadId);
	}

	/**
	 * Exits on a second back press within 2000 ms. Example: the first press at t=5000 (last press
	 * 0) shows a toast and records 5000; a press at 6500 exits; a press at 7600 instead would show
	 * the toast again and record 7600.
	 */
	public void exitApp() {
		long now = System.currentTimeMillis();
		if (now - lastBackPressTime > 2 * 1000) {
			ToastUtils.show(R.string.logout);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			ActivityManager.getInstance().exit(this);
		}
	}

	MyReceiver subscribeReceiver;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses go to exitApp; every other key goes to the default handling.
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exitApp();
				result = false;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
