/*
 * Shows the daily, weekly and monthly hot-search rankings as three ListViews in a ViewPager, with
 * tab titles and a sliding cursor image above them. onCreate binds the search bar, sizes the
 * cursor, wires the tab titles and builds the pager, which sends the first data request. One
 * request through HotSearchObject returns all three rankings at once. The result listener fills
 * each list's SearchIndexResultAdapter, or on failure swaps the result area for a tap-to-reload
 * tip. The page-change listener moves the cursor between tab slots and shares currIndex with
 * getSearchIndexData, and while resumed the pager is handed to MainActivityGroup.slidingView.
 */
package com.vallavex.guancha.search;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.model.SearchItem;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.view.HDProgressDialog;
import com.vallavex.guancha.voice.VoiceBaseFramentActivity;
import com.welnetro.guancha.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 热搜排行
 * </pre>
 */
public class SearchIndexActivity extends VoiceBaseFramentActivity implements View.OnClickListener{
	private final String TAG="SearchIndexActivity";
	private ViewPager viewPager; // 页卡内容
	private SearchIndexPagerAdapter viewPagerAdapter;
	private List<View> mViewList;
	private ImageView tab_cursor; // 动画图片
	private TextView t1, t2, t3; // 页卡头标
	private EditText et_search;
	private ImageButton ib_search_speech;
	private ImageButton imagebutton_search_icon;
	LinearLayout ll_search_result;
	LinearLayout ll_info_tip;
	private int bmpW; /* 动画图片宽度 */
	private int offset = 0;/* 动画图片偏移量 */
	/**
	 * Serves both as the tab the cursor sits under and as the list getSearchIndexData checks; only
	 * onPageSelected changes it.
	 */
	private int currIndex = 0;/* 当前页卡编号 */
	
	/**
	 * Built anew by each progress show() call and closed by the result listener's callbacks, not
	 * by the progress listener's dismiss().
	 */
	HDProgressDialog hdpdSearchIndex = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(TAG,"SearchIndexActivity"); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_index);
		
		init();

		// InitImageView must run before InitViewPager, because the page-change listener created
		// there reads offset and bmpW in its field initializers; in the other order the tab step
		// distances would come from zeros.
		InitImageView();
		InitTextView();
		InitViewPager();
	}

	private void init(){
		ll_search_result=(LinearLayout)findViewById(R.id.layout_search_result);
		ll_info_tip=(LinearLayout)findViewById(R.id.layout_info_tip);
		imagebutton_search_icon =(ImageButton)findViewById(R.id.imagebutton_search_icon);
		et_search=(EditText)findViewById(R.id.edittxt_search_keyword);
		ib_search_speech=(ImageButton)findViewById(R.id.imagebutton_search_speech);
		
		imagebutton_search_icon.setOnClickListener(this);
		et_search.setOnClickListener(this);
		ib_search_speech.setOnClickListener(this);
		findViewById(R.id.button_info_tip).setOnClickListener(this);
	}

	/**
	 * [初始化页卡头标]
	 */
	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.txt_daily_hotword);
		t2 = (TextView) findViewById(R.id.txt_weekly_hotword);
		t3 = (TextView) findViewById(R.id.txt_monthly_hotword);

		// A tab click only moves the pager; the cursor animation and data loading follow through
		// onPageSelected.
		t1.setOnClickListener(new TabOnClickListener(0));//日排名
		t2.setOnClickListener(new TabOnClickListener(1));//周排名
		t3.setOnClickListener(new TabOnClickListener(2));//月排名
	}

	/**
	 * [初始化图片控件]
	 */
	private void InitImageView() {
		tab_cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tab_cursor).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor inside the first third of the screen: with screenW 720 and bmpW 60,
		// offset = (240 - 60) / 2 = 90. Integer division drops any remainder.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		// This matrix gives the cursor its base position; the tab animations translate the whole
		// view on top of it, so their x values are distances from this base.
		matrix.postTranslate(offset, 0);
		tab_cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * [初始化页卡]
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager_search_index);
		viewPager.setOnPageChangeListener(new SearchPageChangeListener());
		mViewList = new ArrayList<View>();

		// 日、周、月排名各一个列表
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Three pages, indexes 0 to 2, matching the tab listeners and the three result lists the
		// success listener reads.
		for (int i = 0; i < 3; i++) {
			ListView lv = new ListView(this);
			lv.setLayoutParams(params);
			lv.setDivider(getResources().getDrawable(R.drawable.xian));
			// A transparent cache colour hint stops the list background from being painted a solid
			// colour while scrolling.
			lv.setCacheColorHint(0);
			SearchIndexResultAdapter sia = new SearchIndexResultAdapter(this);
			lv.setAdapter(sia);
			// The same adapter also handles row clicks.
			lv.setOnItemClickListener(sia);
			mViewList.add(lv);
		}

		viewPagerAdapter = new SearchIndexPagerAdapter(mViewList);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0,true);
		// First load, for tab 0, since currIndex starts at 0.
		getSearchIndexData();
	}

	/**
	 * [获取搜索排行]
	 */
	public void getSearchIndexData() {

		// getChildCount counts the row views the ListView has laid out, so a request goes out only
		// while the current page shows no rows; one response fills all three lists.
		ListView lv = (ListView) mViewList.get(currIndex);
		if (lv != null) {
			if (lv.getChildCount() == 0) {
				// A null varargs array is passed, so the request gets no extra parameters.
				String[] para = null;
				new HotSearchObject().request(this, new SearchIndexAsyncTaskProgressListener(), new SearchIndexAsyncTaskResultListener(), para);
			}
		}
	}

	@Override
	public EditText getVoiceEditText() {
		return null;
	}


	/**
	 * 按钮处理
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_info_tip:
				getSearchIndexData();
				break;
	
			case R.id.imagebutton_search_icon:
				MainActivityGroup.slidingView.showLeftOrMain();
				break;
			// Tapping the keyword field opens SearchActivity instead of typing here, and logs a
			// "search_input" analytics event.
			case R.id.edittxt_search_keyword:
				Intent i = new Intent();
				i.setClass(this, SearchActivity.class);
				startActivity(i);
				MobclickAgent.onEvent(v.getContext(), "search_input");
				break;
			case R.id.imagebutton_search_speech:
				showVoiceDialog();
				break;
	
			default:
				break;
		}

	}

	@Override
	public void onResume() {
		// Set before super.onResume and cleared in onStop, so slidingView holds this pager only
		// while the screen is between those calls.
		MainActivityGroup.slidingView.setotherView(viewPager);
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		L.d("Activity01","Activity01"); 
		MainActivityGroup.slidingView.setotherView(null);
	}
	
	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key down event returns false without reaching super.onKeyDown, so its default
		// back handling is skipped; every other key or action goes to super.
		if (keyCode != KeyEvent.KEYCODE_BACK
				|| event.getAction() != KeyEvent.ACTION_DOWN) {
			return super.onKeyDown(keyCode, event);
		}
		return false;

	}

	public class TabOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TabOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};
	
	/**
	 * With offset 90 and bmpW 60, one = 90 * 2 + 60 = 240, the width of a tab slot, and two = 480;
	 * both are fixed when the listener is constructed.
	 */
	class SearchPageChangeListener implements ViewPager.OnPageChangeListener {

		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageSelected(int position) {
			Animation animation = null;
			// Each case starts the cursor at the slot of the old page and ends it at the new one,
			// so currIndex must still hold the old page here and is updated only after the switch.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			tab_cursor.startAnimation(animation);
			
			// Runs after currIndex is updated, so it checks the newly selected tab's list.
			getSearchIndexData();
			
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}

	}

	class SearchIndexAsyncTaskProgressListener implements AsyncTaskProgressListener {

		public void show() {
			hdpdSearchIndex = new HDProgressDialog(SearchIndexActivity.this, "正在刷新热词榜...");
			hdpdSearchIndex.show();
		}

		public void setTitle(CharSequence title) {
		}

		public void setMessage(CharSequence message) {
		}

		/**
		 * Left empty; the dialog is closed in the result listener's success and failure callbacks.
		 */
		public void dismiss() {

		}
	}

	class SearchIndexAsyncTaskResultListener implements
			AsyncTaskResultListener<List<List<SearchItem>>> {

		/**
		 * result is read as three lists in tab order, day, week and month, with index i going to
		 * page i.
		 */
		public void onAsyncTaskSuccess(List<List<SearchItem>> result) {
			if (hdpdSearchIndex != null && hdpdSearchIndex.isShowing()) {
				hdpdSearchIndex.dismiss();
			}
			ll_search_result.setVisibility(View.VISIBLE);
			ll_info_tip.setVisibility(View.GONE);
			// A null result still shows the result area and hides the tip, leaving the lists
			// unchanged.
			if (result != null) {
				for (int i = 0; i < 3; i++) {
					View v = mViewList.get(i);
					if (v != null) {
						ListView lv = (ListView) v;
						SearchIndexResultAdapter sia = (SearchIndexResultAdapter) lv.getAdapter();
						if(sia!=null){
							// Clearing first makes the new data replace the old rows instead of
							// adding to them.
							sia.clear();
							sia.addSonList(result.get(i));
							sia.notifyDataSetChanged();
						
							result.get(i).clear();
						}					
					}
				}

			}
		}

		public void onAsyncTaskFailure(Exception e) {
			if (hdpdSearchIndex != null && hdpdSearchIndex.isShowing()) {
				hdpdSearchIndex.dismiss();
			}
			L.e(TAG, e.getMessage());
			Utils.showCommonError(getApplicationContext(), e);
			ll_info_tip.setVisibility(View.VISIBLE);
			ll_search_result.setVisibility(View.GONE);
			// Each failure sets a listener on the whole tip area, so a tap anywhere on it sends
			// the request again.
			ll_info_tip.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getSearchIndexData();
				}			
			});
			// Reuses the tip layout's icon and text to show the reload prompt.
			TextView tv=(TextView)ll_info_tip.findViewById(R.id.txt_info_tip);
			ImageView iv=(ImageView)ll_info_tip.findViewById(R.id.image_info_tip);
			iv.setImageResource(R.drawable.ic_tip_reload);
			tv.setText("请点击屏幕，重新加载");
		}

	}

}
