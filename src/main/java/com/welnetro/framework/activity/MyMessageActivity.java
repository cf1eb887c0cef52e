package com.welnetro.framework.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.framework.adapter.FragmentListAdapter;
import com.welnetro.framework.fragment.FriendMessageFragment;
import com.welnetro.framework.fragment.MyMessageFragment;
import com.welnetro.framework.fragment.SystemMessageFragment;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity {
	/**
	 * Starts at 0, matching the page selected in initViews.
	 */
	int tabIndex = 0;
	private final String tag = getClass().getName();
	ImageView cursor;
	TextView atMeTab, friendTab, systemTab;
	/**
	 * offset is the left margin that centers the cursor within one third of the screen width.
	 */
	int cursorWidth, offset = 0;// 偏移量
	ViewPager viewPager;
	/**
	 * List order sets the page indices that the tab listeners refer to.
	 */
	private List<Fragment> fragments = new ArrayList<>();

	private void initViews() {
		initTitle("我的消息", true);
		atMeTab = (TextView) findViewById(R.id.tv1);
		friendTab = (TextView) findViewById(R.id.tv2);
		systemTab = (TextView) findViewById(R.id.tv3);
		atMeTab.setOnClickListener(new TabClickListener(this, 0));
		atMeTab.setText("@我");
		friendTab.setOnClickListener(new TabClickListener(this, 1));
		systemTab.setOnClickListener(new TabClickListener(this, 2));

		cursor = (ImageView) findViewById(R.id.message_line);
		// The bitmap is decoded only to measure the cursor's width.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.mymessage_line);
		cursorWidth = bmp.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Integer math: with a 1080 px screen and a 200 px cursor, 1080/3 = 360 and (360 − 200)/2
		// = 80, so the cursor starts 80 px into the first third. A cursor wider than a third gives
		// a negative offset.
		offset = (screenW / 3 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		MyMessageFragment fragment1 = new MyMessageFragment();
		FriendMessageFragment fragment2 = new FriendMessageFragment();
		SystemMessageFragment fragment3 = new SystemMessageFragment();
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);
		FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// Page changes go to a listener that holds this activity, so it can reach the cursor and
		// tab fields.
		viewPager.addOnPageChangeListener(new MyMessagePageListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_message, menu);
		return true;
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
