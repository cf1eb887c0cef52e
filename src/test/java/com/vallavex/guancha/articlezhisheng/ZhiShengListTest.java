/*
 * Shared helpers and list tests for ArticleZhiShengListActivity. listOf opens a list from an
 * observation page, and loaded waits for the first rows. row and rows read comments through
 * ListItemModel.item_obj. server builds the expected uuid order from the comments service, hot
 * comments first and then latest. drag and pullUp send finger gestures to the pull-to-refresh
 * list: a drag down refreshes, and a pull past the end loads the next page. The tests compare
 * rows(a) with server(...) after a refresh, after a failed offline pull, and at the last page.
 */
package com.vallavex.guancha.articlezhisheng;

import static com.vallavex.guancha.AppTest.fetch;
import static com.vallavex.guancha.AppTest.follow;
import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.loadPage;
import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.guancha.doc.DocViewTest;
import com.vallavex.guancha.guancha.GuanchaInfoActivity;
import com.vallavex.guancha.model.ListItemModel;
import com.vallavex.guancha.view.PullToRefreshListView;
import com.welnetro.guancha.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZhiShengListTest {

	/** An observation opened from a home row, and its comment button. */
	public static ArticleZhiShengListActivity listOf(int guanchaId) throws Exception {
		// The observation page must finish loading its WebView before its right button opens the
		// comment list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GuanchaInfoActivity.class).putExtra("guancha_id", guanchaId);
		GuanchaInfoActivity g = Robolectric.buildActivity(GuanchaInfoActivity.class, i).setup().get();
		loadPage((WebView) g.findViewById(R.id.webview_guancha_view));
		g.findViewById(R.id.button_right).performClick();
		return loaded(follow(ArticleZhiShengListActivity.class));
	}

	static ArticleZhiShengListActivity loaded(final ArticleZhiShengListActivity a) throws Exception {
		// A count above zero can still be a refresh in progress, so both conditions are checked;
		// the 500 ms idle then lets the rows lay out.
		waitUntil(() -> list(a).getCount() > 0 && !refreshing(a));
		idle(500);
		return a;
	}

	static boolean refreshing(ArticleZhiShengListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_zhishenglist)).isRefreshing();
	}

	public static ListView list(ArticleZhiShengListActivity a) {
		// The ListView inside the pull-to-refresh view lv_zhishenglist, reached by the standard
		// list id.
		return (ListView) a.findViewById(android.R.id.list);
	}

	public static ArticleZhiShengObject row(ArticleZhiShengListActivity a, int pos) {
		// Works only on comment rows: other items, such as section headers, make the cast to
		// ArticleZhiShengObject throw.
		return (ArticleZhiShengObject) ((ListItemModel) list(a).getItemAtPosition(pos)).item_obj;
	}

	/** The uuids of the comment rows shown. */
	public static List<String> rows(ArticleZhiShengListActivity a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list(a).getCount(); i++) {
			Object o = ((ListItemModel) list(a).getItemAtPosition(i)).item_obj;
			if (o instanceof ArticleZhiShengObject) {
				l.add(((ArticleZhiShengObject) o).uuid);
			}
		}
		return l;
	}

	/** The uuids of the server's hot (on page 0) and latest comments of a page. */
	public static List<String> server(long appID, int page) throws Exception {
		String q = "http://api.comments.example/comment/showAll.do?";
		for (String s : new String[] { "hotComment", "allComment" }) {
			// Each section asks for 5 items starting at 5 * page. For page 1 that is startIndex 5
			// for both hotComment and allComment, and the query keeps a trailing &.
			q += s + ".size=5&" + s + ".startIndex=" + 5 * page + "&" + s + ".appID=" + appID + "&";
		}
		JSONObject v = new JSONObject(fetch(q)).getJSONObject("value");
		List<String> l = new ArrayList<String>();
		// Hot comments are shown only above the first page, so later pages add only latest
		// comments, in the same order the list appends them.
		for (String s : page == 0 ? new String[] { "hotComment", "allComment" } : new String[] { "allComment" }) {
			JSONArray items = v.getJSONObject(s).getJSONObject("comments").getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				l.add(items.getJSONObject(i).getString("uuid"));
			}
		}
		return l;
	}

	/** A finger drawn vertically over v. */
	public static void drag(View v, int fromY, int toY) {
		long t0 = SystemClock.uptimeMillis(), t = t0;
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten MOVE events 200 ms apart cover the distance in equal integer steps. From 330 to
			// 30 each step is -30: 300, 270, and so on down to 30.
			v.dispatchTouchEvent(MotionEvent.obtain(t0, t += 200, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
		idle(500);
	}

	/** Scrolls the list to its end and pulls it up. */
	static void pullUp(ArticleZhiShengListActivity a) {
		// Scrolls up by drags until the list cannot scroll further down; the extra drag at the end
		// is what asks for the next page.
		while (list(a).canScrollVertically(1)) {
			drag(a.findViewById(R.id.lv_zhishenglist), 330, 30);
		}
		drag(a.findViewById(R.id.lv_zhishenglist), 330, 30);
	}

	@Test
	public void articleCommentsFromTheServerRefreshedAndPaged() throws Exception {
		DocViewTest.openFromObservation().findViewById(R.id.button_right).performClick();
		final ArticleZhiShengListActivity a = loaded(follow(ArticleZhiShengListActivity.class));
		assertEquals(server(100001, 0), rows(a));

		// The comment is posted straight to the service, so it can appear in the list only after a
		// refresh.
		String posted = new JSONObject(fetch("http://api.comments.example/comment/publishComment.do?appID=100001&usertype=4&content="
				+ URLEncoder.encode("刷新后能看到这条吱声", "UTF-8"))).getJSONObject("value").getJSONObject("comment").getString("uuid");
		View ptr = a.findViewById(R.id.lv_zhishenglist);
		// A downward drag from 50 to 350 pulls the list to refresh.
		drag(ptr, 50, 350);
		waitUntil(() -> rows(a).contains(posted));
		assertEquals(server(100001, 0), rows(a));

		final List<String> next = server(100001, 0);
		next.addAll(server(100001, 1));
		// a pull that fails offline leaves the next page for the pull after it
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept so it can be restored after the offline pull.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Toasts are reset so the wait below sees the toast from this failed pull, not an earlier
		// one.
		ShadowToast.reset();
		pullUp(a);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && !refreshing(a));
		shadowOf(cm).setActiveNetworkInfo(online);
		// The list must reach pages 0 and 1 within three pulls; a failed pull that had moved the
		// page index on would skip page 1 and never match.
		for (int n = 0; !rows(a).equals(next); n++) {
			assertTrue(n < 3);
			pullUp(a);
			waitUntil(() -> !refreshing(a));
		}
	}

	@Test
	public void anErrorAnswerShowsItsToastAndNoRows() throws Exception {
		// An appID the server has no comments for gives an error answer: a toast and an empty
		// list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ArticleZhiShengListActivity.class).putExtra("appID", 999999L)
				.putExtra("doc_name", "无此词条");
		ArticleZhiShengListActivity a = Robolectric.buildActivity(ArticleZhiShengListActivity.class, i).setup().get();
		waitUntil(() -> "加载吱声列表出错".equals(ShadowToast.getTextOfLatestToast()) && !refreshing(a));
		assertEquals(new ArrayList<String>(), rows(a));
	}

	@Test
	public void observationCommentsWithFloatingHeaderHelpOnceAndNoMorePages() throws Exception {
		final ArticleZhiShengListActivity a = listOf(1012);
		assertEquals("黑洞", a.getIntent().getStringExtra("doc_name"));
		assertEquals(server(500012, 0), rows(a));
		View help = a.findViewById(R.id.iv_zhisheng_help);
		assertEquals(View.VISIBLE, help.getVisibility());
		// The help image hides when tapped and stays hidden when the same observation is opened
		// again, as checked on the last line.
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());

		View tab = a.findViewById(R.id.ll_float_tab);
		View ptr = a.findViewById(R.id.lv_zhishenglist);
		while (!"最新吱声".equals(((TextView) a.findViewById(R.id.txt_float_comment_type)).getText())) {
			// The floating tab must switch to the latest section before the last item is visible,
			// so the header changes partway down the list.
			assertTrue(list(a).getLastVisiblePosition() < list(a).getCount() - 1);
			drag(ptr, 330, 230);
		}
		assertEquals(View.VISIBLE, tab.getVisibility());
		assertEquals("黑洞", ((TextView) a.findViewById(R.id.txt_float_comment_doc_title)).getText());
		// Pulls up at most five times until the server has no more pages and the list says so in a
		// toast.
		for (int n = 0; !"没有更多了".equals(ShadowToast.getTextOfLatestToast()); n++) {
			assertTrue(n < 5);
			pullUp(a);
			waitUntil(() -> !refreshing(a));
		}

		assertEquals(View.GONE, listOf(1012).findViewById(R.id.iv_zhisheng_help).getVisibility());
	}
}
