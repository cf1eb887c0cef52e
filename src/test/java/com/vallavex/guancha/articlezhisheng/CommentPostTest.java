/*
 * Tests posting comments from ArticleZhiShengListActivity. Text goes through the text input, and
 * voice through press-and-hold on the record button. logIn writes the user globals that posting
 * needs, newest reads the first comment the server lists for an appID, and touch sends single
 * motion events. Each posted comment is matched by uuid between the list row at idxNewComment and
 * the server. The last test covers the login redirect, a recording that is too short, cancelling
 * by sliding away, and a touch taken away by the system.
 */
package com.vallavex.guancha.articlezhisheng;

import static com.vallavex.guancha.AppTest.fetch;
import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.nextStarted;
import static com.vallavex.guancha.AppTest.waitUntil;
import static com.vallavex.guancha.articlezhisheng.ZhiShengListTest.listOf;
import static com.vallavex.guancha.articlezhisheng.ZhiShengListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallavex.guancha.oauth.LoginActivity;
import com.vallavex.guancha.record.AmrEngine;
import com.vallavex.guancha.record.AmrRecordThread;
import com.vallavex.guancha.record.AudioRecordButton;
import com.vallavex.guancha.utils.CommonTool;
import com.welnetro.guancha.R;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentPostTest {

	@Before
	public void deviceWithCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// an earlier test's recorder ends its last frame, so no two write one file (names come from the test clock)
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof AmrRecordThread));
	}

	/**
	 * All three User globals are written; a test that has not called this yet gets the login
	 * screen when it presses the record button.
	 */
	static void logIn() {
		Context c = RuntimeEnvironment.getApplication();
		CommonTool.setGlobal("User", "userIden", "rBA0001", c);
		CommonTool.setGlobal("User", "userNick", "观察员小王", c);
		CommonTool.setGlobal("User", "userId", "1001", c);
	}

	/** The newest comment the server lists for appID. */
	static JSONObject newest(long appID) throws Exception {
		return new JSONObject(fetch("http://api.comments.example/comment/show.do?size=1&appID=" + appID))
				.getJSONObject("value").getJSONObject("comments").getJSONArray("items").getJSONObject(0);
	}

	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void aTextCommentIsStoredAndListed() throws Exception {
		logIn();
		final ArticleZhiShengListActivity a = listOf(1010);
		// idxNewComment is the list position where the latest comments start, so a new comment is
		// expected to appear there.
		final int at = a.azo.idxNewComment;
		a.findViewById(R.id.iv_audio_record_button_textinput).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.b_audio_record_button_audioinput).getVisibility());
		// Sending with an empty field only shows a toast and posts nothing.
		a.findViewById(R.id.b_audio_record_button_textinput_send).performClick();
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());

		EditText et = (EditText) a.findViewById(R.id.et_audio_record_button_textinput);
		et.setText("熊猫一天要吃几十斤竹子");
		a.findViewById(R.id.b_audio_record_button_textinput_send).performClick();
		waitUntil(() -> "熊猫一天要吃几十斤竹子".equals(row(a, at).content));
		// In these tests, observation n keeps its comments under appID 500000 + n, so list 1010 is
		// checked against 500010.
		JSONObject c = newest(500010);
		assertEquals(c.getString("uuid"), row(a, at).uuid);
		assertEquals("熊猫一天要吃几十斤竹子", c.getString("content"));
		assertEquals("观察员小王", c.getString("userNick"));
		assertEquals("", et.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Both the new first row of the latest section and the row after it are checked by their
		// tag values.
		assertEquals("heads the latest", 2, row(a, at).tag);
		assertEquals(20, row(a, at + 1).tag);
	}

	@Test
	public void aVoiceCommentIsRecordedUploadedAndListedWithItsSound() throws Exception {
		logIn();
		final ArticleZhiShengListActivity a = listOf(1009);
		final int at = a.azo.idxNewComment;
		final String latest = row(a, at).uuid;
		TextView button = (TextView) a.findViewById(R.id.b_audio_record_button_audioinput);
		touch(button, MotionEvent.ACTION_DOWN, 50, 20);
		assertEquals("松开 结束", button.getText());
		Dialog rec = ShadowDialog.getLatestDialog();
		assertTrue(rec.isShowing());
		assertEquals(View.VISIBLE, rec.findViewById(R.id.arav_record_anim).getVisibility());
		// A 2100 ms hold is recorded and uploaded with length 2.
		idle(2100);
		touch(button, MotionEvent.ACTION_MOVE, 60, 20);
		touch(button, MotionEvent.ACTION_UP, 60, 20);
		assertFalse(rec.isShowing());
		assertEquals("按住 说话", button.getText());
		// The upload is finished when the row at idxNewComment carries a uuid other than the one
		// it had before recording.
		waitUntil(() -> !latest.equals(row(a, at).uuid));
		JSONObject c = newest(500009);
		assertEquals("SOUND", c.getString("commentType"));
		JSONObject sound = new JSONObject(c.getString("content"));
		assertEquals(2, sound.getInt("length"));
		assertEquals(sound.getJSONObject("urls").getString("2"), row(a, at).url_amr);
		assertEquals(c.getString("uuid"), row(a, at).uuid);
		assertTrue(fetch(row(a, at).url_amr).startsWith("#!AMR\n"));
		// the whole recording is sent: the upload waits for the recorder to close its file
		File recorded = new File(((AudioRecordButton) a.findViewById(R.id.arb_article_zhishenglist)).getAudioFilePath());
		// The server's Content-Length must equal the size of the local recording, so a partly
		// written file would fail this check.
		assertEquals(recorded.length(), new URL(row(a, at).url_amr).openConnection().getContentLengthLong());
	}

	@Test
	public void slidingAwayCancelsTooShortIsDroppedAndNotLoggedInOpensLogin() throws Exception {
		ArticleZhiShengListActivity a = listOf(1009);
		View button = a.findViewById(R.id.b_audio_record_button_audioinput);
		// Without a login, pressing the record button starts LoginActivity with from set to
		// "audio" instead of recording.
		touch(button, MotionEvent.ACTION_DOWN, 50, 20);
		Intent i = nextStarted();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("audio", i.getStringExtra("from"));

		logIn();
		String before = newest(500009).getString("uuid");
		touch(button, MotionEvent.ACTION_DOWN, 50, 20);
		// A release right after the press is too short: a toast appears and nothing is sent.
		touch(button, MotionEvent.ACTION_UP, 50, 20);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

		touch(button, MotionEvent.ACTION_DOWN, 50, 20);
		Dialog rec = ShadowDialog.getLatestDialog();
		idle(1100);
		// up over the recording window, right of the middle of the screen
		int[] at = new int[2];
		// Touch coordinates are relative to the button, so the button's window position is
		// subtracted. For example, with a 480 px screen and the button at x=0, x = 240 + 20 = 260.
		button.getLocationInWindow(at);
		int w = a.getWindowManager().getDefaultDisplay().getWidth(), h = a.getWindowManager().getDefaultDisplay().getHeight();
		touch(button, MotionEvent.ACTION_MOVE, w / 2 + 20 - at[0], h / 2 - at[1]);
		idle(100);
		// Over the recording window, the dialog shows its cancel mark, and releasing there cancels
		// and closes it; after 1000 ms the server's newest uuid is still the one from before.
		assertEquals(View.VISIBLE, rec.findViewById(R.id.ll_record_dialog_mac_cha).getVisibility());
		touch(button, MotionEvent.ACTION_UP, w / 2 + 20 - at[0], h / 2 - at[1]);
		assertEquals("已取消当前录音", ShadowToast.getTextOfLatestToast());
		assertFalse(rec.isShowing());
		idle(1000);
		assertEquals(before, newest(500009).getString("uuid"));

		// the system takes the touch away: the recording ends and nothing is sent
		touch(button, MotionEvent.ACTION_DOWN, 50, 20);
		// ACTION_CANCEL after 2100 ms of recording closes the dialog and stops the engine; a
		// minute of test time later the server still has nothing new.
		Dialog taken = ShadowDialog.getLatestDialog();
		idle(2100);
		touch(button, MotionEvent.ACTION_CANCEL, 50, 20);
		assertFalse(taken.isShowing());
		assertFalse(AmrEngine.getSingleEngine().isRecordRunning());
		idle(61000);
		assertEquals(before, newest(500009).getString("uuid"));
	}
}
