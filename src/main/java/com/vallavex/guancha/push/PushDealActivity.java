/*
 * Invisible trampoline for push notifications: reads the intent extras, opens the home tab or a
 * detail page, then finishes without showing anything.
 */
package com.vallavex.guancha.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.guancha.GuanchaInfoActivity;

/**
 * 推送跳转：没有界面，按 intent 打开对应页面后立即结束。
 * type=index 回到首页；带 guancha_id 时打开该观察，返回时回到首页。
 */
public class PushDealActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if ("index".equals(i.getStringExtra("type"))) {
			Intent intent = new Intent(this, MainActivityGroup.class);
			intent.putExtra("tab_index", 0);
			// CLEAR_TOP brings an existing main screen forward and closes the activities above it
			// instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (i.hasExtra("guancha_id")) {
			Intent intent = new Intent(this, GuanchaInfoActivity.class);
			intent.putExtra("guancha_id", i.getIntExtra("guancha_id", 0));
			intent.putExtra("start_main", true);
			startActivity(intent);
		}
		// Runs in every case, including an intent that has neither extra.
		finish();
	}
}
