/*
 * Hosts the app's main screen: a tab host of three activities inside a SlidingView whose left pane
 * is a menu of three image buttons. onCreate inflates both views, binds them into the sliding
 * view, registers one intent-backed tab per activity class, wires the menu buttons, and only then
 * applies any tab_index carried by the launching intent. Menu clicks, the back key and dealIntent
 * all change tabs through the same state: currentTab plus the button highlight colours. showMenu
 * is the common path: it records the tab, slides the menu closed and selects the tab by its tag.
 * tabHost and slidingView are static, so each onCreate replaces them for the whole class.
 */
package com.vallavex.guancha.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.vallavex.guancha.index.IndexViewPagerActivity;
import com.vallavex.guancha.search.SearchIndexActivity;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.view.HDCloseDialog;
import com.vallavex.guancha.view.SlidingView;
import com.welnetro.guancha.R;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class MainActivityGroup extends ActivityGroup {

	private static final String tag = "MainActivity";

	/**
	 * Tags pair index-for-index with otherClass: initTabHost registers TABS[i] with otherClass[i],
	 * and showMenu looks tabs up by TABS[pos]. Both arrays must grow together, and 0..2 are the
	 * only valid positions.
	 */
	private static final String[] TABS = { "IndexViewPagerActivity",
			"SearchIndexActivity", "AccountActivity", };

	/**
	 * Static, so each onCreate replaces it; dealIntent still checks it for null.
	 */
	static TabHost tabHost;
	private final Class<?> otherClass[] = { IndexViewPagerActivity.class,
			SearchIndexActivity.class, AccountActivity.class };

	/**
	 * Filled in initTabHost with one Intent per entry of otherClass.
	 */
	private final Intent INTENTS[] = new Intent[otherClass.length];

	private ImageButton	 observe,search,account;

	/**
	 * Holds the selected tab index (0..2); showMenu and dealIntent keep it in step with the tab
	 * host, and onKeyDown reads it.
	 */
	private int currentTab = 0;//判断当前是否是第一页，用来点击菜单，第二页是回退到第一页而不是直接回退到桌面

	/**
	 * Public and static, and replaced on every onCreate.
	 */
	public static SlidingView slidingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabHost = (TabHost) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.tabhost_main, null);
		View leftView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.menu, null);

		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		// 使用SlidingView 将 1.slidingview 2.leftview 3.rightview 进行绑定，
		slidingView = new SlidingView(getApplicationContext(),width,height);
		// The tab host becomes the main pane and the menu becomes the left pane; null leaves no
		// right pane.
		slidingView.initScreenSize(tabHost, leftView, null);
		// Whenever the sliding view changes state, any soft keyboard left open by a tab is hidden.
		slidingView.setOnStateChangeListener(new SlidingView.onStateChangeListener() {

			@Override
			public boolean stateChange() {
				InputMethodManager imm = (InputMethodManager) MainActivityGroup.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(slidingView.getWindowToken(), 0); // 强制隐藏键盘
				return false;
			}
		});
		// Both init calls must run before dealIntent, because dealIntent needs the registered tabs
		// and the observe, search and account buttons.
		initTabHost(tabHost);
		initLeftView(leftView);

		setContentView(slidingView);

		Intent i = getIntent();
		if (i != null) {
			dealIntent(i);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-applies tab_index when an already running instance is handed a new intent.
		if (intent != null) {
			dealIntent(intent);
		}
	}
	public void onStop(){
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			L.d(tag, "点击退出");
			// Only on the first tab does back open the close dialog. On any other tab it returns
			// to tab 0 and highlights observe like a menu click, but logs no analytics event.
			if(currentTab==0){
				final HDCloseDialog dialog = new HDCloseDialog(MainActivityGroup.this);
						dialog.show();
			}else{
				showMenu(0);
				observe.setBackgroundColor(observe.getContext().getResources()
						.getColor(R.color.menu_left_pressed));
				search.setBackgroundColor(search.getContext().getResources()
						.getColor(R.color.transparent));
				account.setBackgroundColor(account.getContext()
						.getResources().getColor(R.color.transparent));
			}
			// Returning true consumes the back key, so the default handling never finishes the
			// activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 根据intent带着的tab_index切换主界面的tab
	private void dealIntent(Intent i) {

		if (tabHost != null && i != null) {
			// Only index 0 (or a missing extra) is acted on. A value such as 2 falls to default
			// and leaves the tab unchanged.
			int idx = i.getIntExtra("tab_index", 0);// 默认值是零

			switch (idx) {
			case 0:
				tabHost.setCurrentTab(idx);
				currentTab = idx;
				observe.setBackgroundColor(getResources().getColor(R.color.menu_left_pressed));
				search.setBackgroundColor(getResources().getColor(R.color.transparent));
				account.setBackgroundColor(getResources().getColor(R.color.transparent));
				// After setCurrentTab(0) the current activity is the first tab's, which is why the
				// cast to IndexViewPagerActivity matches otherClass[0].
				IndexViewPagerActivity ivpa = (IndexViewPagerActivity) getCurrentActivity();
				if (ivpa != null) {
					ivpa.switchViewPager(0);
				}
				break;

			default:
				break;
			}
		}

	}

	private void initTabHost(TabHost th) {
		// Setup with the local activity manager must precede addTab, because the tabs' content is
		// given as activity intents.
		tabHost.setup(this.getLocalActivityManager());

		int len = otherClass.length;

		for (int i = 0; i < len; i++) {
			INTENTS[i] = new Intent(this, otherClass[i]);
			// Label and icon are passed as 0 and ignored, because buildTabSpec sets an empty
			// indicator; tabs are switched only through the side menu.
			th.addTab(buildTabSpec(TABS[i], 0, 0, INTENTS[i]));
		}
	}

	private void initLeftView(View view) {

		observe = (ImageButton) view.findViewById(R.id.b_observe);
		search = (ImageButton) view.findViewById(R.id.b_search);
		account = (ImageButton) view.findViewById(R.id.b_account);
		// Each button follows the same steps: switch the tab, highlight itself, clear the other
		// two, and log its analytics event.
		observe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(0);
				v.setBackgroundColor(v.getContext().getResources()
						.getColor(R.color.menu_left_pressed));
				search.setBackgroundColor(v.getContext().getResources()
						.getColor(R.color.transparent));
				account.setBackgroundColor(v.getContext().getResources()
						.getColor(R.color.transparent));
				MobclickAgent.onEvent(MainActivityGroup.this, "guancha");
			}
		});
		
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(1);
				v.setBackgroundColor(v.getContext().getResources()
						.getColor(R.color.menu_left_pressed));
				observe.setBackgroundColor(v.getContext().getResources()
						.getColor(R.color.transparent));
				account.setBackgroundColor(v.getContext().getResources()
						.getColor(R.color.transparent));
				MobclickAgent.onEvent(MainActivityGroup.this, "search");
			}
		});
		
		account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(2);
				v.setBackgroundColor(v.getContext().getResources()
						.getColor(R.color.menu_left_pressed));
				observe.setBackgroundColor(v.getContext().getResources()
						.getColor(R.color.transparent));
				search.setBackgroundColor(v.getContext().getResources()
						.getColor(R.color.transparent));
				MobclickAgent.onEvent(MainActivityGroup.this, "account");
			}
		});
		// The initial highlight matches the starting value currentTab = 0.
		observe.setBackgroundColor(getResources().getColor(
				R.color.menu_left_pressed));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return tabHost.newTabSpec(tag).setIndicator("").setContent(content);
	}

	public void showMenu(int pos) {
		currentTab = pos;
		// Closing the menu before switching means the chosen tab is shown straight away.
		slidingView.showMain();
		tabHost.setCurrentTabByTag(TABS[currentTab]);
	}


	/***
	 * 统计用
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The analytics onResume and onPause calls are paired so that time spent in this screen is
		// counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
