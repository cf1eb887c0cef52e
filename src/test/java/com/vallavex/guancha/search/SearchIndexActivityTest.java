/*
 * Checks the main group's search tab: a pager of three hot-word lists (day, week, month) that the
 * tab labels or a swipe switch between, with a cursor animating under the current label. It
 * fetches the same hotword JSON and compares the shown rows with the top of each ranking. Other
 * tests cover a hot word opening its article, the retry tip after a load with no network, and the
 * box and menu buttons. Robolectric does not draw, so the helpers drive the pager's scrolling and
 * read the cursor's animation by hand.
 */
package com.vallavex.guancha.search;

import static com.vallavex.guancha.AppTest.currentTab;
import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.doc.DocViewActivity;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchIndexActivityTest {

	@Test
	public void showsDayWeekMonthHotWordsSwitchedByTabOrSwipe() throws Exception {
		MainActivityGroup main = openMain();
		final SearchIndexActivity tab = openSearchTab(main);
		JSONObject hot = new JSONObject(AppTest.fetch("http://api.service.example/hotword.do")).getJSONObject("value");
		final ViewPager vp = (ViewPager) tab.findViewById(R.id.viewpager_search_index);
		waitUntil(() -> shows(vp, hot.getJSONArray("day")));

		tab.findViewById(R.id.txt_monthly_hotword).performClick();
		settle(vp);
		assertEquals(2, vp.getCurrentItem());
		assertCursorAt(tab, 2);
		assertTrue(shows(vp, hot.getJSONArray("month")));

		// a swipe to the right goes back a page, not to the left menu
		int[] at = new int[2];
		vp.getLocationInWindow(at);
		// The swipe runs along the pager's vertical middle, from 20 px inside its left edge to 20
		// px inside its right, in window coordinates.
		int y = at[1] + vp.getHeight() / 2;
		// The events go to the whole window's decor view, so the sliding menu also gets the chance
		// to take the swipe; the scroll-x check below shows it did not.
		swipe(main.getWindow().getDecorView(), at[0] + 20, at[0] + vp.getWidth() - 20, y);
		settle(vp);
		assertEquals(0, MainActivityGroup.slidingView.getScrollX());
		assertEquals(1, vp.getCurrentItem());
		assertCursorAt(tab, 1);
		assertTrue(shows(vp, hot.getJSONArray("week")));
	}

	@Test
	public void hotWordOpensItsArticle() throws Exception {
		final SearchIndexActivity tab = openSearchTab(openMain());
		final ViewPager vp = (ViewPager) tab.findViewById(R.id.viewpager_search_index);
		waitUntil(() -> keywords(shownList(vp)).size() > 1);
		ListView lv = shownList(vp);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent i = AppTest.nextStarted();
		assertEquals(DocViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(keywords(lv).get(1), i.getStringExtra("doc_title"));
	}

	@Test
	public void searchBoxMenuButtonAndRetryAfterFailure() throws Exception {
		MainActivityGroup main = openMain();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The active NetworkInfo is kept before it is cleared so that it can be restored for the
		// retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		final SearchIndexActivity tab = openSearchTab(main);
		final View tip = tab.findViewById(R.id.layout_info_tip);
		waitUntil(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.layout_search_result).getVisibility());
		assertEquals("请点击屏幕，重新加载", ((TextView) tip.findViewById(R.id.txt_info_tip)).getText().toString());

		shadowOf(cm).setActiveNetworkInfo(online);
		tip.findViewById(R.id.button_info_tip).performClick();
		final ViewPager vp = (ViewPager) tab.findViewById(R.id.viewpager_search_index);
		waitUntil(() -> keywords(shownList(vp)).size() > 0);
		assertEquals(View.GONE, tip.getVisibility());

		tab.findViewById(R.id.edittxt_search_keyword).performClick();
		assertEquals(SearchActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
		tab.findViewById(R.id.imagebutton_search_icon).performClick();
		idle(1000);
		// The menu icon scrolls the sliding view left by three quarters of its width; for a width
		// of 480, scrollX must be -360.
		assertEquals(-MainActivityGroup.slidingView.getWidth() * 3 / 4, MainActivityGroup.slidingView.getScrollX());
	}

	static MainActivityGroup openMain() {
		MainActivityGroup main = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		currentTab(main);
		return main;
	}

	/** Drives the pager's scrolling as drawing frames would (Robolectric does not draw). */
	static void settle(ViewPager vp) {
		// Sixty 16 ms frames, about a second, give the scroller time to finish; each computeScroll
		// moves the pager to the scroller's current position.
		for (int i = 0; i < 60; i++) {
			idle(16);
			vp.computeScroll();
		}
	}

	static void swipe(View root, int fromX, int toX, int y) {
		long t = android.os.SystemClock.uptimeMillis();
		// One down, ten moves in equal steps 10 ms apart, and an up 110 ms after the down; from x
		// 20 to 460, each move adds 44 px.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
	}

	static SearchIndexActivity openSearchTab(MainActivityGroup main) {
		main.getWindow().getDecorView().findViewById(R.id.b_search).performClick();
		// The 500 ms idle lets the tab switch finish before the current tab is read.
		idle(500);
		return (SearchIndexActivity) currentTab(main);
	}

	/** The cursor's animation ends under the page-th of the three tabs. */
	private static void assertCursorAt(SearchIndexActivity tab, int page) {
		Animation a = tab.findViewById(R.id.cursor).getAnimation();
		// initialize must run before getTransformation; starting at 0 and asking for time 10000
		// gives the final transform for an animation shorter than 10 s.
		a.initialize(1, 1, 1, 1);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(10000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		int third = tab.getResources().getDisplayMetrics().widthPixels / 3;
		// Each label spans a third of the screen width; for 480 px and page 2 the end x is 320,
		// allowing 2 px for rounding.
		assertEquals(page * third, m[Matrix.MTRANS_X], 2);
	}

	/** The list on the pager's shown page. */
	static ListView shownList(ViewPager vp) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			View page = vp.getChildAt(i);
			// The shown page is the child whose left edge equals the pager's scroll; null comes
			// back mid-scroll or when the pager has no children.
			if (page.getLeft() - vp.getScrollX() == 0) {
				return (ListView) page;
			}
		}
		return null;
	}

	/** Whether the shown page lists the ranking's words, from the top, as far as the screen goes. */
	static boolean shows(ViewPager vp, JSONArray ranking) throws Exception {
		List<String> shown = keywords(shownList(vp));
		// More than 3 rows are required so an empty or barely loaded page cannot pass; then the
		// rows must equal the ranking's first n words, n being the number on screen.
		return shown.size() > 3 && shown.equals(words(ranking).subList(0, shown.size()));
	}

	static List<String> keywords(ListView lv) {
		List<String> l = new ArrayList<String>();
		// A null list, as shownList gives mid-scroll, yields an empty list.
		for (int i = 0; lv != null && i < lv.getChildCount(); i++) {
			l.add(((TextView) lv.getChildAt(i).findViewById(R.id.txt_search_keyword)).getText().toString());
		}
		return l;
	}

	static List<String> words(JSONArray a) throws Exception {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i).getString("keyword"));
		}
		return l;
	}
}
