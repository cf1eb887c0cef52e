/*
 * Sets up process-wide services when the application starts: registers with the WeChat SDK for
 * sharing, initialises JPush with a custom notification layout, turns push on or off from a stored
 * setting, and configures the ImageLoader singleton. initImageLoader is static, so it can also be
 * called on its own with any Context.
 */
package com.vallavex.guancha.basic;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Environment;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.utils.CommonTool;
import com.welnetro.guancha.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 应用级继承类，做一些应用启动需要处理的事情
 */
public class BasicApplication extends Application {

	@Override
	public void onCreate() {
		// 微信分享配置
		IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER",
				true);
		// 将该app注册到微信
		boolean flag = api.registerApp("WX_APP_ID_PLACEHOLDER");
		// The registration result is only logged; startup goes on either way.
		L.i(BasicApplication.class.getName(), "WX Flag-" + flag + "|" + api.toString());


		// 注册推送服务
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		// Notifications built with this layout use the icon, title and text view ids given here;
		// the builder is registered under id 1 below.
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				this, R.layout.customer_notitfication_layout, R.id.icon,
				R.id.title, R.id.text);
		builder.statusBarDrawable = R.drawable.icon;
		builder.layoutIconDrawable = R.drawable.icon;
		// 点击通知后自动清除
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		JPushInterface.setPushNotificationBuilder(1, builder);

		// Push stays on when the setting is "1" or has never been stored; any other stored value,
		// such as "0", stops it.
		String str = CommonTool.getGlobal("CONFIG", "is_push_message", this);

		if (str != null) {
			if (!"1".equals(str)) {
				JPushInterface.stopPush(this);
			} else {
				JPushInterface.resumePush(this);
			}
		} else {
			JPushInterface.resumePush(this);
		}

		// ImageLoader初始化
		BasicApplication.initImageLoader(getApplicationContext());

		super.onCreate();

	}

	private static final String TAG = "BasicApplication";

	public static void initImageLoader(Context context) {

		// The two configurations below differ only in the disc cache.
		ImageLoaderConfiguration config = null;

		// 有外部存储时使用磁盘缓存，否则不使用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// For package name p the directory is <external storage>/Android/p/cache/images/.
			File cacheDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/"
					+ context.getPackageName() + "/cache/images/");

			// Decoded images kept in memory are capped at 800 by 480 pixels, loader threads run at
			// priority 3 (NORM_PRIORITY 5 minus 2), only one size per image stays in memory,
			// memory use is limited to about 2,000,000 bytes with the least used evicted, and the
			// disc cache has no size limit.
			config = new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(800, 480)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
					.discCache(new UnlimitedDiscCache(cacheDir))
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple())
					.build();
		} else {

			config = new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(800, 480)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
					.discCache(null)
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple())
					.build();

		}

		// Every later ImageLoader call in the process uses this configuration.
		ImageLoader.getInstance().init(config);

	}

}
