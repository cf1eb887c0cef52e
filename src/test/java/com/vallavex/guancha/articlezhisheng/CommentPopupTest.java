/*
 * Tests the popup that a tap on a comment row opens, with its support, oppose and share buttons.
 * tap sends a synthetic touch and returns the newest PopupWindow. onServer rereads the comment's
 * counts from the comments service, so each vote is checked on the server as well as in the row
 * label. shows polls for the score dialog and its text. The share test checks the extras of the
 * ShareActivity intent, a share sent with a stored token, and the music request built for the
 * weixin button.
 */
package com.vallavex.guancha.articlezhisheng;

import static com.vallavex.guancha.AppTest.fetch;
import static com.vallavex.guancha.AppTest.nextStarted;
import static com.vallavex.guancha.AppTest.waitUntil;
import static com.vallavex.guancha.articlezhisheng.ZhiShengListTest.list;
import static com.vallavex.guancha.articlezhisheng.ZhiShengListTest.listOf;
import static com.vallavex.guancha.articlezhisheng.ZhiShengListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.oauth.ShareActivity;
import com.vallavex.guancha.sqlite.DBManager;
import com.vallavex.guancha.view.HDShowFenBeiDialog;
import com.welnetro.guancha.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentPopupTest {

	/** Taps the comment row at position pos and returns the popup it opens. */
	static PopupWindow tap(ArticleZhiShengListActivity a, int pos) {
		// ListView children exist only for visible rows, so the child index is the position minus
		// the first visible position; a row that is off screen is not reachable.
		View row = list(a).getChildAt(pos - list(a).getFirstVisiblePosition()).findViewById(R.id.ll_content);
		int[] l = new int[2], r = new int[2];
		list(a).getLocationInWindow(l);
		row.getLocationInWindow(r);
		// The touch point is the row's window position minus the list's, plus a 20 px inset. For
		// example, a list at y=100 and a row at y=340 give y=260 in list coordinates.
		float x = r[0] - l[0] + 20, y = r[1] - l[1] + 20;
		long t = SystemClock.uptimeMillis();
		list(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// An UP 50 ms after a DOWN at the same point is read as a tap rather than a long press or
		// a drag.
		list(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		return pw;
	}

	static JSONObject onServer(String appID, String uuid) throws Exception {
		JSONArray items = new JSONObject(fetch("http://api.comments.example/comment/show.do?size=1000&appID=" + appID))
				.getJSONObject("value").getJSONObject("comments").getJSONArray("items");
		// The loop has no bound of its own: when no item has the uuid, getJSONObject throws
		// JSONException once i passes the end of the array.
		for (int i = 0;; i++) {
			if (items.getJSONObject(i).getString("uuid").equals(uuid)) {
				return items.getJSONObject(i);
			}
		}
	}

	static void shows(final String text) throws Exception {
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof HDShowFenBeiDialog && d.isShowing()
					&& text.equals(((TextView) d.findViewById(R.id.tv_show_fenbei_layout)).getText().toString());
		});
	}

	@Test
	public void votesAreCountedOnceByTheServerAndShown() throws Exception {
		ArticleZhiShengListActivity a = listOf(1011);
		ArticleZhiShengObject c = row(a, 0);
		JSONObject before = onServer(c.appID, c.uuid);
		PopupWindow pw = tap(a, 0);
		// A vote closes the popup at once; the server count and the row label both go up by
		// exactly one.
		pw.getContentView().findViewById(R.id.ib_ding).performClick();
		assertFalse(pw.isShowing());
		shows("声援+1");
		assertEquals(before.getInt("upComment") + 1, onServer(c.appID, c.uuid).getInt("upComment"));
		assertEquals(String.valueOf(before.getInt("upComment") + 1),
				((TextView) list(a).getChildAt(0).findViewById(R.id.txt_comment_shengyuan_num)).getText());
		// The score dialog must be gone first, so the later shows check can only match a newly
		// shown dialog.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		// A second support from the same user is refused with a toast, while an oppose vote on the
		// same comment is still counted and leaves the support count unchanged.
		tap(a, 0).getContentView().findViewById(R.id.ib_ding).performClick();
		waitUntil(() -> "您已经执行过该操作".equals(ShadowToast.getTextOfLatestToast()));
		tap(a, 0).getContentView().findViewById(R.id.ib_cai).performClick();
		shows("声讨+1");
		assertEquals(before.getInt("downComment") + 1, onServer(c.appID, c.uuid).getInt("downComment"));
		assertEquals(before.getInt("upComment") + 1, onServer(c.appID, c.uuid).getInt("upComment"));
	}

	@Test
	public void aVoiceCommentIsSharedFromThePopup() throws Exception {
		ArticleZhiShengListActivity a = listOf(1011);
		int pos = 0;
		// Skips text rows to reach the first comment that has a sound url, since only those carry
		// a music url when shared.
		while (row(a, pos).url_amr == null) {
			pos++;
		}
		ArticleZhiShengObject c = row(a, pos);
		tap(a, pos).getContentView().findViewById(R.id.ib_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_share_sina).performClick();
		Intent i = nextStarted();
		assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
		// The sina share button sends platform 0, the same platform id under which the token is
		// stored below.
		assertEquals(0, i.getIntExtra("platform", -1));
		assertEquals("comment", i.getStringExtra("from"));
		assertEquals(c.userNick + "对长城词条吆了一声，赶紧看看在说什么吧", i.getStringExtra("text"));
		assertEquals("\nhttp://www.vallavex.com/wiki/%E9%95%BF%E5%9F%8E", i.getStringExtra("url"));
		assertEquals(c.uuid, i.getStringExtra("uuid"));
		assertEquals(c.appID, i.getStringExtra("appID"));
		assertEquals("01032301", i.getStringExtra("productcode"));
		// shared with a stored Sina token: the comment gets its vote, shown once the share screen has gone
		AppTest.newDBManager();
		// Storing a third-party token for platform 0 lets ShareActivity send without a login step;
		// the committed share is credited to the comment as three supports.
		DBManager.getInstance(a).insertThirdParty(0, "", "2000001", System.currentTimeMillis(), "tk2000001.0", 86400, 1);
		int up = onServer(c.appID, c.uuid).getInt("upComment");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		share.findViewById(R.id.b_share_commit).performClick();
		waitUntil(() -> "声援+3".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(share.isFinishing());
		assertEquals(up + 3, onServer(c.appID, c.uuid).getInt("upComment"));

		tap(a, pos).getContentView().findViewById(R.id.ib_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_share_weixin).performClick();
		SendMessageToWX.Req req = WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("对“长城”的吱声", req.message.title);
		WXMusicObject music = (WXMusicObject) req.message.mediaObject;
		assertEquals("http://www.vallavex.com/gwiki/%E9%95%BF%E5%9F%8E&bkfrom=outapp_weixin", music.musicUrl);
		// The shared music url is the row's sound url with .mp3 in place of .amr, and the service
		// still serves AMR data at that address.
		assertEquals(c.url_amr.replace(".amr", ".mp3"), music.musicDataUrl);
		assertTrue(fetch(music.musicDataUrl).startsWith("#!AMR"));
	}
}
