/*
 * Robolectric tests for the observation screen. The first test follows a home-list row into the
 * screen and compares its URL and comment count with the list's first item. It then routes links
 * through the web view client: wiki links go to the article screen, other links to the inner
 * browser, and image links nowhere. It also checks the bridge's picture viewer, the comment list
 * and the share dialog. The second test forces a load error, retries from the tip and uses the
 * go-top button. open is shared with other tests, and follows asserts the class of the next
 * started activity and returns its intent.
 */
package com.vallavex.guancha.guancha;

import static com.vallavex.guancha.AppTest.nextStarted;
import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.articlezhisheng.ArticleZhiShengListActivity;
import com.vallavex.guancha.doc.DocImageShowActivity;
import com.vallavex.guancha.doc.DocViewActivity;
import com.vallavex.guancha.index.IndexViewPagerActivity;
import com.vallavex.guancha.index.IndexViewPagerTest;
import com.vallavex.guancha.other.WebviewInnerActivity;
import com.vallavex.guancha.view.HDInnerListView;
import com.vallavex.guancha.view.ShareChooseDialog;
import com.welnetro.guancha.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuanchaInfoActivityTest {

	@Test
	public void opensFromAHeadlineAndLeadsToItsLinksPictureCommentsAndShare() throws Exception {
		IndexViewPagerActivity index = IndexViewPagerTest.home();
		ListView rows = IndexViewPagerTest.page(index, 0).getRefreshableView();
		HDInnerListView first = AppTest.find(rows.getChildAt(0), HDInnerListView.class);
		// A click at position 1 of the first row's inner list is what opens the observation
		// screen.
		first.performItemClick(first.getChildAt(1), 1, 1);
		GuanchaInfoActivity g = AppTest.follow(GuanchaInfoActivity.class);
		WebView wv = (WebView) g.findViewById(R.id.webview_guancha_view);
		String html = AppTest.loadPage(wv);
		// Reads the first item of the same headline request to get the expected survey id and
		// comment count.
		JSONObject item = new JSONObject(AppTest.fetch("http://api.wiki-app.example/mobile/toutiaos.do?page=1&count=10&time=0&version=2.0"))
				.getJSONArray("value").getJSONObject(0);
		assertEquals("https://guancha.vallavex.com/m/articles/" + item.getInt("surveyId") + ".html?from=app", shadowOf(wv).getLastLoadedUrl());
		Button comments = (Button) g.findViewById(R.id.button_right);
		assertTrue(comments.isShown());
		assertEquals(item.getString("surveyCommentCount"), comments.getText().toString());
		assertTrue(wv.isShown());
		assertFalse(wv.getSettings().getAllowFileAccess());

		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Group 1 is the link and group 2 its text, which must arrive as the doc_title extra.
		Matcher wiki = Pattern.compile("href=\"([^\"]*/wiki/[^\"]*)\">([^<]*)<").matcher(html);
		assertTrue(wiki.find());
		assertTrue(client.shouldOverrideUrlLoading(wv, wiki.group(1)));
		Intent i = nextStarted();
		assertEquals(DocViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(wiki.group(2), i.getStringExtra("doc_title"));
		// A link that is neither a wiki link nor an image opens in WebviewInnerActivity with the
		// url passed unchanged.
		client.shouldOverrideUrlLoading(wv, "http://www.service.example/");
		assertEquals("http://www.service.example/", follows(WebviewInnerActivity.class).getStringExtra("url"));

		Matcher img = Pattern.compile("<img src=\"([^\"]*)\\.jpg\"").matcher(html);
		assertTrue(img.find());
		client.shouldOverrideUrlLoading(wv, img.group(1) + ".jpg");
		// A plain image link starts nothing; only the bridge call below opens the viewer.
		assertEquals(null, nextStarted());
		AppTest.callBridge(wv, "guanchaShowAction", "showImg", img.group(1) + ".jpg");
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The viewer receives the larger rendition, with "_950" put in place of the bare ".jpg".
		assertEquals(img.group(1) + "_950.jpg", follows(DocImageShowActivity.class).getStringExtra("doc_image_url"));

		comments.performClick();
		i = follows(ArticleZhiShengListActivity.class);
		// Both fields must sit on one line of the page, since . does not match a newline; they
		// become doc_name and appID for the comment list.
		Matcher doc = Pattern.compile("\"doc_id\": (\\d+).*\"surveyDocTitle\": \"([^\"]*)\"").matcher(html);
		assertTrue(doc.find());
		assertEquals(doc.group(2), i.getStringExtra("doc_name"));
		assertEquals(Long.parseLong(doc.group(1)), i.getLongExtra("appID", 0));
		g.findViewById(R.id.imgbtn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareChooseDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void retriesAfterALoadErrorAndScrollsToTop() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GuanchaInfoActivity.class).putExtra("guancha_id", 1011);
		GuanchaInfoActivity g = Robolectric.buildActivity(GuanchaInfoActivity.class, i).setup().get();
		WebView wv = (WebView) g.findViewById(R.id.webview_guancha_view);
		// the engine cannot reach the server
		String url = shadowOf(wv).getLastLoadedUrl();
		// Error then finish, the order in which the engine reports a failed load, so the screen
		// has seen the error when it decides what to show.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		View tip = g.findViewById(R.id.layout_info_tip);
		assertTrue(tip.isShown() && !wv.isShown());
		tip.findViewById(R.id.button_info_tip).performClick();
		assertTrue(g.findViewById(R.id.layout_loading_progress).isShown());
		// Completing the reload must bring the page back, and the retry must have used the same
		// URL.
		AppTest.loadPage(wv);
		assertTrue(wv.isShown() && !tip.isShown());
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());

		View top = g.findViewById(R.id.imagebutton_go_top);
		// A 600 px scroll makes the go-top button appear; clicking it returns to 0 and hides the
		// button.
		scrollTo(wv, 600);
		assertTrue(top.isShown());
		top.performClick();
		AppTest.idle(100);
		assertEquals(0, wv.getScrollY());
		assertFalse(top.isShown());
	}

	/** The screen as the list rows open it, with its page loaded. */
	public static GuanchaInfoActivity open(int id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GuanchaInfoActivity.class).putExtra("guancha_id", id);
		GuanchaInfoActivity g = Robolectric.buildActivity(GuanchaInfoActivity.class, i).setup().get();
		AppTest.loadPage((WebView) g.findViewById(R.id.webview_guancha_view));
		return g;
	}

	/** A finger scrolls the page to y and lifts. */
	static void scrollTo(WebView wv, int y) {
		wv.scrollTo(0, y);
		long t = SystemClock.uptimeMillis();
		// Only the lift is sent, because the scroll offset is already set and the screen reacts to
		// the ACTION_UP.
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// Gives the screen time to update its buttons after the touch.
		AppTest.idle(100);
	}

	static Intent follows(Class<?> c) {
		Intent i = nextStarted();
		// Fails if the activity started next is of another class, or throws if none was started.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}
}
