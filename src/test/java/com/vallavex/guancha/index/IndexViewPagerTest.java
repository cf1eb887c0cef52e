/*
 * Robolectric tests for the home tab, reached by building the main activity group and taking its
 * current tab. home waits until the first category page holds more than two items. page, rows,
 * drag, fling, shows and contains give tests a page's list, a row count without footers, synthetic
 * finger moves and text lookups over the view tree. The tests cover switching categories,
 * automatic and manual load-more with pull-to-refresh, recovery after network loss, playing a
 * cached voice comment, the search box and speech input, the retry tip, and the help and daily
 * checks that CommonTool settings remember.
 */
package com.vallavex.guancha.index;

import static com.vallavex.guancha.AppTest.currentTab;
import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.record.PlayButton;
import com.vallavex.guancha.search.SearchActivity;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.utils.FileTool;
import com.vallavex.guancha.view.HDProgressDialog;
import com.vallavex.guancha.view.UpgradeDialog;
import com.iflytek.ui.RecognizerDialog;
import com.vallavex.guancha.view.HDPullToRefreshAndAutoLoadMoreView;
import com.welnetro.guancha.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The home tab, from the main screen; drawn with real graphics, as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexViewPagerTest {

	/**
	 * Base of the request URLs whose responses the tests read to know what the lists should show.
	 */
	static final String API = "http://api.wiki-app.example/mobile/";

	@Test
	public void switchesCategoryByItsTabOrBySwiping() throws Exception {
		IndexViewPagerActivity index = home();
		RadioGroup tabs = (RadioGroup) index.findViewById(R.id.rg_guancha_type);
		ViewPager vp = (ViewPager) index.findViewById(R.id.viewpager_index);
		assertEquals("头条", ((RadioButton) tabs.getChildAt(0)).getText().toString());

		tabs.getChildAt(2).performClick();
		idle(500);
		// A tab click moves the pager to the tab's index.
		assertEquals(2, vp.getCurrentItem());
		// firstTitle reads the expected first row from the category's request, and the wait covers
		// the page loading after the switch.
		waitUntil(() -> shows(index, firstTitle("tech")));

		// A right-to-left drag across 80% of the width moves one page forward, from 2 to 3, and
		// the matching tab must become checked.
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
		// One fling to the end loads exactly page 2, so the count grows by that page's length.
		waitUntil(() -> rows(lv) == rows + page2.length());
		fling(lv, true);
		waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));

		fling(lv, false);
		// A 400 px downward drag from near the top pulls far enough to start a refresh, and the
		// header then shows the refreshing text.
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
		// LOAD_MORE_MODE "0" turns automatic loading off; it is set before home so that the screen
		// reads it when it starts.
		CommonTool.setGlobal("CONFIG", "LOAD_MORE_MODE", "0", RuntimeEnvironment.getApplication());
		IndexViewPagerActivity index = home();
		((RadioGroup) index.findViewById(R.id.rg_guancha_type)).getChildAt(1).performClick();
		ListView lv = page(index, 1).getRefreshableView();
		// Waits for the category's first page after the tab click: more than two items in the
		// list.
		waitUntil(() -> lv.getCount() > 2);
		int rows = rows(lv);
		fling(lv, true);
		idle(3000);
		// Three idle seconds at the end with no new rows show that nothing loads on its own.
		assertEquals(rows, rows(lv));
		Button more = (Button) lv.findViewById(R.id.drop_down_list_footer_button);
		assertEquals("查看更多", more.getText().toString());
		((View) more.getParent()).performClick();
		waitUntil(() -> rows(lv) > rows);
		int all = rows(lv);

		// a refresh with nothing new, then the next page by hand: the end, not the same rows again
		fling(lv, false);
		HDPullToRefreshAndAutoLoadMoreView pull = page(index, 1);
		drag(pull, 160, 20, 160, 420);
		waitUntil(() -> !pull.isRefreshing());
		fling(lv, true);
		((View) more.getParent()).performClick();
		waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		// Refreshing with nothing new must not reset paging: the manual load reports the end and
		// adds no rows.
		assertEquals(all, rows(lv));
	}

	@Test
	public void loadsMoreByItselfAgainAfterAFailedLoadAndARefresh() throws Exception {
		IndexViewPagerActivity index = home();
		HDPullToRefreshAndAutoLoadMoreView pull = page(index, 0);
		ListView lv = pull.getRefreshableView();
		int rows = rows(lv);
		ConnectivityManager c = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = c.getActiveNetworkInfo();
		// Saves and clears the active network so that the next load-more fails; it is restored
		// before the refresh.
		shadowOf(c).setActiveNetworkInfo(null);
		fling(lv, true);
		Button more = (Button) lv.findViewById(R.id.drop_down_list_footer_button);
		// A failed load turns the footer into a tap-to-retry prompt.
		waitUntil(() -> "加载失败,点击重试".equals(more.getText().toString()));

		shadowOf(c).setActiveNetworkInfo(net);
		fling(lv, false);
		drag(pull, 160, 20, 160, 420);
		waitUntil(() -> !pull.isRefreshing());
		fling(lv, true);
		// After the refresh, reaching the end must load by itself again, so the failed state does
		// not stick.
		waitUntil(() -> rows(lv) > rows);
	}

	static int rows(ListView lv) {
		// Footer views count in getCount; for example, 10 rows plus one footer gives 11 - 1 = 10.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	@Test
	public void playsAHeadlinesHotVoiceCommentUntilThePageIsSwiped() throws Exception {
		// External storage must read as mounted before home, because the voice file is cached
		// there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
		IndexViewPagerActivity index = home();
		PlayButton pb = AppTest.find(page(index, 0).getRefreshableView(), PlayButton.class);
		JSONArray hot = new JSONObject(AppTest.fetch(API + "toutiaos.do?page=1&count=10&time=0&version=2.0")).getJSONArray("value")
				.getJSONObject(0).getJSONObject("hotComments").getJSONObject("comments").getJSONArray("items");
		String url = null;
		// Scans the first headline's hot comments and stops at the first SOUND one, taking entry
		// "2" of its urls.
		for (int i = 0; url == null; i++) {
			if ("SOUND".equals(hot.getJSONObject(i).getString("commentType"))) {
				url = new JSONObject(hot.getJSONObject(i).getString("content")).getJSONObject("urls").getString("2");
			}
		}
		// The cached file is named by the MD5 of the audio URL with .amr in the cache directory
		// for these arguments; a non-empty file means the download has been written.
		File audio = new File(FileTool.getCacheDirPath(1, 2, index), Utils.getMD5Str(url) + ".amr");
		waitUntil(() -> audio.length() > 0);
		// Compares the length of the cached file, read as UTF-8 text, with the length of the
		// fetched body.
		assertEquals(AppTest.fetch(url).length(), new String(Files.readAllBytes(audio.toPath()), "UTF-8").length());
		// the device's media engine knows the file
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		pb.performClick();
		idle(100);
		assertTrue(pb.getPlayState() && pb.getMediaPlayer().isPlaying());

		ViewPager vp = (ViewPager) index.findViewById(R.id.viewpager_index);
		drag(vp, vp.getWidth() * 0.9f, 200, vp.getWidth() * 0.1f, 200);
		assertFalse(pb.getPlayState());
		// Swiping to another page must stop playback and release the player, leaving no player
		// behind.
		assertEquals(null, pb.getMediaPlayer());
	}

	@Test
	public void searchBoxOpensSearchAndItsMicrophoneSearchesTheWordsSaid() throws Exception {
		IndexViewPagerActivity index = home();
		index.findViewById(R.id.imagebutton_search_open).performClick();
		View box = index.findViewById(R.id.edittxt_search_word);
		assertTrue(box.isShown());
		box.performClick();
		// Tapping the search box opens the search screen rather than typing in place.
		assertEquals(SearchActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());

		index.findViewById(R.id.imagebutton_micphone).performClick();
		Dialog speech = ShadowDialog.getLatestDialog();
		assertTrue(speech instanceof RecognizerDialog && speech.isShowing());
		View said = speech.getWindow().getDecorView();
		// The recognised words end with a full stop, which is stripped before the search starts.
		AppTest.find(said, EditText.class).setText("黑洞。");
		AppTest.find(said, Button.class).performClick();
		Intent i = AppTest.nextStarted();
		assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("黑洞", i.getStringExtra("search_word"));

		index.findViewById(R.id.imagebutton_search_close).performClick();
		assertFalse(box.isShown());
		assertTrue(index.findViewById(R.id.imagebutton_search_open).isShown());
	}

	@Test
	public void aLoadErrorShowsTheRetryTipAndRetryLoads() throws Exception {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo net = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Saves the active network, then clears it before the main screen is built so that the
		// first home load fails.
		cm.setActiveNetworkInfo(null);
		MainActivityGroup main = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		IndexViewPagerActivity index = (IndexViewPagerActivity) currentTab(main);
		View tip = index.findViewById(R.id.layout_info_tip);
		waitUntil(() -> tip.isShown());
		assertFalse(index.findViewById(R.id.viewpager_index).isShown());

		cm.setActiveNetworkInfo(net);
		tip.findViewById(R.id.button_info_tip).performClick();
		// mListViews is checked as non-empty first, because page(index, 0) indexes into it.
		waitUntil(() -> !index.mListViews.isEmpty() && page(index, 0).getRefreshableView().getCount() > 2);
		assertFalse(tip.isShown());
		assertTrue(index.findViewById(R.id.viewpager_index).isShown());
	}

	@Test
	public void helpShowsOnceAndTheDailyChecksAskAboutNewCategoriesAndANewVersion() throws Exception {
		IndexViewPagerActivity index = home();
		View help = index.findViewById(R.id.iv_help_main);
		assertTrue(help.isShown());
		help.performClick();
		assertFalse(help.isShown());

		// the app starts again from its index cache, with categories of an older version
		Context app = RuntimeEnvironment.getApplication();
		// Marks the local category version as older, so the restart finds newer categories to ask
		// about.
		CommonTool.setGlobal("CONFIG", "LocalCatVer", "0", app);
		index = (IndexViewPagerActivity) currentTab(Robolectric.buildActivity(MainActivityGroup.class).setup().get());
		assertFalse(index.findViewById(R.id.iv_help_main).isShown());
		// Two dialogs are expected, the upgrade dialog and the category question, in either order.
		waitUntil(() -> asked().size() == 2);
		assertTrue(asked().stream().anyMatch(d -> d instanceof UpgradeDialog));
		// The day of the version check is stored as whole days since the epoch; for example,
		// 1,700,000,000,000 ms / 86,400,000 = 19675.
		assertEquals(String.valueOf(System.currentTimeMillis() / 86400000L), CommonTool.getGlobal("version", "time", app));
		AlertDialog cat = (AlertDialog) asked().stream().filter(d -> !(d instanceof UpgradeDialog)).findFirst().get();
		cat.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		// Declining the category update must store a cancelUpdateCat value.
		assertTrue(CommonTool.getGlobal("CONFIG", "cancelUpdateCat", app) != null);

		// later the same day: the headlines refresh by themselves, with no checks
		IndexViewPagerActivity again = (IndexViewPagerActivity) currentTab(Robolectric.buildActivity(MainActivityGroup.class).setup().get());
		// The headlines refresh on their own, seen as a refresh that starts and then ends.
		waitUntil(() -> !again.mListViews.isEmpty() && page(again, 0).isRefreshing());
		waitUntil(() -> !page(again, 0).isRefreshing());
		// No new dialog is asked the same day, so the only one still showing is the earlier
		// upgrade dialog.
		assertEquals(1, asked().size());
	}

	/** The dialogs showing that ask the user something (not the loading one). */
	static List<Dialog> asked() {
		// getShownDialogs also lists dismissed dialogs, so only those still showing count, and the
		// progress dialog is excluded.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && !(d instanceof HDProgressDialog)).collect(Collectors.toList());
	}

	public static IndexViewPagerActivity home() throws Exception {
		MainActivityGroup main = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		IndexViewPagerActivity index = (IndexViewPagerActivity) currentTab(main);
		waitUntil(() -> !index.mListViews.isEmpty() && page(index, 0).getRefreshableView().getCount() > 2);
		// Extra idle time lets the pager and its rows settle after the first page arrives.
		idle(500);
		return index;
	}

	public static HDPullToRefreshAndAutoLoadMoreView page(IndexViewPagerActivity index, int i) {
		// Each category page in mListViews holds the pull-to-refresh list under the same id.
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
			// Ten evenly spaced moves 10 ms apart; for example, a drag from y 20 to 420 advances
			// 40 px per move.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		// The lift comes 110 ms after the down, 10 ms after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Flings the list until its last row shows (or it is back at its top). */
	static void fling(ListView lv, boolean toEnd) {
		// At most 20 drags; toEnd stops once the last item is visible, otherwise once the list can
		// no longer scroll up.
		for (int i = 0; i < 20 && (toEnd ? lv.getLastVisiblePosition() < lv.getCount() - 1 : lv.canScrollVertically(-1)); i++) {
			// Each drag runs from 20 px inside one edge to 20 px inside the other.
			drag(lv, 160, toEnd ? lv.getHeight() - 20 : 20, 160, toEnd ? 20 : lv.getHeight() - 20);
			// Gives the fling time to settle and any load it triggers time to start.
			idle(2000);
		}
	}

	/** Whether the pager's current page (where it scrolls to) shows a row with this text. */
	static boolean shows(IndexViewPagerActivity index, String text) {
		ViewPager vp = (ViewPager) index.findViewById(R.id.viewpager_index);
		// Looks only at the current item's page, so the same text in another category does not
		// count.
		return contains(index.mListViews.get(vp.getCurrentItem()), text);
	}

	static boolean contains(View v, String text) {
		// Only shown TextViews match, so text in views that are not shown is ignored.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// Searches depth-first through children and returns at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (contains(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
