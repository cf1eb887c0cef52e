/*
 * Robolectric tests for the wiki article screen. Each test opens the screen either through an
 * observation's wiki link (openFromObservation) or directly with a doc_title extra, then drives
 * its buttons, JavaScript plugin and web view client. show waits until the screen asks its web
 * view for a given URL, records that URL in the shadow history so back and forward have entries,
 * and stores the loaded page in the static html field. Later assertions and find read that field,
 * so each navigation must go through show before html is read again. find returns the first
 * capture group of a regex and fails the test when nothing matches.
 */
package com.vallavex.guancha.doc;

import static com.vallavex.guancha.AppTest.follow;
import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.loadPage;
import static com.vallavex.guancha.AppTest.nextStarted;
import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.guancha.GuanchaInfoActivity;
import com.vallavex.guancha.oauth.ShareActivity;
import com.vallavex.guancha.utils.CommonTool;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocViewTest {

	/**
	 * Percent-encoded article title that every expected article and share URL below is built from.
	 */
	static final String HEIDONG = "%E9%BB%91%E6%B4%9E";
	static final String PAGE = "https://www.vallavex.com/gwiki/" + HEIDONG + "&from=app";
	/** The page the browser engine loaded last. */
	static String html;

	/** The app's way to an article: an observation (opened from a home row) and its wiki link. */
	public static DocViewActivity openFromObservation() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GuanchaInfoActivity.class).putExtra("guancha_id", 1012);
		GuanchaInfoActivity g = Robolectric.buildActivity(GuanchaInfoActivity.class, i).setup().get();
		WebView gw = (WebView) g.findViewById(R.id.webview_guancha_view);
		// The wiki link is taken from the observation's own page and handed to its web view
		// client, which must claim it by returning true and start the article screen.
		assertTrue(shadowOf(gw).getWebViewClient().shouldOverrideUrlLoading(gw, find(loadPage(gw), "href=\"([^\"]*/wiki/[^\"]*)\"")));
		DocViewActivity d = follow(DocViewActivity.class);
		// The article screen loads the https gwiki form with from=app, not the wiki link it was
		// opened from, so show waits for exactly PAGE.
		show(d, PAGE);
		return d;
	}

	/** Waits until the app loads url into the article view, then loads it as the browser would, history included. */
	static void show(DocViewActivity d, final String url) throws Exception {
		final WebView wv = web(d);
		// The screen loads its URL asynchronously, so this polls until the requested URL is the
		// last one the web view loaded.
		waitUntil(() -> url.equals(shadowOf(wv).getLastLoadedUrl()));
		// Records the page in the web view's back and forward history as a real load would, so
		// getUrl and the prev and next buttons can see it.
		shadowOf(wv).pushEntryToHistory(url);
		// Overwrites the shared html field; every assertion on html after this refers to this
		// page.
		html = loadPage(wv);
	}

	static WebView web(Activity d) {
		return (WebView) d.findViewById(R.id.webview_doc_view);
	}

	static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// The regex doubles as the failure message, so a missing link or image names the pattern
		// that failed.
		assertTrue(regex, m.find());
		return m.group(1);
	}

	@Test
	public void articleIsCheckedThenShownWithItsCommentCount() throws Exception {
		DocViewActivity d = openFromObservation();
		// Reads the existence check for the same title, so the comment-count button is compared
		// with the count the server currently returns.
		JSONObject doc = new JSONObject(AppTest.fetch("http://api.welnetro.com/checkExistDoc.do?action=checkExistDoc&doc_title=" + HEIDONG))
				.getJSONObject("value");
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_doc_view).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.layout_loading_progress).getVisibility());
		assertTrue(html.contains("<h1>黑洞</h1>"));
		assertEquals(String.valueOf(doc.getInt("doc_comment_count")), ((Button) d.findViewById(R.id.button_right)).getText());
		// Pictures must load from the network while local file access stays off.
		assertFalse(web(d).getSettings().getBlockNetworkImage());
		assertFalse(web(d).getSettings().getAllowFileAccess());
	}

	@Test
	public void unknownTitleShowsTheTipAndRetriesAndOfflineTheCachedPageIsShown() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DocViewActivity.class).putExtra("doc_title", "没有这个词条");
		DocViewActivity d = Robolectric.buildActivity(DocViewActivity.class, i).setup().get();
		final View tip = d.findViewById(R.id.layout_info_tip);
		waitUntil(() -> tip.getVisibility() == View.VISIBLE);
		// An unknown title never reaches the web view: no URL has been loaded at all.
		assertNull(shadowOf(web(d)).getLastLoadedUrl());
		tip.performClick();
		// Tapping the tip starts a new check, shown by the spinner; that check fails again and
		// brings the tip back.
		assertEquals("loads again", View.VISIBLE, d.findViewById(R.id.layout_loading_progress).getVisibility());
		waitUntil(() -> tip.getVisibility() == View.VISIBLE);

		Context app = RuntimeEnvironment.getApplication();
		// With no active network, a freshly built screen must switch its web view to cache-only
		// loading and still show the article.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		d = Robolectric.buildActivity(DocViewActivity.class, new Intent(app, DocViewActivity.class).putExtra("doc_title", "黑洞")).setup().get();
		assertEquals(WebSettings.LOAD_CACHE_ONLY, web(d).getSettings().getCacheMode());
		show(d, PAGE);
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_doc_view).getVisibility());
	}

	@Test
	public void innerLinksBackForwardAndScrollToTop() throws Exception {
		DocViewActivity d = openFromObservation();
		WebView wv = web(d);
		View prev = d.findViewById(R.id.imagebutton_prev), next = d.findViewById(R.id.imagebutton_next);
		assertFalse(prev.isClickable());
		// Inner article links use the gwiki path; the client must intercept them, and the screen
		// loads their https form, which is what show waits for.
		String link = find(html, "href=\"([^\"]*/gwiki/[^\"]*)\"");
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
		link = link.replace("http:", "https:");
		show(d, link);
		assertTrue(html.contains("<h1>蒸汽机</h1>"));
		// After one inner jump, prev is possible and next is not.
		assertTrue(prev.isClickable());
		assertFalse(next.isClickable());

		prev.performClick();
		assertEquals(PAGE, wv.getUrl());
		// Reaching the first entry also raises this toast and disables prev while enabling next.
		assertEquals("已经到第一个词条了:(", ShadowToast.getTextOfLatestToast());
		assertFalse(prev.isClickable());
		assertTrue(next.isClickable());
		next.performClick();
		assertEquals(link, wv.getUrl());
		assertFalse(next.isClickable());

		wv.scrollTo(0, 300);
		long t = SystemClock.uptimeMillis();
		// The lift after the scroll is the touch the screen reacts to when it decides whether to
		// show the go-top button.
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(100);
		View top = d.findViewById(R.id.imagebutton_go_top);
		assertEquals(View.VISIBLE, top.getVisibility());
		top.performClick();
		idle(100);
		assertEquals(0, wv.getScrollY());
		// Going to the top hides the button again.
		assertEquals(View.GONE, top.getVisibility());

		// a link to an entry the server does not hold leaves the article shown
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.vallavex.com/gwiki/%E6%B2%A1%E6%9C%89&from=app"));
		// The toast appears only after the failed check returns, so it is waited for rather than
		// asserted at once.
		waitUntil(() -> "OMG，词条打不开了:(".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_doc_view).getVisibility());
		// The failed link added no history entry, so the first back press returns to PAGE and the
		// second finds no earlier page and finishes the screen.
		back(d);
		assertEquals(PAGE, wv.getUrl());
		assertFalse(d.isFinishing());
		back(d);
		assertTrue(d.isFinishing());
	}

	private static void back(Activity a) {
		// Both halves of the key press are sent, as the hardware would send them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void textSizeIsStoredAndAppliedAndTheHelpShowsOnce() throws Exception {
		DocViewActivity d = openFromObservation();
		View help = d.findViewById(R.id.iv_help);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		// The second open below checks that dismissing the help is remembered.
		assertEquals(View.GONE, help.getVisibility());
		d.findViewById(R.id.imagebutton_setting).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_doc_text_toolbar).getVisibility());
		d.findViewById(R.id.radiobutton_doc_text_size_large).performClick();
		// Large is stored as "1" and small as "-1" under CONFIG/DOC_TEXT_SIZE, and they map to
		// LARGER and SMALLER.
		assertEquals("1", CommonTool.getGlobal("CONFIG", "DOC_TEXT_SIZE", d));
		assertEquals(WebSettings.TextSize.LARGER, web(d).getSettings().getTextSize());

		// Reopening checks that the stored size is read back and applied and that the help stays
		// hidden.
		d = openFromObservation();
		assertEquals(View.GONE, d.findViewById(R.id.iv_help).getVisibility());
		assertEquals(WebSettings.TextSize.LARGER, web(d).getSettings().getTextSize());
		d.findViewById(R.id.imagebutton_setting).performClick();
		d.findViewById(R.id.radiobutton_doc_text_size_small).performClick();
		assertEquals(WebSettings.TextSize.SMALLER, web(d).getSettings().getTextSize());
		assertEquals("-1", CommonTool.getGlobal("CONFIG", "DOC_TEXT_SIZE", d));
	}

	@Test
	public void pictureOpensFullSize() throws Exception {
		DocViewActivity d = openFromObservation();
		// Only images wired by onclick to docShowAction.showImg qualify; the plugin is then called
		// directly, as page script would call it.
		String src = find(html, "<img src=\"([^\"]*)\" onclick=\"docShowAction.showImg");
		((DocViewActivity.DocShowPlugin) shadowOf(web(d)).getJavascriptInterface("docShowAction")).showImg(src);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = nextStarted();
		assertEquals(DocImageShowActivity.class.getName(), i.getComponent().getClassName());
		// The viewer receives the larger rendition, with "_950" inserted before ".jpg"; for
		// example, a.jpg becomes a_950.jpg.
		assertEquals(src.replace(".jpg", "_950.jpg"), i.getStringExtra("doc_image_url"));
	}

	@Test
	public void articleIsSharedToWeiboRenrenAndWeChat() throws Exception {
		DocViewActivity d = openFromObservation();
		String summary = "黑洞是时空中引力极强、连光都无法逃脱的区域。";
		// Each row pairs a share button with the platform number ShareActivity must receive: 0 for
		// sina, 3 for tencent and 2 for renren.
		int[][] platforms = { { R.id.button_share_sina, 0 }, { R.id.button_share_tencent, 3 }, { R.id.button_share_renren, 2 } };
		for (int[] p : platforms) {
			Dialog dlg = share(d, p[0]);
			// Choosing a platform dismisses the dialog before ShareActivity starts.
			assertFalse(dlg.isShowing());
			Intent i = nextStarted();
			assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(p[1], i.getIntExtra("platform", -1));
			assertEquals(summary, i.getStringExtra("text"));
			// The url extra carries a leading newline and the wiki form of the link, not the gwiki
			// form the screen loaded.
			assertEquals("\nhttp://www.vallavex.com/wiki/" + HEIDONG, i.getStringExtra("url"));
			assertEquals("doc", i.getStringExtra("from"));
			assertEquals("黑洞", i.getStringExtra("title"));
			assertEquals("http://att.vallavex.com/doc/heidong.jpg", i.getStringExtra("pic_path"));
		}
		// The WeChat buttons start no activity; each sends a request through the WeChat API, and
		// getLastReq returns it so the scene, title, summary and link can be checked.
		int[][] scenes = { { R.id.button_share_weixin, SendMessageToWX.Req.WXSceneSession },
				{ R.id.button_share_weixin_pengyouquan, SendMessageToWX.Req.WXSceneTimeline } };
		for (int[] s : scenes) {
			share(d, s[0]);
			SendMessageToWX.Req req = WXAPIFactory.getLastReq();
			assertEquals(s[1], req.scene);
			assertEquals("黑洞", req.message.title);
			assertEquals(summary, req.message.description);
			// The WeChat link uses the gwiki form tagged with bkfrom=outapp_weixin instead of
			// from=app.
			assertEquals("http://www.vallavex.com/gwiki/" + HEIDONG + "&bkfrom=outapp_weixin",
					((WXWebpageObject) req.message.mediaObject).webpageUrl);
		}
		// Confirms that neither WeChat share started an activity.
		assertNull(nextStarted());
	}

	private static Dialog share(DocViewActivity d, int button) {
		// Every share call reopens the dialog, so each platform is chosen from a fresh dialog.
		d.findViewById(R.id.imagebutton_share).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(button).performClick();
		return dlg;
	}
}
