/*
 * Checks the help pager and its dot indicator, the about screen, the feedback item and the in-app
 * web browser. swipe imitates a finger drag with fake-drag calls, then lets the clock run while
 * the pager settles. currentDot draws the DotView into a bitmap and compares pixels with the
 * current-dot drawable to tell which dot is lit. The browser part calls the WebViewClient
 * directly, then checks the progress bar, back and forward through history, reload counts and the
 * error panel.
 */
package com.vallavex.guancha.oauth;

import static com.vallavex.guancha.AppTest.follow;
import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.loadPage;
import static com.vallavex.guancha.AppTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.activity.AccountActivity;
import com.vallavex.guancha.view.DotView;
import com.welnetro.guancha.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes views really draw, which currentDot needs to read pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

	@Test
	public void helpPagesSwipeWithTheirDots() throws Exception {
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		account.findViewById(R.id.ll_account_guide).performClick();
		HelpActivity help = follow(HelpActivity.class);
		ViewPager vp = (ViewPager) help.findViewById(R.id.vp_help);
		DotView dots = (DotView) help.findViewById(R.id.dv_help);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(0, currentDot(dots));
		// Two swipes toward the next page move from page 0 to page 2, the last of the three.
		swipe(vp, -1);
		swipe(vp, -1);
		assertEquals(2, vp.getCurrentItem());
		assertEquals(2, currentDot(dots));
		// opened from the account tab, the last page has no button into the app
		assertEquals(null, AppTest.find(vp, android.widget.Button.class));
		swipe(vp, 1);
		assertEquals(1, currentDot(dots));
	}

	@Test
	public void aboutTheDesktopSiteAndFeedback() throws Exception {
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		account.findViewById(R.id.ll_account_about).performClick();
		AboutActivity about = follow(AboutActivity.class);
		assertEquals("百科观察 V1.0", ((TextView) about.findViewById(R.id.txt_about_app_name)).getText().toString());

		account.findViewById(R.id.ll_account_response).performClick();
		// The feedback item only shows a toast here.
		assertEquals("Feedback opened", ShadowToast.getTextOfLatestToast());

		account.findViewById(R.id.ll_account_web).performClick();
		GOWebPlatformActivity web = follow(GOWebPlatformActivity.class);
		WebView wv = (WebView) web.findViewById(R.id.goshopping_webview);
		View progress = web.findViewById(R.id.goshopping_pb);
		// the browser keeps each page it loads in its history
		shadowOf(wv).pushEntryToHistory(shadowOf(wv).getLastLoadedUrl());
		String page = loadPage(wv);
		idle(100);
		assertEquals(View.GONE, progress.getVisibility());
		Matcher link = Pattern.compile("href=\"(http://guancha[^\"]+)\"").matcher(page);
		assertTrue(link.find());
		// The app's client decides how a link is loaded. The assertion shows the link is loaded in
		// the same view.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.group(1));
		assertEquals(link.group(1), shadowOf(wv).getLastLoadedUrl());
		// Adds the link to history so back and forward have two entries to move between.
		shadowOf(wv).pushEntryToHistory(link.group(1));
		web.findViewById(R.id.goshopping_back_btn).performClick();
		assertEquals("http://www.service.example", wv.getUrl());
		web.findViewById(R.id.goshopping_foward_btn).performClick();
		assertEquals(link.group(1), wv.getUrl());
		web.findViewById(R.id.goshopping_refesh_btn).performClick();
		idle(100);
		// The refresh button reloads once and shows the progress bar again. The pause button then
		// hides it.
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		assertEquals(View.VISIBLE, progress.getVisibility());
		web.findViewById(R.id.goshopping_pause_btn).performClick();
		idle(100);
		assertEquals(View.GONE, progress.getVisibility());
		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, and the error panel must appear for
		// it.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", link.group(1));
		idle(100);
		View error = web.findViewById(R.id.ll_receivederror);
		assertEquals(View.VISIBLE, error.getVisibility());
		// The panel's own refresh hides it and reloads again, making two reloads in all.
		web.findViewById(R.id.ib_web_refresh).performClick();
		idle(100);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(2, shadowOf(wv).getReloadInvocations());
	}

	/** A finger's swipe across the pager (-1 to the next page). */
	static void swipe(ViewPager vp, int direction) {
		// Ten steps of width/15 drag two thirds of the width, e.g. 32 px a step and 320 px in all
		// for a 480 px pager.
		vp.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			vp.fakeDragBy(direction * vp.getWidth() / 15f);
			idle(10);
		}
		vp.endFakeDrag();
		// the frames drawn while the page settles
		for (int i = 0; i < 60; i++) {
			idle(16);
			vp.computeScroll();
		}
	}

	/** Which dot the view draws with the current dot's picture. */
	static int currentDot(DotView dv) {
		// Draws the view into a bitmap of its own size, so its pixels can be read.
		Bitmap b = Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888);
		dv.draw(new Canvas(b));
		// The colour at (5, 5) of the current-dot picture is the one to look for.
		int current = BitmapFactory.decodeResource(dv.getResources(), R.drawable.dot_current).getPixel(5, 5);
		// Samples the three dot slots 20 px apart, starting (width - 50) / 2 from the left, 5 px
		// into each. For a 480 px view that means x = 220, 240 and 260. Returns -1 if no slot
		// matches.
		int first = (dv.getWidth() - 50) / 2;
		for (int i = 0; i < 3; i++) {
			if (b.getPixel(first + 20 * i + 5, 5) == current) {
				return i;
			}
		}
		return -1;
	}
}
