/*
 * Shows the splash layout, configures analytics, then after a delay routes either to the main
 * screen or to the intro pager. The route depends on whether CONFIG/LOAD_SLOGAN equals "1". When
 * getToutiaoLatestCreateTime returns 0, the delay is 3 s and a background thread refreshes the
 * index cache; otherwise the delay is 1 s.
 */
package com.vallavex.guancha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.vallavex.guancha.utils.CommonTool;
import com.welnetro.guancha.R;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, which Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load_image);
		// 友盟配置
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);

		// 设置debug模式，为true时每一条log都会输出到控制台。
		MobclickAgent.setDebugMode(false);

		Handler handler = new Handler();
		// t is never started as a thread; the handler runs its run() on the main thread after the
		// delay.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				String value_load_slogan = CommonTool.getGlobal("CONFIG",
						"LOAD_SLOGAN", SplashActivity.this);
				if (!TextUtils.isEmpty(value_load_slogan)
						&& "1".equals(value_load_slogan)) {
					intent.setClass(SplashActivity.this,
							MainActivityGroup.class);
				} else {
					intent.setClass(SplashActivity.this, SloganActivity.class);
				}

				startActivity(intent);
				SplashActivity.this.finish();
			}
		});

		// Both checks call getToutiaoLatestCreateTime separately and make the same comparison with
		// 0.
		if (CommonTool.getToutiaoLatestCreateTime(this) == 0) {
			handler.postDelayed(t, 3 * 1000);
		} else {
			handler.postDelayed(t, 1 * 1000);
		}
		if (CommonTool.getToutiaoLatestCreateTime(this) == 0) {
			new Thread(new Runnable() {
				public void run() {
					try {
						CommonTool.updateIndexCache(SplashActivity.this);
					} catch (Exception e) {
						// Cache update errors are dropped; navigation still happens on the timer.
						return;
					}
				}
			}).start();
		}
	}
}
