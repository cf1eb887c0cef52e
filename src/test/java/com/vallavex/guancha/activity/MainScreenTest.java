/*
 * Robolectric tests that drive the app's launch and main screen. They cover the splash timing and
 * the first-run slogan pager, left-menu tab switching in MainActivityGroup, and back-key handling
 * with its exit dialog. They also check that the home pager shows what the server returns. Time is
 * moved forward with idle so that delays and animations can be checked at set points. The home
 * test fetches the same JSON the app loads and polls with waitUntil until the matching title
 * appears on the pager's current page.
 */
package com.vallavex.guancha.activity;

import static com.vallavex.guancha.AppTest.currentTab;
import static com.vallavex.guancha.AppTest.follow;
import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.nextStarted;
import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.index.IndexViewPagerActivity;
import com.vallavex.guancha.search.SearchIndexActivity;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.view.HDCloseDialog;
import com.welnetro.guancha.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void firstRunGoesThroughSloganToMain() throws Exception {
		// On a first run, nothing has started after 2000 ms, but after 2000 + 1100 = 3100 ms the
		// splash has moved past its 3 s wait to the slogan screen.
		Robolectric.buildActivity(SplashActivity.class).setup();
		idle(2000);
		assertNull("a first run waits 3 s", nextStarted());
		idle(1100);
		SloganActivity slogan = follow(SloganActivity.class);
		ViewPager vp = (ViewPager) slogan.findViewById(R.id.vp_slogan);
		// The slogan pager has four pages, so item 3 is the last one; the 500 ms idle lets the
		// scroll settle before its button is looked up and clicked.
		assertEquals(4, vp.getAdapter().getCount());
		vp.setCurrentItem(3);
		idle(500);
		AppTest.find(vp, Button.class).performClick();
		// Clicking that button records LOAD_SLOGAN as "1", which is the flag the later-run test
		// presets to skip the slogans.
		assertEquals("1", CommonTool.getGlobal("CONFIG", "LOAD_SLOGAN", slogan));
		follow(MainActivityGroup.class);
	}

	@Test
	public void laterRunGoesStraightToMain() throws Exception {
		// With the slogan flag and an index time already stored, 1100 ms of splash is enough to
		// reach the main screen.
		CommonTool.setGlobal("CONFIG", "LOAD_SLOGAN", "1", RuntimeEnvironment.getApplication());
		CommonTool.setGlobal("CONFIG", "INDEX_LATEST_CREATE_TIME", "1717200000000",
				RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(SplashActivity.class).setup();
		idle(1100);
		follow(MainActivityGroup.class);
	}

	@Test
	public void leftMenuSwitchesTabs() throws Exception {
		MainActivityGroup main = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		assertTrue(currentTab(main) instanceof IndexViewPagerActivity);
		// slidingView is static, so it is reached through the class; a non-zero horizontal scroll
		// after opening means the left menu has slid out.
		MainActivityGroup.slidingView.showLeftOrMain();
		idle(1000);
		assertNotEquals("menu open", 0, MainActivityGroup.slidingView.getScrollX());

		// A menu button both switches the tab and closes the menu, shown by the scroll returning
		// to 0.
		main.getWindow().getDecorView().findViewById(R.id.b_search).performClick();
		idle(1000);
		assertEquals("menu closed", 0, MainActivityGroup.slidingView.getScrollX());
		assertTrue(currentTab(main) instanceof SearchIndexActivity);
		main.getWindow().getDecorView().findViewById(R.id.b_account).performClick();
		assertTrue(currentTab(main) instanceof AccountActivity);
		main.getWindow().getDecorView().findViewById(R.id.b_observe).performClick();
		assertTrue(currentTab(main) instanceof IndexViewPagerActivity);
	}

	@Test
	public void backOnFirstTabAsksToExitAndElsewhereReturnsToIt() throws Exception {
		ActivityController<MainActivityGroup> c = Robolectric.buildActivity(MainActivityGroup.class).setup();
		MainActivityGroup main = c.get();
		currentTab(main);
		main.getWindow().getDecorView().findViewById(R.id.b_account).performClick();
		currentTab(main);
		// Back on a tab other than the first returns to the first tab and shows no exit dialog.
		back(main);
		assertTrue(currentTab(main) instanceof IndexViewPagerActivity);
		assertFalse(ShadowDialog.getLatestDialog() instanceof HDCloseDialog);

		// a new intent (as from the push opener) brings back the first tab too
		main.getWindow().getDecorView().findViewById(R.id.b_account).performClick();
		currentTab(main);
		// The controller delivers a new intent to the running activity, and that also resets it to
		// the first tab.
		c.newIntent(new Intent(main, MainActivityGroup.class));
		assertTrue(currentTab(main) instanceof IndexViewPagerActivity);
		// Back on the first tab shows HDCloseDialog; the "no" button keeps the activity alive,
		// while a second back followed by "ok" finishes it.
		back(main);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof HDCloseDialog && d.isShowing());
		d.findViewById(R.id.b_close_no).performClick();
		assertFalse(main.isFinishing());
		back(main);
		ShadowDialog.getLatestDialog().findViewById(R.id.b_close_ok).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeListsHeadlinesAndCategoriesFromTheServer() throws Exception {
		MainActivityGroup main = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		final IndexViewPagerActivity index = (IndexViewPagerActivity) currentTab(main);
		// Fetches the same home JSON the app reads, with headlines under value.toutiao.list and
		// categories under value.category.
		JSONObject home = get("http://api.wiki-app.example/mobile/toutiaoIndex.do?time=0&version=2.0");
		JSONArray headlines = home.getJSONObject("value").getJSONObject("toutiao").getJSONArray("list");
		waitUntil(() -> shows(index, headlines.getJSONObject(0).getString("surveyTitle")));

		// The category at index 1 is shown on pager page 2, which is why the pager is moved to
		// item 2 further down.
		JSONObject category = home.getJSONObject("value").getJSONArray("category").getJSONObject(1);
		// page 0 is the headlines, page i + 1 the category i
		JSONArray items = get("http://api.welnetro.com/mobile/baikeSurveys.do?page=1&count=10&time=0&version=2.0"
				+ "&categoryType=" + category.getString("englishName")).getJSONArray("value");
		ViewPager vp = (ViewPager) index.findViewById(R.id.viewpager_index);
		vp.setCurrentItem(2);
		waitUntil(() -> shows(index, items.getJSONObject(0).getString("surveyTitle")));
	}

	/**
	 * Only ACTION_DOWN is sent; the 500 ms idle gives the resulting tab change or dialog time to
	 * appear.
	 */
	private static void back(MainActivityGroup main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(500);
	}

	/** Whether a list on the pager's current page shows a row with this text. */
	static boolean shows(IndexViewPagerActivity index, String text) {
		ViewPager vp = (ViewPager) index.findViewById(R.id.viewpager_index);
		for (int i = 0; i < vp.getChildCount(); i++) {
			View page = vp.getChildAt(i);
			if (page.getLeft() - vp.getScrollX() == 0 && contains(page, text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search over the view tree that needs an exact match of a TextView's whole text.
	 */
	private static boolean contains(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (contains(((android.view.ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Parses the body returned by AppTest.fetch as one JSON object; a body that is not a JSON
	 * object makes the constructor throw.
	 */
	static JSONObject get(String url) throws Exception {
		return new JSONObject(AppTest.fetch(url));
	}
}
