package com.vallavex.guancha.index;

import static com.vallavex.guancha.AppTest.currentTab;
import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.view.HDPullToRefreshAndAutoLoadMoreView;
import com.welnetro.guancha.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The home tab, from the main screen; drawn with real graphics, as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexViewPagerTest {

	static final String API = "http://api.wiki-app.example/mobile/";

	@Test
	public void switchesCategoryByItsTabOrBySwiping() throws Exception {
		IndexViewPagerActivity index = home();
		RadioGroup tabs = (RadioGroup) index.findViewById(R.id.rg_guancha_type);
		ViewPager vp = (ViewPager) index.findViewById(R.id.viewpager_index);
		assertEquals("头条", ((RadioButton) tabs.getChildAt(0)).getText().toString());

		tabs.getChildAt(2).performClick();
		idle(500);
		assertEquals(2, vp.getCurrentItem());
		waitUntil(() -> shows(index, firstTitle("tech")));

		drag(vp, vp.getWidth() * 0.9f, 200, vp.getWidth() * 0.1f, 200);
		idle(1000);
		assertEquals(3, vp.getCurrentItem());
		assertTrue(((RadioButton) tabs.getChildAt(3)).isChecked());
		waitUntil(() -> shows(index, firstTitle("history")));
	}

	@Test
	public void loadsMoreByItselfAtTheEndAndPullsToRefresh() throws Exception {
		IndexViewPagerActivity index = home();
		HDPullToRefreshAndAutoLoadMoreView pull = page(index, 0);
		ListView lv = pull.getRefreshableView();
		int rows = rows(lv);
		JSONArray page2 = new JSONObject(AppTest.fetch(API + "toutiaos.do?page=2&count=10&time=0&version=2.0")).getJSONArray("value");
		fling(lv, true);
		waitUntil(() -> rows(lv) == rows + page2.length());
		fling(lv, true);
		waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));

		fling(lv, false);
		drag(pull, 160, 20, 160, 420);
		assertEquals("正在刷新…", ((TextView) pull.findViewById(R.id.pull_to_refresh_text)).getText().toString());
		waitUntil(() -> !pull.isRefreshing());
		// nothing new on the server: the rows stay, and the end is still the end
		ShadowToast.reset();
		fling(lv, true);
		waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(rows + page2.length(), rows(lv));
	}

	@Test
	public void loadsMoreByHandWhenAutoLoadIsOff() throws Exception {
		CommonTool.setGlobal("CONFIG", "LOAD_MORE_MODE", "0", RuntimeEnvironment.getApplication());
		IndexViewPagerActivity index = home();
		((RadioGroup) index.findViewById(R.id.rg_guancha_type)).getChildAt(1).performClick();
		ListView lv = page(index, 1).getRefreshableView();
		waitUntil(() -> lv.getCount() > 2);
		int rows = rows(lv);
		fling(lv, true);
		idle(3000);
		assertEquals(rows, rows(lv));
		Button more = (Button) lv.findViewById(R.id.drop_down_list_footer_button);
		assertEquals("查看更多", more.getText().toString());
		((View) more.getParent()).performClick();
		waitUntil(() -> rows(lv) > rows);
	}

	static int rows(ListView lv) {
		return lv.getCount() - lv.getFooterViewsCount();
	}

	public static IndexViewPagerActivity home() throws Exception {
		MainActivityGroup main = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		IndexViewPagerActivity index = (IndexViewPagerActivity) currentTab(main);
		waitUntil(() -> !index.mListViews.isEmpty() && page(index, 0).getRefreshableView().getCount() > 2);
		idle(500);
		return index;
	}

	public static HDPullToRefreshAndAutoLoadMoreView page(IndexViewPagerActivity index, int i) {
		return (HDPullToRefreshAndAutoLoadMoreView) index.mListViews.get(i).findViewById(R.id.listview_toutiao_info_list);
	}

	static String firstTitle(String category) throws Exception {
		return new JSONObject(AppTest.fetch("http://api.welnetro.com/mobile/baikeSurveys.do?page=1&count=10&time=0&version=2.0&categoryType="
				+ category)).getJSONArray("value").getJSONObject(0).getString("surveyTitle");
	}

	/** A finger moved across v from (x0, y0) to (x1, y1). */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Flings the list until its last (or first) row shows. */
	static void fling(ListView lv, boolean toEnd) {
		for (int i = 0; i < 20 && (toEnd ? lv.getLastVisiblePosition() < lv.getCount() - 1 : lv.getFirstVisiblePosition() > 0); i++) {
			drag(lv, 160, toEnd ? lv.getHeight() - 20 : 20, 160, toEnd ? 20 : lv.getHeight() - 20);
			idle(2000);
		}
	}

	/** Whether the pager's current page (where it scrolls to) shows a row with this text. */
	static boolean shows(IndexViewPagerActivity index, String text) {
		ViewPager vp = (ViewPager) index.findViewById(R.id.viewpager_index);
		return contains(index.mListViews.get(vp.getCurrentItem()), text);
	}

	static boolean contains(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (contains(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
