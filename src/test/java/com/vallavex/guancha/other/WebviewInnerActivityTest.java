/*
 * Checks, under Robolectric, the in-app browser that a link tapped in an observation's page opens.
 * The loading view shows first, then the page, and later links load in the same WebView rather
 * than starting another screen. It also checks two behaviours of that screen. After scrolling, a
 * touch release shows a go-to-top button that scrolls back to 0 and hides. A connection error
 * swaps the page for a tip whose button reloads the URL that failed.
 */
package com.vallavex.guancha.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.guancha.GuanchaInfoActivity;
import com.vallavex.guancha.guancha.GuanchaInfoActivityTest;
import com.welnetro.guancha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewInnerActivityTest {

	@Test
	public void showsALinkedPageScrollsToTopAndRetriesAfterAnError() throws Exception {
		GuanchaInfoActivity g = GuanchaInfoActivityTest.open(1012);
		WebView gwv = (WebView) g.findViewById(R.id.webview_guancha_view);
		// Handing the URL to the first page's client, as a tapped link would, is what makes the
		// observation screen start WebviewInnerActivity.
		shadowOf(gwv).getWebViewClient().shouldOverrideUrlLoading(gwv, "http://www.service.example/");
		WebviewInnerActivity w = AppTest.follow(WebviewInnerActivity.class);
		WebView wv = (WebView) w.findViewById(R.id.webview_guancha_view);
		assertTrue(w.findViewById(R.id.layout_loading_progress).isShown());
		String html = AppTest.loadPage(wv);
		assertTrue(wv.isShown() && html.contains("第一张黑洞照片是怎样拍出来的"));
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// links on the page stay in it
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://guancha.vallavex.com/m/articles/1011.html"));
		assertEquals("http://guancha.vallavex.com/m/articles/1011.html", shadowOf(wv).getLastLoadedUrl());
		assertNull(AppTest.nextStarted());

		View top = w.findViewById(R.id.imagebutton_go_top);
		wv.scrollTo(0, 800);
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent after scrolling to y 800, and the button is expected to show
		// from that alone within 100 ms.
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		AppTest.idle(100);
		assertTrue(top.isShown());
		top.performClick();
		AppTest.idle(100);
		assertEquals(0, wv.getScrollY());
		assertFalse(top.isShown());

		// the engine cannot reach the server
		String url = "http://www.service.example/";
		// The error names the site's root URL, so the retry below must reload exactly that URL,
		// not the article that was loaded last.
		client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
		View tip = w.findViewById(R.id.layout_info_tip);
		assertTrue(tip.isShown() && !wv.isShown());
		tip.findViewById(R.id.button_info_tip).performClick();
		assertTrue(w.findViewById(R.id.layout_loading_progress).isShown());
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		AppTest.loadPage(wv);
		assertTrue(wv.isShown() && !tip.isShown());
	}
}
