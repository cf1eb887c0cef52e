/*
 * Hosts the home screen: a ViewPager of list pages plus a row of category radio buttons, with the
 * pager handed to MainActivityGroup's sliding view only while the activity is visible. Page 0 goes
 * to the headline loader and every other page to the category loader. Per-page state lives in
 * parallel structures (lstIndexAllList, mListViews, mPageListViewIndexGlobal, mIsRefresh), indexed
 * by page position and read at the same index by loadPage and autoRefresh, so they must have
 * matching lengths. loadIndex starts the whole-index load with flagLoadIndex raised. switchLayout,
 * haveDataUI and updateIndexTimeInfo are the public entry points for showing load states and
 * saving page times.
 */
package com.vallavex.guancha.index;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.model.IndexItemInfo;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.view.HDProgressDialog;
import com.vallavex.guancha.view.HDPullToRefreshAndAutoLoadMoreView;
import com.vallavex.guancha.voice.VoiceBaseFramentActivity;
import com.welnetro.guancha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 首页：第 0 页为头条，其后每页一个观察分类，页面由 ExcuteIndexLoadAllTask 生成
 */
public class IndexViewPagerActivity extends VoiceBaseFramentActivity {

	private static final String TAG = "IndexViewPagerActivity";

	IndexAllListObject ialo;
	CategoryListObject clo;
	ToutiaoListObject tlo;
	/**
	 * Created in onCreate; switchLayout type 3 dismisses it if it is still showing.
	 */
	HDProgressDialog hdpdIndex;
	/** 首页加载中，由加载任务清除 */
	public boolean flagLoadIndex = false;

	/** 以下数组与列表每页一项 */
	List<IndexItemInfo> lstIndexAllList;
	int index_view_count = 0;
	/**
	 * One inflated page view per index item, in the same order as lstIndexAllList; it starts
	 * empty, so the adapter and stopPlaySound see zero pages until it is filled.
	 */
	List<View> mListViews = new ArrayList<View>();
	/** 每页下次请求的页码，1 为首次加载或刷新 */
	Integer[] mPageListViewIndexGlobal;
	/** 该页需要刷新 */
	Boolean[] mIsRefresh;
	Boolean[] mIsManaulRefresh;

	LayoutInflater mInflater;
	ViewPager vp;
	PagerAdapter indexViewPaperAdapter;
	RadioGroup rgGuanchaType;
	ImageView ivGuanchaIndicator;
	HorizontalScrollView horizontalScrollView;
	float mCurrentCheckedRadioLeft = 0;
	/**
	 * Full-screen tip that replaces the ViewPager when the whole index fails to load (switchLayout
	 * type 2); tapping it retries.
	 */
	View layout_info_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		mInflater = getLayoutInflater();
		vp = (ViewPager) findViewById(R.id.viewpager_index);
		rgGuanchaType = (RadioGroup) findViewById(R.id.rg_guancha_type);
		ivGuanchaIndicator = (ImageView) findViewById(R.id.img_guancha_type_indicator);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		layout_info_tip = findViewById(R.id.layout_info_tip);
		// The adapter is built here but is not attached to vp in this method.
		indexViewPaperAdapter = new IndexViewPaperAdapter();
		hdpdIndex = new HDProgressDialog(this, "正在加载首页数据...");

		// 首页加载失败后重新加载
		View.OnClickListener retry = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a load is in progress, so taps during a load do not start a second
				// index load.
				if (!flagLoadIndex) {
					layout_info_tip.setVisibility(View.GONE);
					vp.setVisibility(View.VISIBLE);
					loadIndex();
				}
			}
		};
		layout_info_tip.setOnClickListener(retry);
		// The tip area and its button share one retry listener, so tapping either one retries.
		layout_info_tip.findViewById(R.id.button_info_tip).setOnClickListener(retry);

		// 首次使用的帮助图，只显示一次，点击隐藏
		final View help = findViewById(R.id.iv_help_main);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				help.setVisibility(View.GONE);
			}
		});
		String indexhelp = CommonTool.getGlobal("CONFIG", "indexhelp", this);
		// Any stored value other than "false", including no value on first launch, shows the
		// overlay and at once records "false", so the next launch skips it even if the user never
		// taps it.
		if (TextUtils.isEmpty(indexhelp) || !indexhelp.equals("false")) {
			help.setVisibility(View.VISIBLE);
			CommonTool.setGlobal("CONFIG", "indexhelp", "false", this);
		}

		loadIndex();
	}

	/**
	 * 有首页缓存时读缓存（之后由任务刷新头条并做每日检查），否则从网络加载
	 */
	private void loadIndex() {
		// The presence of the cache file picks the mode. With a cache, the loader gets the stored
		// headline createTime and isReadCache true; for example, a stored "12345" is sent as time
		// "12345". Without a cache, it gets "0" and false.
		boolean isReadCache = new File(getCacheDir(), "index_data_cache").exists();
		String time = isReadCache ? String.valueOf(CommonTool.getToutiaoLatestCreateTime(this)) : "0";
		// Raised before starting so the retry listener stays blocked; it is reset here only if
		// starting throws, and clearing it otherwise is left to the loader.
		flagLoadIndex = true;
		try {
			// The fourth argument is 0 here; checkCategory passes the new server category version
			// in this position when it reloads.
			ExcuteIndexLoadAllTask.run(this, new String[] { time }, isReadCache, 0);
		} catch (Exception e) {
			L.e(TAG, e);
			flagLoadIndex = false;
		}
	}

	/**
	 * 刷新第 idx 页（从第一页重新加载）
	 */
	public void reloadUI(int idx) {
		// Resetting the page number to 1 makes loadPage request the first page again instead of
		// the next one.
		mPageListViewIndexGlobal[idx] = 1;
		loadPage(idx);
	}

	/**
	 * 第 idx 页加载下一页
	 */
	public void onPageChanging(int idx) {
		// Unlike reloadUI, leaves mPageListViewIndexGlobal[idx] unchanged, so the request uses
		// whatever page number is currently stored for that page.
		loadPage(idx);
	}

	/**
	 * Builds request arguments from the page's state: page number, page size from
	 * R.string.index_toutiao_count, and the item's latest_create_time. Index 0 goes to the
	 * headline loader; any other index goes to the category loader, which also gets the item's
	 * English name. For example, idx 2 with page 3 sends {"3", count, englishName, time}.
	 * Exceptions thrown while starting a load are only logged.
	 */
	private void loadPage(int idx) {
		IndexItemInfo iii = lstIndexAllList.get(idx);
		String page = mPageListViewIndexGlobal[idx].toString();
		String count = getString(R.string.index_toutiao_count);
		String time = String.valueOf(iii.latest_create_time);
		try {
			if (idx == 0) {
				ExcuteToutiaoTask.run(this, idx, mListViews.get(idx), new String[] { page, count, time }, false);
			} else {
				ExcuteCategoryTask.run(this, idx, mListViews.get(idx),
						new String[] { page, count, iii.item_english_name, time }, false, iii.item_english_name);
			}
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}

	/**
	 * Returns null if the page layout lacks this list, and callers use the result without
	 * checking.
	 */
	private HDPullToRefreshAndAutoLoadMoreView getPageListView(int idx) {
		return (HDPullToRefreshAndAutoLoadMoreView) mListViews.get(idx).findViewById(R.id.listview_toutiao_info_list);
	}

	/**
	 * 切换到需要刷新的页时自动刷新
	 */
	public void autoRefresh(int position) {
		// Guards against arrays not yet built and positions out of range; only pages flagged in
		// mIsRefresh are reloaded, and the flag is not cleared here.
		if (mIsRefresh != null && position < mIsRefresh.length && mIsRefresh[position]) {
			// Shows the pull-to-refresh indicator first, then restarts the page from page 1.
			getPageListView(position).setRefreshing();
			reloadUI(position);
		}
	}

	/**
	 * 开始拖动翻页时停止头条中正在播放的语音
	 */
	public void stopPlaySound(int scrollState) {
		// Acts only when a drag starts and at least one page exists; page 0 is the headline page
		// that may be playing audio.
		if (scrollState != ViewPager.SCROLL_STATE_DRAGGING || mListViews.isEmpty()) {
			return;
		}
		Adapter adapter = getPageListView(0).getRefreshableView().getAdapter();
		// A list with header or footer views wraps its adapter, so it is unwrapped before the type
		// check.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof ToutiaoInfoListAdapter) {
			((ToutiaoInfoListAdapter) adapter).stopCurrentPlayButton();
		}
	}

	public void switchViewPager(int idx) {
		vp.setCurrentItem(idx);
	}

	/**
	 * @param type 1 该页加载中，2 首页整体加载失败（idx 为 -1），3 该页无数据或加载失败
	 */
	public void switchLayout(int type, final int idx) {
		switch (type) {
		case 1: {
			// Type 1 hides the per-page tip if the page layout has one, then shows the list.
			View tip = mListViews.get(idx).findViewById(R.id.layout_category_info_tip);
			if (tip != null) {
				tip.setVisibility(View.GONE);
			}
			getPageListView(idx).setVisibility(View.VISIBLE);
			break;
		}
		case 2: {
			// idx is not used in this case.
			vp.setVisibility(View.GONE);
			layout_info_tip.setVisibility(View.VISIBLE);
			((ImageView) layout_info_tip.findViewById(R.id.image_info_tip)).setImageResource(R.drawable.ic_tip_reload);
			((TextView) layout_info_tip.findViewById(R.id.txt_info_tip)).setText("加载首页数据出错，请点击重新加载");
			break;
		}
		case 3: {
			if (hdpdIndex != null && hdpdIndex.isShowing()) {
				hdpdIndex.dismiss();
			}
			View tip = mListViews.get(idx).findViewById(R.id.layout_category_info_tip);
			// Pages without a tip layout are left unchanged apart from closing the dialog.
			if (tip != null) {
				getPageListView(idx).setVisibility(View.GONE);
				tip.setVisibility(View.VISIBLE);
				((ImageView) tip.findViewById(R.id.image_info_category_tip)).setImageResource(R.drawable.ic_tip_reload);
				((TextView) tip.findViewById(R.id.txt_info_category_tip)).setText("请点击屏幕，重新加载");
				tip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the tip flags the page and calls autoRefresh, which shows the
						// refresh indicator and reloads from page 1; idx is final so the listener
						// can capture it.
						mIsRefresh[idx] = true;
						autoRefresh(idx);
					}
				});
			}
			break;
		}
		}
	}

	/**
	 * 加载成功后显示内容
	 */
	public void haveDataUI() {
		// Reverses switchLayout type 2.
		layout_info_tip.setVisibility(View.GONE);
		vp.setVisibility(View.VISIBLE);
	}

	/**
	 * 保存各页的更新时间和最新创建时间（CommonTool.getIndexTimeInfoList 读取）
	 */
	public void updateIndexTimeInfo() {
		// Does nothing until the index list holds at least one item.
		if (lstIndexAllList == null || lstIndexAllList.isEmpty()) {
			return;
		}
		IndexItemInfo toutiao = lstIndexAllList.get(0);
		try {
			// The headline entry supplies the update and create times stored for page 0; other
			// pages keep their own values under the rules in setIndexToutiaoTimeInfoList.
			CommonTool.setIndexToutiaoTimeInfoList(this, toutiao.latest_native_update_time, toutiao.latest_create_time, lstIndexAllList);
		} catch (JSONException e) {
			L.e(TAG, e);
		}
	}

	/**
	 * 分类按钮样式，宽度为 R.dimen.index_radiobutton_width
	 */
	public void setRadioButtonStyle(RadioButton rb) {
		// With the radio circle removed, only the selector background and text color show the
		// checked state.
		rb.setButtonDrawable(null);
		rb.setBackgroundResource(R.drawable.radiobtn_index_selector);
		rb.setTextColor(getResources().getColorStateList(R.color.radiotext_color));
		rb.setGravity(Gravity.CENTER);
		rb.setWidth((int) getResources().getDimension(R.dimen.index_radiobutton_width));
	}

	public float getCurrentCheckedRadioLeft() {
		// An unchecked group reports id -1, which finds no view, so 0 is returned; otherwise this
		// is the button's left edge in pixels within the group.
		View rb = rgGuanchaType.findViewById(rgGuanchaType.getCheckedRadioButtonId());
		return rb == null ? 0 : rb.getLeft();
	}

	@Override
	public EditText getVoiceEditText() {
		// This screen has no text field for voice input, so it returns null.
		return null;
	}

	@Override
	public void onResume() {
		// 左右滑动 ViewPager 时不拖动侧边菜单
		MainActivityGroup.slidingView.setotherView(vp);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		MainActivityGroup.slidingView.setotherView(null);
	}

	/**
	 * 返回键交给 MainActivityGroup 处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key except a back key-down goes to default handling. A back press returns false
		// without calling super, so this activity does not finish itself and the event is reported
		// as unhandled.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * 运行时读取 mListViews（加载任务会替换该列表后再设置适配器）
	 */
	class IndexViewPaperAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The size is read on every call, so the pager sees a replaced or changed mListViews
			// only after the adapter is notified or set again.
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own View.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mListViews.get(position);
			// A view can have only one parent; destroyItem removes it so the same view can be
			// added again later.
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
